/*
 * Hub screen that routes taps to other activities. The three text entries open CommonActivity with
 * action 0, 1 or 2, and the image entries open the import, refit, express and map screens, most of
 * them only when logged in and otherwise the login screen. Tapping image5 while logged in sends a
 * dreamerquery request instead, and mHandler opens the screen that matches the returned code. The
 * handler routes shopquery replies by their code as well, and it is registered in onCreate and
 * removed in onDestroy.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.bean.PartnerQueryBean;
import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.index.OverseaActivity;
import com.jalnelia.template.index.RefitActivity;
import com.jalnelia.template.user.LoginActivity;
import com.jalnelia.template.utils.LoginUtil;
import com.jalrivia.car.R;

//定制中心
public class CustomcenterActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.image1)
    ImageView image1;
    @BindView(R.id.image2)
    ImageView image2;
    @BindView(R.id.image3)
    ImageView image3;
    @BindView(R.id.text1)
    TextView text1;
    @BindView(R.id.text2)
    TextView text2;
    @BindView(R.id.text3)
    TextView text3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_center_layout);
        ButterKnife.bind(this);
        // Registered before any click can send dreamquery, so its reply has a receiver.
        APIConnection.registerHandler(mHandler);
        initDatas();
        initViews();
    }

    @Override
    protected void initDatas() {
        super.initDatas();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // From API 21 the layout flags let content draw behind the status bar. The status bar and
        // the title bar are made transparent so the page background shows through.
        if (Build.VERSION.SDK_INT >= 21) {//实现沉浸式状态栏
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        layoutTitle.setBackgroundColor(Color.TRANSPARENT);
        ivRight.setVisibility(View.INVISIBLE);
        tvTitle.setText("宜车通");
    }


    @OnClick({R.id.iv_back, R.id.iv_right, R.id.image1,R.id.image2, R.id.image3, R.id.image5,R.id.text1,R.id.text2, R.id.text3,R.id.image4})
    public void onClickView(View view) {
        // Stays null for iv_back, for iv_right, and for image5 when logged in, so nothing is
        // started in those cases; in the image5 case the dreamerquery reply starts the next screen
        // instead.
        Intent intent = null;
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;

            case R.id.text1:
                //宜车宝仓库
                intent = new Intent(this,CommonActivity.class);
                // The action extra selects the category in CommonActivity, where 0, 1 and 2 map to
                // its three list requests and titles.
                intent.putExtra("action",0);
                break;
            case R.id.text2:
                //维修点列表
                intent = new Intent(this,CommonActivity.class);
                intent.putExtra("action",1);
                break;
            case R.id.text3:
                //合作服务网点
                intent = new Intent(this,CommonActivity.class);
                intent.putExtra("action",2);
                break;


            case R.id.image1:
                //海外进口
                if (LoginUtil.isLogin(this)) {
                    intent = new Intent(this, OverseaActivity.class);
                } else {
                    intent = new Intent(context, LoginActivity.class);
                }
                break;
            case R.id.image2:
                //改装
                if (LoginUtil.isLogin(this)) {
                    intent = new Intent(this, RefitActivity.class);
                } else {
                    intent = new Intent(context, LoginActivity.class);
                }
                break;
            case R.id.image3:
                if (LoginUtil.isLogin(this)) {
                    intent = new Intent(this, ExpressListActivity.class);
                } else {
                    intent = new Intent(context, LoginActivity.class);
                }
                break;
            case R.id.image4:
                intent = new Intent(this, MapActivity.class);
                // Opens the map without a login check and passes viewType 1.
                intent.putExtra("viewType", 1);
                break;
            case R.id.image5:
                if (LoginUtil.isLogin(this)) {
                    dreamquery();
                } else {
                    intent = new Intent(context, LoginActivity.class);
                }
                break;
        }
        if(intent != null){
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        APIConnection.removeHandler(mHandler);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Replies that arrive while the activity is finishing are ignored, so no new screen is
            // started from it.
            if (CustomcenterActivity.this.isFinishing()) {
                return;
            }
            // Only messages with what 102 and a payload are handled.
            if (msg.what == 102 && msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();
                // An empty ustr marks a successful reply, and the code then decides which merchant
                // screen opens. Code 05 and any code not listed open nothing.
                if (jo.s("obj").equals("user") && jo.s("act").equals("shopquery") && TextUtils.isEmpty(jo.optString("ustr"))) {
                    String code = jo.optString("code");
                    if ("03".equals(code)) {
                        //商户入驻-审核过
                        Intent intent = new Intent(getApplicationContext(), ImportCenterActivity.class);
                        startActivity(intent);
                    } else if ("02".equals(code)) {
                        //商户入驻-审核中
                        Intent intent = new Intent(getApplicationContext(), InReViewActivity.class);
                        intent.putExtra("title", "进口商入驻");
                        startActivity(intent);

                    } else if ("04".equals(code)) {
                        // Code 04 opens the application form with no extras.
                        Intent intent = new Intent(getApplicationContext(), ImportEnterApplyActivity.class);
                        startActivity(intent);
                    } else if ("01".equals(code)) {
                        //商户入驻-审核失败
                        final PartnerQueryBean partnerQueryBean = baseGson.fromJson(json, PartnerQueryBean.class);
                        Intent intent = new Intent(getApplicationContext(), ImportEnterApplyActivity.class);
                        intent.putExtra("refuse", true);
                        intent.putExtra("info", partnerQueryBean.getInfo());
                        startActivity(intent);
                    } else if ("05".equals(code)) {
                    }

                }else if (jo.s("obj").equals("user") && jo.s("act").equals("dreamerquery")) {
                    if (TextUtils.isEmpty(jo.optString("ustr"))) {
                        String  code = jo.optString("code");
                        // The returned code travels with the intent whatever its value.
                        Intent intent = new Intent(context, ApplyDreamActivity.class);
                        intent.putExtra("code", code);
                        if (code.equals("01")) {
                            // For code 01 the info object is passed on as a JSON string.
                            intent.putExtra("info", jo.optJSONObject("info").toString());
                        } else if(code.equals("03")) {
                            // Code 03 keeps the code extra but switches the target to
                            // DreamCenterActivity. Any code other than 01 or 03 opens
                            // ApplyDreamActivity without info.
                            intent.setClass(context, DreamCenterActivity.class);
                        }
                        startActivity(intent);
                    } else {
                        // A non-empty ustr is shown to the user instead of opening a screen.
                        ToastUtil.showShortToast(context, jo.optString("ustr"));
                    }

                }
            }
        };
    };

    private void dreamquery(){
        // Clears the shared params map so that keys from earlier requests are not sent with this
        // one.
        params.clear();
        params.put("obj", "user");
        params.put("act", "dreamerquery");
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }



}
