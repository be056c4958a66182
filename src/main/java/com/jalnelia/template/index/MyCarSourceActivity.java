/*
 * Opens the car source management page and, once its layout is set, sends a carpersonlist request
 * for the user object; replies and clicks are only passed on to the base class.
 */
package com.jalnelia.template.index;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.template.base.BaseActivity;
import com.jalrivia.car.R;

/**
 * 查询我发布的信息
 */

public class MyCarSourceActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }

    private void initView() {
        initView("车源管理", R.layout.mycarlist_layout, new int[0]);
        getCarList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
    }


    private void getCarList() {
        // Clearing first drops keys left in the shared map by any earlier request.
        params.clear();
        params.put("obj", "user");
        params.put("act", "carpersonlist");
        APIConnection.send(params);
    }
}
