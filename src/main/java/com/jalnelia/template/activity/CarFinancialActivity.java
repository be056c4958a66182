/*
 * Shows the car finance screen: a TabLayout over a ViewPager with one CarFinacialFragment page per
 * finance category, each built with that category's subtype. onCreate binds the views with
 * ButterKnife before initViews and initDatas, which both use the bound fields, and the back arrow
 * finishes the screen.
 */
package com.jalnelia.template.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.fragment.CarFinacialFragment;
import com.jalrivia.car.R;

/**
 * 汽车金融：每个标签是一类金融产品（jinronglist 的 subtype）。
 */
public class CarFinancialActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    /**
     * mTabTitles and mTypes are read at the same position and getCount uses the titles' length, so
     * the two arrays must keep the same length and order.
     */
    private String[] mTabTitles = new String[]{"汽车贷款", "融资租赁", "汽车保险"};
    // The jinronglist subtype of each page, in the order of mTabTitles. A page keeps only the reply
    // whose first item carries its own subtype.
    private String[] mTypes = new String[]{"车贷", "租赁", "保险"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_financial);
        // Binding must come before initViews and initDatas, because tvTitle, tabLayout and
        // viewPager are null until then.
        ButterKnife.bind(this);
        initViews();
        initDatas();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("汽车金融");
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when the fragment manager has no
                // fragment for that position yet, so each category page is created once per
                // manager.
                return CarFinacialFragment.newInstance(mTypes[position]);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTabTitles[position];
            }

            @Override
            public int getCount() {
                return mTabTitles.length;
            }
        });
        // The tabs are built from getPageTitle, so their labels come from mTabTitles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        finish();
    }
}
