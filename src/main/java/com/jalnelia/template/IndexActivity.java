/*
 * Hosts a bottom tab bar built from resource arrays and switches four lazily created fragments in
 * one container by hiding them all, then showing or adding the chosen one. onCreate builds the
 * bar, picks up fragments restored by tag after recreation, then selects tab 0. Taps and onResume
 * go through setCurrentClick, which recolors the tab icons and text and then calls setTabSelection
 * to commit the fragment change. currenClick holds the selected index, and -1 means none.
 */
package com.jalnelia.template;

import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.car.FindCarFragment;
import com.jalnelia.template.index.IndexFragment;
import com.jalnelia.template.mine.UserCenterFragment;
import com.jalnelia.template.service.ServiceFragment;
import com.jalrivia.car.R;

import java.util.HashMap;

public class IndexActivity extends BaseActivity {
    /***
     * 底部菜单项
     */
    private LinearLayout bottomLayout;
    /***
     * Fragment管理器
     */
    private FragmentManager fragmentManager;
    /***
     * 下部菜单数量
     */
    private int size;
    /***
     * 底部的图标
     */
    private TypedArray drawables, drawableSelects;
    /***
     * 底部的字符串
     */
    private TypedArray bottom_strs, title_strs;

    private int text_color, text_select_color;
    /***
     * fragment
     */
    private Fragment tab1Fragment, tab2Fragment,  tab5Fragment, disFragment, serviceFragment;

    View view;
    private EditText searchExpert;
    private TextView yuce;
    private FragmentTransaction transaction;
    /**
     * Stays -1 until the first selection; onResume maps -1 to 0, and setCurrentClick treats it as
     * having no previous tab to restore.
     */
    private int currenClick = -1;
    private ImageView img_200_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        fragmentManager = getSupportFragmentManager();
        // After recreation the manager already holds these fragments, and reusing them by tag
        // keeps setTabSelection from adding duplicates over the restored ones.
        if (savedInstanceState != null) {
            tab1Fragment = fragmentManager.findFragmentByTag("tab_index");
            tab2Fragment = fragmentManager.findFragmentByTag("tab_findcar");
            serviceFragment = fragmentManager.findFragmentByTag("tab_service");
            tab5Fragment = fragmentManager.findFragmentByTag("tab_user");
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制竖屏
        setCurrentClick(0); // 初始化展示第一项
    }


    @Override
    protected void initViews() {
        initViewWithNoTitle(R.layout.i101_activity_main);

        text_color = resources.getColor(R.color.main_menu_bottom_text_color);
        text_select_color = resources.getColor(R.color.main_menu_bottom_select_text_color);
        bottom_strs = resources.obtainTypedArray(R.array.index_bottom_menu);
        title_strs = resources.obtainTypedArray(R.array.titles);
        drawables = resources.obtainTypedArray(R.array.main_bottom_menu_drawable_noselected);
        drawableSelects = resources.obtainTypedArray(R.array.main_bottom_menu_drawable_selected);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_menu_layout);
        // The tab count follows the bottom string array, and both drawable arrays are read at the
        // same index i, so their entries are matched to tabs by position.
        size = bottom_strs.length();
        for (int i = 0; i < size; i++) {
            View view = inflater.inflate(R.layout.single_bottom_layout, null);
            // A width of 0 with weight 1 gives every tab an equal share of the bar, so four tabs
            // each get a quarter.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            ImageView img = (ImageView) view.findViewById(R.id.img);
            img.setImageResource(drawables.getResourceId(i, 0));
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(bottom_strs.getResourceId(i, 0));
            textView.setTextColor(text_color);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.text_size_lsmall_12));
            bottomLayout.addView(view, layoutParams);
            // The index tag is how the click listener maps a tapped view back to its tab position.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickIndex = (int) v.getTag();
                    HashMap<String, String> data = new HashMap<>();
                    data.put("obj", "test");
                    data.put("act", "input1");
                    data.put("data", "click_tab" + clickIndex + "1");

                    // Tapping the tab that is already selected does nothing, so its fragment
                    // transaction is not repeated.
                    if (currenClick != clickIndex) {
                        setCurrentClick((int) v.getTag());
                    }
                }
            });
        }
    }

    /**
     * index must be a valid child position of bottomLayout, since getChildAt is used without a
     * bound check; bundle is only passed on to setTabSelection.
     */
    private void setCurrentClick(int index, Bundle... bundle) {
        TextView textView = (TextView) bottomLayout.getChildAt(index).findViewById(android.R.id.text1);
        textView.setTextColor(text_select_color);
        ImageView img = (ImageView) bottomLayout.getChildAt(index).findViewById(R.id.img);
        img.setImageResource(drawableSelects.getResourceId(index, 0));

        // The previous tab gets its unselected icon and color back only when it differs and lies
        // in 0..size-1, which skips this step on the first call, when currenClick is -1.
        if (index != currenClick && currenClick >= 0 && currenClick < size) {
            TextView textView1 = (TextView) bottomLayout.getChildAt(currenClick).findViewById(android.R.id.text1);
            textView1.setTextColor(text_color);
            ImageView img1 = (ImageView) bottomLayout.getChildAt(currenClick).findViewById(R.id.img);
            img1.setImageResource(drawables.getResourceId(currenClick, 0));
        }

        setTabSelection(index, bundle);
        // currenClick is updated last, after the comparison above has used the old value.
        currenClick = index;
    }

    private void setTabSelection(int index, Bundle... bundle) {
        // 开启一个Fragment事务
        transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        // A fragment is created and added with its tag only the first time its tab is chosen, and
        // later selections just show it; an index above 3 adds nothing and leaves every fragment
        // hidden.
        switch (index) {
            case 0:// 首页
                if (tab1Fragment == null) {
                    tab1Fragment = new IndexFragment();
                    transaction.add(R.id.content, tab1Fragment, "tab_index");
                } else {
                    transaction.show(tab1Fragment);
                }
                break;
            case 1:// 找车

                if (tab2Fragment == null) {
                    tab2Fragment = new FindCarFragment();
                    transaction.add(R.id.content, tab2Fragment, "tab_findcar");
                } else {
                    transaction.show(tab2Fragment);
                }
                break;

            case 2:// 服务
                if (serviceFragment == null) {
                    serviceFragment = new ServiceFragment();
                    transaction.add(R.id.content, serviceFragment, "tab_service");
                } else {
                    transaction.show(serviceFragment);
                }
                break;

            case 3:// 我的
                if (tab5Fragment == null) {
                    tab5Fragment = new UserCenterFragment();
                    transaction.add(R.id.content, tab5Fragment, "tab_user");
                } else {
                    transaction.show(tab5Fragment);
                }
                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets the change go through even after instance state has been
        // saved, at the cost that it may not be restored.
        transaction.commitAllowingStateLoss();
    }

    /***
     * 将已有的Fragment隐藏
     *
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (tab1Fragment != null) {
            transaction.hide(tab1Fragment);
        }
        if (tab2Fragment != null) {
            transaction.hide(tab2Fragment);
        }
        if (serviceFragment != null) {
            transaction.hide(serviceFragment);
        }
        if (tab5Fragment != null) {
            transaction.hide(tab5Fragment);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reselects the current tab on every resume, or tab 0 if none is set. On launch this
        // follows onCreate's selection of 0, so the second pass skips the reset branch and only
        // shows the same fragment again.
        setCurrentClick(currenClick == -1 ? 0 : currenClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The four typed arrays obtained in initViews are released here, so nothing may read them
        // after destruction.
        bottom_strs.recycle();
        title_strs.recycle();
        drawables.recycle();
        drawableSelects.recycle();
    }

    @Override
    protected void rightClick(int index) {

        switch (currenClick) {
            case 0:
                HashMap<String, String> data = new HashMap<>();
                data.put("obj", "test");
                data.put("act", "input1");
                data.put("data", "click_title_right");
                break;
            default:
                break;
        }
    }


}
