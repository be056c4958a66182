/*
 * Entry screen with a titled layout and one right-side title action. rightClick opens
 * PublishFindCarActivity for position 0; the other overrides only delegate to BaseActivity.
 */
package com.jalnelia.template.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.jalnelia.template.base.BaseActivity;
import com.jalrivia.car.R;

public class SearchCarActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        initView("我要寻车", R.layout.search_car_main_layout, R.string.publish_find_car_title);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
    }

    @Override
    protected void rightClick(int position) {
        super.rightClick(position);
        // Position 0 is the only handled title action; other positions do nothing beyond the base
        // class.
        switch (position) {
            case 0:
                Intent intent = new Intent(this, PublishFindCarActivity.class);
                startActivity(intent);
                break;
        }
    }
}
