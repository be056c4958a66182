/*
 * Shows a confirmation screen whose title comes from the title intent extra. For three known
 * titles it sets the second tip to an order-review notice, and both back and confirm simply close
 * the screen.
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

public class ResultActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
   @BindView(R.id.tips_text1)
    TextView tips_text1;
   @BindView(R.id.tips_text2)
    TextView tips_text2;

    String title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        setContentView(R.layout.activity_result_layout);
        ButterKnife.bind(this);
        initDatas();
        initViews();

    }

    /**
     * Expects the title extra to be present, since equals is called on it. Titles other than the
     * three listed keep the layout's default tip text.
     */
    @Override
    protected void initViews() {
        super.initViews();
        ivRight.setVisibility(View.GONE);
        tvTitle.setText(title);
        if(title.equals("添加订单")){
            tips_text2.setText("后台会尽快对订单进行审核！");
        }else if(title.equals("上传首付凭证")){
            tips_text2.setText("后台会尽快对订单进行审核！");
        }else if(title.equals("尾款信息")){
            tips_text2.setText("后台会尽快对订单进行审核！");
        }

    }

    @OnClick({R.id.iv_back, R.id.tips_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tips_confirm:
                finish();
                break;
        }
    }

}
