/*
 * Fetches one completed order using the "orderId" extra and fills a read-only page with its fields
 * and handling history. initDatas sends act "dorderread" with that id. handleMessages picks out
 * the matching reply, shows ustr as a toast when it is set, and otherwise hands info to
 * showDetail. showDetail writes each field after a fixed label, hides the balance line when
 * subtype is empty, and rebuilds the history as plain TextViews.
 */
package com.jalnelia.template.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.i052.ToastUtil;
import com.jalrivia.car.R;

import java.util.HashMap;

/**
 * 成交详情：梦想中心已完成交易（extra "orderId"）的订单信息与办理记录，只读。
 */
public class TradeDetailActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_order_id)
    TextView tvOrderId;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_car)
    TextView tvCar;
    @BindView(R.id.tv_source)
    TextView tvSource;
    @BindView(R.id.tv_color)
    TextView tvColor;
    @BindView(R.id.tv_supply_price)
    TextView tvSupplyPrice;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_earnest)
    TextView tvEarnest;
    @BindView(R.id.tv_balance)
    TextView tvBalance;
    @BindView(R.id.tv_carx)
    TextView tvCarx;
    @BindView(R.id.tv_cary)
    TextView tvCary;
    @BindView(R.id.tv_customer)
    TextView tvCustomer;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.layout_history)
    LinearLayout layoutHistory;

    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_detail);
        ButterKnife.bind(this);
        orderId = getIntent().getStringExtra("orderId");
        initViews();
        initDatas();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("成交详情");
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "dorderread");
        params.put("id", orderId);
        APIConnection.send(new JSONObject(params));
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // The superclass sees every message first. Only a message whose what is 102 with a
        // non-null obj is parsed here, and that obj is cast to JSONObject.
        if (msg.what == 102 && msg.obj != null) {
            JSONObject jo = (JSONObject) msg.obj;
            if (jo.s("obj").equals("user") && jo.s("act").equals("dorderread")) {
                Log.e(TAG, jo.toString());
                // An empty ustr lets info be shown. A non-empty ustr is only shown as a toast, and
                // the page fields stay as they were.
                if (TextUtils.isEmpty(jo.s("ustr"))) {
                    JSONObject info = jo.optJSONObject("info");
                    if (info != null) {
                        showDetail(info);
                    }
                } else {
                    ToastUtil.showShortToast(context, jo.s("ustr"));
                }
            }
        }
    }

    private void showDetail(JSONObject info) {
        // Each value is printed as received after its label. The units are fixed in the text: 万
        // for the prices and the balance, 元 for the deposit.
        tvOrderId.setText("订单编号：" + info.optString("_id"));
        tvStatus.setText("订单状态：" + info.optString("status"));
        tvCar.setText("成交车型：" + info.optString("carbrand"));
        tvSource.setText("车辆规格：" + info.optString("carsource"));
        tvColor.setText("颜色：" + info.optString("color"));
        tvSupplyPrice.setText("指导价：￥" + info.optString("supplyprice") + " 万");
        tvPrice.setText("成交价：￥" + info.optString("price") + " 万");
        tvEarnest.setText("定金：￥" + info.optString("earnest") + " 元");
        // subtype names how the balance was paid (full balance or car finance).
        if (TextUtils.isEmpty(info.optString("subtype"))) {
            tvBalance.setVisibility(View.GONE);
        } else {
            tvBalance.setVisibility(View.VISIBLE);
            // The label itself comes from the server. For example, subtype "X" with money "25"
            // shows "X：25 万".
            tvBalance.setText(info.optString("subtype") + "：" + info.optString("money") + " 万");
        }
        tvCarx.setText("车牌号：" + info.optString("carx"));
        tvCary.setText("车架号：" + info.optString("cary"));
        tvCustomer.setText("客户姓名：" + info.optString("corname"));
        tvPhone.setText("联系方式：" + info.optString("corphone"));

        // Clearing first means a repeated reply replaces the history rows instead of adding a
        // second copy.
        layoutHistory.removeAllViews();
        JSONArray history = info.optJSONArray("history");
        if (history != null) {
            for (int i = 0; i < history.length(); i++) {
                // Each row shows the item's type and time separated by two spaces. setPadding
                // takes raw pixels, so the 8 is not scaled by screen density.
                JSONObject item = history.optJSONObject(i);
                TextView textView = new TextView(this);
                textView.setPadding(0, 8, 0, 8);
                textView.setTextColor(getResources().getColor(R.color.six_content));
                textView.setText(item.optString("type") + "  " + item.optString("time"));
                layoutHistory.addView(textView);
            }
        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        finish();
    }
}
