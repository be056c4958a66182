/*
 * Loads one article from the server and shows its title, time, content and an optional picture.
 * onCreate reads the "id" and "action" extras before initViews and initDatas, since both the
 * screen title and the request depend on action. initDatas sends a request with obj "user" and act
 * set to action, and the reply arrives later through handleMessages. handleMessages matches the
 * reply by obj and act, then either shows the server's ustr as a toast or passes info to setData.
 */
package com.jalnelia.template.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.i052.ToastUtil;
import com.jalrivia.car.R;

import java.util.HashMap;

/**
 * 资讯详情：extra "action"（toplinedetail 头条 / readingdetail 阅读）就是请求的 act，extra "id" 是文章。
 */
public class NewsDetailActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_news_title)
    TextView tvNewsTitle;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.iv_picture)
    ImageView ivPicture;
    @BindView(R.id.tv_content)
    TextView tvContent;

    private String id;
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        ButterKnife.bind(this);
        id = getIntent().getStringExtra("id");
        action = getIntent().getStringExtra("action");
        initViews();
        initDatas();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Any action other than "readingdetail", including a missing one, gets the headline title.
        tvTitle.setText("readingdetail".equals(action) ? "阅读详情" : "头条详情");
        // Links inside the article content can be followed.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", action);
        params.put("id", id);
        APIConnection.send(new JSONObject(params));
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // The superclass handles every message first. This screen acts only on a message whose
        // what is 102 and whose obj is non-null, and it casts that obj to JSONObject.
        if (msg.what == 102 && msg.obj != null) {
            JSONObject jo = (JSONObject) msg.obj;
            // Matching both obj and act keeps replies to other "user" requests from filling this
            // screen.
            if (jo.s("obj").equals("user") && jo.s("act").equals(action)) {
                Log.e(TAG, jo.toString());
                // A non-empty ustr is shown as a toast and stops processing, so setData runs only
                // for replies without it.
                if (!TextUtils.isEmpty(jo.s("ustr"))) {
                    ToastUtil.showShortToast(context, jo.s("ustr"));
                    return;
                }
                JSONObject info = jo.optJSONObject("info");
                if (info != null) {
                    setData(info);
                }
            }
        }
    }

    private void setData(JSONObject info) {
        tvNewsTitle.setText(info.optString("title"));
        tvTime.setText(info.optString("time"));
        // The content may be HTML or plain text; plain text keeps its line breaks.
        String content = info.optString("content");
        // The only check is whether a '<' appears. Plain text such as "5<6" is therefore also
        // passed through Html.fromHtml.
        if (content.contains("<")) {
            tvContent.setText(Html.fromHtml(content));
        } else {
            tvContent.setText(content);
        }
        String picture = info.optString("picture");
        if (!TextUtils.isEmpty(picture)) {
            ivPicture.setVisibility(View.VISIBLE);
            // The picture value is appended to MyApplication.imagePah to form the address. An
            // empty value hides the view so no blank space is left.
            Glide.with(this).load(MyApplication.imagePah + picture).into(ivPicture);
        } else {
            ivPicture.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        finish();
    }
}
