/*
 * Shows the user's orders in five tabbed pages, one MyOrderFragment per status title, and closes
 * the screen from the back button. onCreate binds the views before calling initViews and
 * initDatas, because both of them use the bound fields. initDatas connects a FragmentPagerAdapter
 * to the ViewPager and links the TabLayout to it. It then reads the "position" extra to choose the
 * page that opens first.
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

import com.jalnelia.template.fragment.MyOrderFragment;
import com.jalnelia.template.base.BaseActivity;
import com.jalrivia.car.R;

/**
 * 我的订单：按订单状态分页，extra "position"（0-4）选中打开的标签。
 */
public class MyOrderActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    // The titles are the findmycarlist content of each page, in the order of the five entries on
    // the Mine tab (all, waiting to pay, in progress, waiting for pickup, done).
    private String[] mTabTitles = new String[]{"全部", "待付款", "进行中", "待提车", "已完成"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        ButterKnife.bind(this);
        initViews();
        initDatas();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("我的订单");
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when the fragment manager holds no
                // fragment for this slot, so each page's fragment is built once from its title
                // string.
                return MyOrderFragment.newInstance(mTabTitles[position]);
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
        // setupWithViewPager builds the tabs from getPageTitle, so it has to come after
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        int position = getIntent().getIntExtra("position", 0);
        // A value outside 1 to 4 leaves the pager on its default page 0. For example, position 7
        // or -1 opens "全部", and position 0 needs no call.
        if (position > 0 && position < mTabTitles.length) {
            viewPager.setCurrentItem(position);
        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        finish();
    }
}
