/*
 * Shows a fixed notice screen whose heading comes from the launching intent; the back arrow and
 * the confirm button both just finish it.
 */
package com.jalnelia.template.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnelia.template.base.BaseActivity;
import com.jalrivia.car.R;

/**
 * 申请审核中：合伙人或进口商（extra "title"）入驻申请已提交、尚未审核完成时显示。
 */
public class InReViewActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_review);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Only the importer path passes a title; the partner path passes none.
        String title = getIntent().getStringExtra("title");
        // A missing or empty title extra falls back to the partner heading.
        tvTitle.setText(TextUtils.isEmpty(title) ? "合伙人入驻" : title);
    }

    @OnClick({R.id.iv_back, R.id.tv_confirm})
    public void onViewClicked(View view) {
        // No view id check is needed, because both bound clicks end the screen the same way.
        finish();
    }
}
