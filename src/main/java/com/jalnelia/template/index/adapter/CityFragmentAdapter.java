/*
 * Feeds a ViewPager from a prepared list of fragments. FragmentPagerAdapter asks getCount, getItem
 * and getPageTitle, and each of them uses the same index into the list and into the title array.
 */
package com.jalnelia.template.index.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager of the given fragments, page i titled titles[i].
 */
public class CityFragmentAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    private String[] titles;

    public CityFragmentAdapter(ArrayList<Fragment> fragments, FragmentManager fm, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null fragment list counts as zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing array, or a position past its end, gives a null title, so the array may be
        // shorter than the list; e.g. 3 fragments and 2 titles leave page 2 untitled.
        return titles != null && position < titles.length ? titles[position] : null;
    }
}
