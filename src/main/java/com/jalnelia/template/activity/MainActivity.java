/*
 * Builds a bottom tab bar from three parallel resource arrays and switches between four fragments
 * in one content container by hiding every known fragment, then showing or adding the chosen one.
 * onCreate builds the bar, registers with EventBus, recovers fragments by tag after recreation,
 * makes the status bar transparent on Lollipop and later, and selects tab 0. Taps and logout
 * events both go through setCurrentClick. It can divert to the login screen for tabs 2 and 3,
 * repaints the old and new tab, then calls setTabSelection. currenClick is the state they share.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.event.LogoutEvent;
import com.jalnelia.template.fragment.MainFragment;
import com.jalnelia.template.fragment.MessageFragment;
import com.jalnelia.template.fragment.MineMainFragment;
import com.jalnelia.template.fragment.ShopShowFragment;
import com.jalnelia.template.user.LoginActivity;
import com.jalnelia.template.utils.LoginUtil;
import com.jalrivia.car.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {
    private LinearLayout bottomLayout;
    private TypedArray bottom_strs;
    private TypedArray drawables;
    private TypedArray drawableSelects;
    private int size;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private MainFragment mainFragment;
    private ShopShowFragment shopShowFragment;
    private MessageFragment messageFragment;
    private MineMainFragment mineMainFragment;
    private int text_color;
    private int text_select_color;
    /**
     * Holds the selected tab index; -1 means nothing is selected yet, so the first setCurrentClick
     * call has no previous tab to restore.
     */
    private int currenClick = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        EventBus.getDefault().register(this);
        fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the added fragments, so they
        // are re-read by the same tags setTabSelection uses; hideFragments can then hide them and
        // setTabSelection does not add a second copy.
        if (savedInstanceState != null) {
            mainFragment = (MainFragment) fragmentManager.findFragmentByTag("tab_main");
            shopShowFragment = (ShopShowFragment) fragmentManager.findFragmentByTag("tab_shop");
            messageFragment = (MessageFragment) fragmentManager.findFragmentByTag("tab_message");
            mineMainFragment = (MineMainFragment) fragmentManager.findFragmentByTag("tab_mine");
        }
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            View decorView = getWindow().getDecorView();
            // Layout-stable plus layout-fullscreen lets content draw under the status bar, which
            // the next line makes transparent.
            int option =View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setCurrentClick(0);
    }

    private void initView(){
        text_color=resources.getColor(R.color.main_menu_bottom_text_color);
        text_select_color=resources.getColor(R.color.main_menu_bottom_select_text_color);
        // The three arrays are read in parallel: entry i gives tab i's label, normal icon and
        // selected icon. size comes from the label array, so each icon array needs an entry for
        // every label.
        bottom_strs=resources.obtainTypedArray(R.array.main_bottom_menu);
        drawables=resources.obtainTypedArray(R.array.main_bottom_menu_drawable_noselected);
        drawableSelects=resources.obtainTypedArray(R.array.main_bottom_menu_drawable_selected);
        bottomLayout=findViewById(R.id.bottom_menu_layout);
        size=bottom_strs.length();
        for(int i=0;i<size;i++){
            View view=inflater.inflate(R.layout.single_bottom_layout,null);
            // Zero width with weight 1 splits the bar's width equally, for example four tabs each
            // take a quarter.
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight=1f;
            ImageView img=view.findViewById(R.id.img);
            img.setImageResource(drawables.getResourceId(i, 0));
            TextView textView=view.findViewById(android.R.id.text1);
            textView.setText(bottom_strs.getResourceId(i,0));
            textView.setTextColor(text_color);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.text_size_small_14));
            bottomLayout.addView(view,layoutParams);
            // The tag carries the tab index so the one click handler knows which tab was tapped.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int clickIndex=(Integer)view.getTag();
                    // Tapping the tab that is already selected does nothing.
                    if(currenClick!=clickIndex){
                        setCurrentClick((Integer)view.getTag());
                    }
                }
            });
        }
    }

    private void setCurrentClick(int index){
        // Tabs 2 and 3 need a logged-in user; otherwise the login screen opens and the highlight,
        // the shown fragment and currenClick all stay as they were.
        if(index==2||index==3){
            if(!LoginUtil.isLogin(this)){
                Intent intent=new Intent(this, LoginActivity.class);
                startActivity(intent);
                return;
            }
        }
        // Child i of bottomLayout is tab i because initView adds the views in loop order.
        TextView textView=bottomLayout.getChildAt(index).findViewById(android.R.id.text1);
        textView.setTextColor(text_select_color);
        ImageView img=bottomLayout.getChildAt(index).findViewById(R.id.img);
        img.setImageResource(drawableSelects.getResourceId(index, 0));

        // Restoring the old tab is skipped when the same index is selected again, for example a
        // logout event while tab 0 is shown, so the selected look set above is not undone.
        if(index!=currenClick) {
            if(currenClick>=0&&currenClick<size) {
                TextView curTextView = bottomLayout.getChildAt(currenClick).findViewById(android.R.id.text1);
                curTextView.setTextColor(text_color);
                ImageView curImg = bottomLayout.getChildAt(currenClick).findViewById(R.id.img);
                curImg.setImageResource(drawables.getResourceId(currenClick, 0));
            }
        }
        setTabSelection(index);
        // Updated only at the end so the restore step above still sees the previous index.
        currenClick=index;
    }

    private void setTabSelection(int index) {
        // Each switch uses a fresh transaction. Hiding all fragments and then adding or showing
        // one keeps only the chosen fragment visible, and each fragment is created once and then
        // kept.
        transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment
        hideFragments(transaction);
        switch (index) {
            case 0:
                if (mainFragment == null) {
                    mainFragment = new MainFragment();
                    transaction.add(R.id.content, mainFragment, "tab_main");
                } else {
                    transaction.show(mainFragment);
                }
                break;
            case 1:
                if (shopShowFragment == null) {
                    shopShowFragment = new ShopShowFragment();
                    transaction.add(R.id.content, shopShowFragment, "tab_shop");
                } else {
                    transaction.show(shopShowFragment);
                }
                break;
            case 2:
                if (messageFragment == null) {
                    messageFragment = new MessageFragment();
                    transaction.add(R.id.content, messageFragment, "tab_message");
                } else {
                    transaction.show(messageFragment);
                }
                if(!LoginUtil.isLogin(this)){
                    Intent intent=new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case 3:
                if (mineMainFragment == null) {
                    mineMainFragment = new MineMainFragment();
                    transaction.add(R.id.content, mineMainFragment, "tab_mine");
                } else {
                    transaction.show(mineMainFragment);
                }
                break;
            // Any index outside 0 to 3 only hides the fragments.
            default:
                break;
        }
        // Allowing state loss lets the switch commit even after the activity's state was saved,
        // for example when a logout event arrives while it is stopped. The change can be lost if
        // the activity is then recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction
     *            用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mainFragment != null) {
            transaction.hide(mainFragment);
        }
        if (shopShowFragment != null) {
            transaction.hide(shopShowFragment);
        }
        if (messageFragment != null) {
            transaction.hide(messageFragment);
        }
        if (mineMainFragment != null) {
            transaction.hide(mineMainFragment);
        }
    }

    /**
     * Delivered because onCreate registered this activity. Any LogoutEvent selects tab 0, which
     * needs no login.
     */
    @Subscribe
    public void SearchBackEvent(LogoutEvent event) {
        setCurrentClick(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate. The typed arrays are recycled here because
        // nothing reads them after destroy.
        EventBus.getDefault().unregister(this);
        bottom_strs.recycle();
        drawables.recycle();
        drawableSelects.recycle();
    }
}
