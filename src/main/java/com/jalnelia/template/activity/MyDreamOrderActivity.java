/*
 * Lists the user's orders in scrollable tabs, one MyDreamOrderFragment per order status, all
 * created up front and kept in fragments. The adapter replaces each entry with the instance the
 * fragment manager actually attaches, so the list refers to the pages on screen. When the selected
 * tab changes, every page that already has a view is notified, and a page reads getContent to
 * learn which tab is showing.
 */
package com.jalnelia.template.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.fragment.MyDreamOrderFragment;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的圆梦订单：按订单状态分页。
 */
public class MyDreamOrderActivity extends BaseActivity {

    /**
     * Implemented by the pages. Every page is told when the tab changes, and only the page showing
     * the current tab (getContent) reloads.
     */
    public interface OnRefreshData {
        void onRefreshData();
    }

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    // The titles are the dorderlist type of each page.
    private String[] mTabTitles = new String[]{"全部", "订单审核", "待付首付", "待付尾款", "待交车", "已完成", "已取消"};
    /**
     * Indexed by page position, parallel to mTabTitles; instantiateItem replaces entries with the
     * attached instances.
     */
    private List<MyDreamOrderFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dream_order);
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
        for (String title : mTabTitles) {
            // Each page gets its own status title as its argument.
            fragments.add(MyDreamOrderFragment.newInstance(title));
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a configuration change the manager restores the old fragments by tag
                // without calling getItem, so the new ones in fragments would never be attached;
                // storing the returned instance sends later refreshes to the live pages.
                MyDreamOrderFragment fragment = (MyDreamOrderFragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                return fragment;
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
        // Scrollable mode lets the seven tabs keep their width instead of being squeezed into the
        // screen width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The loop notifies pages rather than choosing one; each page compares its own
                // type with getContent.
                for (MyDreamOrderFragment fragment : fragments) {
                    // Pages without a view have not loaded yet and load when it is created.
                    if (fragment.getView() != null) {
                        ((OnRefreshData) fragment).onRefreshData();
                    }
                }
            }
        });
    }

    /**
     * The type of the page on screen.
     */
    public String getContent() {
        // getCurrentItem is the selected position, so position 2, for example, gives 待付首付.
        return mTabTitles[viewPager.getCurrentItem()];
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        finish();
    }
}
