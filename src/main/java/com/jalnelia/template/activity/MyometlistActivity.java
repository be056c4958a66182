/*
 * Shows the user's application records in four tabbed pages, one MyomeFragment for each type
 * string in mTypes, and reloads a page's list when the user switches to it. initDatas builds all
 * the fragments first, in a list that the adapter serves, and instantiateItem keeps that list
 * pointing at the fragments the pager actually holds. The page-change listener reads the same list
 * and calls onRefreshData on the chosen page through a cast to OnRefreshData, so MyomeFragment has
 * to implement that interface or the cast throws.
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
import com.jalnelia.template.fragment.MyomeFragment;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的申请：改装、海外进口、快运、合作入驻的申请记录，每类一个标签。
 */
public class MyometlistActivity extends BaseActivity {

    /**
     * Implemented by the pages; the page a user switches to reloads its list.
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

    private String[] mTabTitles = new String[]{"汽车改装", "海外进口", "宜车快运", "合作入驻"};
    // The myometlist type of each page, in the order of mTabTitles.
    private String[] mTypes = new String[]{"modify", "abroad", "express", "cooperation"};
    /**
     * Holds one fragment per page, with indexes matching mTabTitles and mTypes. initDatas fills
     * it, and instantiateItem replaces entries with the live instances.
     */
    private List<MyomeFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myomet_list);
        ButterKnife.bind(this);
        initViews();
        initDatas();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("我的申请");
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // The fragments are created before setAdapter, so getItem and the page listener can index
        // the list from the start.
        for (String type : mTypes) {
            fragments.add(MyomeFragment.newInstance(type));
        }
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // When state is restored, the fragment manager can return an existing fragment
                // without calling getItem. Storing that instance here makes the refresh in
                // onPageSelected reach the fragment that is actually on screen.
                MyomeFragment fragment = (MyomeFragment) super.instantiateItem(container, position);
                fragments.set(position, fragment);
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTabTitles[position];
            }

            @Override
            public int getCount() {
                // The page count comes from mTabTitles while the list is built from mTypes, so the
                // two arrays must stay the same length.
                return mTabTitles.length;
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                MyomeFragment fragment = fragments.get(position);
                // A page whose view is not built yet loads its list when the view is created.
                if (fragment.getView() != null) {
                    ((OnRefreshData) fragment).onRefreshData();
                }
            }
        });
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        finish();
    }
}
