/*
 * Shows the user's credit limits: on creation it lays out the page, binds three text views and
 * sends a seelimit request for the user object. When a message with what 102 arrives whose obj and
 * act match that request, its carloan, bankfinancial and purchase values fill the three views in
 * that order.
 */
package com.jalnelia.template.index;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.base.BaseActivity;
import com.jalrivia.car.R;

/**
 * 查看授信额度
 */

public class LimitActivity extends BaseActivity {

    private TextView text1, text2, text3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        initView("授信额度", R.layout.see_limit_layout, new int[0]);
        text1 = (TextView) findViewById(R.id.limit_text12);
        text2 = (TextView) findViewById(R.id.limit_text22);
        text3 = (TextView) findViewById(R.id.limit_text32);
        // The request goes out only after the three views are bound, since the reply handler
        // writes straight into them.
        query();
    }

    private void query() {
        params.clear();
        params.put("act", "seelimit");
        params.put("obj", "user");
        APIConnection.send(params);
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        if (msg.what == 102) {
            JSONObject jo = (JSONObject) msg.obj;
            Log.d(TAG, jo.toString());
            if (jo.optString("obj").equals("user")) {
                if (jo.optString("act").equals("seelimit")) {
                    text1.setText(jo.optString("carloan"));
                    text2.setText(jo.optString("bankfinancial"));
                    text3.setText(jo.optString("purchase"));
                }
            }
        }
    }
}
