/*
 * Pages through a list of image addresses, one ImageFragment per page, and shows "n/total" in the
 * title bar. onCreate reads the "images" extra and falls back to an empty list, so the adapter and
 * showIndex never see null. initDatas then connects the pager, its page listener and the starting
 * page.
 */
package com.jalnelia.template.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.fragment.ImageFragment;
import com.jalrivia.car.R;

import java.util.ArrayList;

/**
 * 查看图片：extra "images" 是图片地址，extra "postion" 是先显示的那一张。
 */
public class WatchPhotoActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    private ArrayList<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_photo);
        ButterKnife.bind(this);
        images = getIntent().getStringArrayListExtra("images");
        if (images == null) {
            images = new ArrayList<>();
        }
        initDatas();
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // FragmentStatePagerAdapter destroys fragments for pages away from the current one and
        // keeps only their saved state. Only a few image pages stay in memory at once.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // ImageFragment reads the address from its "image" argument.
                ImageFragment fragment = new ImageFragment();
                Bundle args = new Bundle();
                args.putString("image", images.get(position));
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return images.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // A value outside the list falls back to 0. For example, "postion" 5 with three images
        // opens the first image.
        int position = getIntent().getIntExtra("postion", 0);
        if (position < 0 || position >= images.size()) {
            position = 0;
        }
        viewPager.setCurrentItem(position);
        // The listener fires only when the page changes, and setting the start page does not count
        // as a change when it is page 0. The title is therefore set directly here.
        showIndex(position);
    }

    private void showIndex(int position) {
        // Shows a 1-based index: position 2 of 5 images reads "3/5". An empty list clears the
        // title.
        tvTitle.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked(View view) {
        finish();
    }
}
