/*
 * Shows the refund state of one order. onCreate reads the order id from the intent. initView binds
 * eight text views and sends findmycardetail for that id. handleMessages then fills each view from
 * the reply's info object, with a fixed Chinese label in front. The id must be read before
 * initView runs, because getDetail puts it into the request.
 */
package com.jalnelia.template.car;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.base.BaseActivity;
import com.jalrivia.car.R;

/**
 * 退款详情: the refund state of the order in extra "orderId", read from the order's detail
 * (user/findmycardetail).
 */
public class RefundActivity extends BaseActivity {
    /**
     * Null when the intent has no orderId extra; it is sent unchanged as the request's id
     * parameter.
     */
    private String orderId;
    private TextView text1, text2, text3, text4, text5, text6, text7, text8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getIntent().getStringExtra("orderId");
        initView();
    }

    private void initView() {
        initView("退款详情", R.layout.refund_detail_layout);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        text4 = (TextView) findViewById(R.id.text4);
        text5 = (TextView) findViewById(R.id.text5);
        text6 = (TextView) findViewById(R.id.text6);
        text7 = (TextView) findViewById(R.id.text7);
        text8 = (TextView) findViewById(R.id.text8);
        getDetail();
    }

    private void getDetail() {
        // Clears the shared params map first, so keys from an earlier request are not sent along.
        params.clear();
        params.put("obj", "user");
        params.put("act", "findmycardetail");
        params.put("id", orderId);
        APIConnection.send(params);
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        if (msg.what == 102) {
            JSONObject jo = (JSONObject) msg.obj;
            // The reply is matched by obj and act; other what 102 replies pass through this method
            // unchanged.
            if (jo.optString("obj").equals("user") && jo.optString("act").equals("findmycardetail")) {
                JSONObject info = jo.optJSONObject("info");
                // When an info object is present, all eight views are written; for example,
                // refundmoney 500 shows as 退款金额：500. Without it, the reply's error text is shown
                // as a toast and the views keep their layout text.
                if (info != null) {
                    text1.setText("退款状态：" + info.optString("refundname"));
                    text2.setText("订单状态：" + info.optString("status"));
                    text3.setText("订单编号：" + info.optString("orderid"));
                    text4.setText("车辆名称：" + info.optString("carname"));
                    text5.setText("车辆价格：" + info.optString("price"));
                    text6.setText("定金：" + info.optString("earnest"));
                    text7.setText("退款原因：" + info.optString("refundcomment"));
                    text8.setText("退款金额：" + info.optString("refundmoney"));
                } else {
                    Toast.makeText(this, jo.optString("error"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
