/*
 * Hosts two swipeable pages under a tab strip with a fixed title. onCreateView inflates the layout
 * and binds the views through ButterKnife, then sets the title and a pager whose adapter builds a
 * history page for position 0 and a contact page for any other position. The tab strip takes its
 * labels from the same title array. The views are unbound when the fragment's view is destroyed.
 */
package com.jalnelia.template.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalnelia.template.base.BaseFragment;
import com.jalrivia.car.R;

/**
 * 消息（MainActivity 第三个标签）：聊天记录与通讯录两页。
 */
public class MessageFragment extends BaseFragment {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    Unbinder unbinder;

    /**
     * Sets both the page count and the tab labels, so adding a page needs a title here and a
     * branch in getItem.
     */
    private String[] mTabTitles = new String[]{"聊天记录", "通讯录"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_message, container, false);
        // Binding has to come before initViews and initDatas, because both use the bound views.
        unbinder = ButterKnife.bind(this, root);
        initViews();
        initDatas();
        return root;
    }

    @Override
    public void initViews() {
        super.initViews();
        tvTitle.setText("消息");
    }

    @Override
    public void initDatas() {
        super.initDatas();
        // The pages are children of this fragment, so they are hidden and shown with the tab.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new HistoryFragment() : new ContactFragment();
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
        // Called after setAdapter, so the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
