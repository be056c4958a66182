/*
 * Shows a fixed agreement text from string resources under a title bar, with a back button that
 * finishes the screen. There is no request and no state: onCreate binds the views and calls
 * initViews.
 */
package com.jalnelia.template.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnelia.template.base.BaseActivity;
import com.jalrivia.car.R;

/**
 * 寻车协议：发布寻车前需同意的协议全文。
 */
public class VehicleRoutingProtocolActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_routing_protocol);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText(R.string.vehicle_routing_protocol_title);
        // Both the title and the body come from string resources, so changing the agreement means
        // editing those strings, not this code.
        tvContent.setText(R.string.vehicle_routing_protocol_content);
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        finish();
    }
}
