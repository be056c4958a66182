/*
 * Lets the user pick one configuration for a brand and model passed in by the caller. onCreate
 * reads both extras before initViews shows them. initDatas builds the list and sends a
 * user/carconfig request with them. The reply reaches handleMessages, which turns the carconfig
 * array into strings and replaces the list. Tapping a row returns that string with RESULT_OK, and
 * the back button finishes without setting a result.
 */
package com.jalnelia.template.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.base.BaseActivity;
import com.jalrivia.car.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择配置：列出所选品牌（extra "brand"）、车型（extra "subType"）的配置，点中的配置以 "carConfig" 返回。
 */
public class CarConfigActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_car)
    TextView tvCar;
    @BindView(R.id.recycler)
    RecyclerView recycler;

    private String brand;
    private String subType;
    private BaseQuickAdapter<String, BaseViewHolder> adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_config);
        ButterKnife.bind(this);
        brand = getIntent().getStringExtra("brand");
        subType = getIntent().getStringExtra("subType");
        initViews();
        initDatas();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("选择配置");
        // Null extras show as empty text: a brand with no subType shows the brand followed by a
        // space.
        tvCar.setText((brand == null ? "" : brand) + " " + (subType == null ? "" : subType));
        // Inflated with no parent, because setEmptyView attaches it later.
        emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.empty_view, null);
        ((TextView) emptyView.findViewById(R.id.tv_title)).setText("暂无配置信息");
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_car_config, new ArrayList<String>()) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_config, item);
            }
        };
        recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.main_gray).sizeResId(R.dimen.dp_1).build());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                // The item is the configuration string exactly as shown in the row.
                intent.putExtra("carConfig", (String) adapter.getItem(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "carconfig");
        // Sent as given, including null when an extra is missing.
        params.put("carbrand", brand);
        params.put("cartype", subType);
        APIConnection.send(new JSONObject(params));
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        if (msg.what == 102 && msg.obj != null) {
            JSONObject jo = (JSONObject) msg.obj;
            if (jo.s("obj").equals("user") && jo.s("act").equals("carconfig")) {
                Log.e(TAG, jo.toString());
                List<String> configs = new ArrayList<>();
                JSONArray array = jo.optJSONArray("carconfig");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // Blank entries are dropped, so only named configurations are listed.
                        if (!TextUtils.isEmpty(array.optString(i))) {
                            configs.add(array.optString(i));
                        }
                    }
                }
                adapter.setNewData(configs);
                // Attached on each reply, so a reply with no entries shows the placeholder instead
                // of a blank list.
                adapter.setEmptyView(emptyView);
            }
        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        // Finishes without calling setResult, so the caller receives a cancelled result.
        finish();
    }
}
