/*
 * Shows a titled screen of sale orders split into five tabs, each page a SellCarFragment built
 * with one status label. onCreate binds the views and tints the status bar on Lollipop and later.
 * It then calls initDatas to attach the pager adapter and link the tabs, and after that initViews
 * sets the title. The tab count and the tab labels both come from mTabTitles.
 */
package com.jalnelia.template.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnelia.template.fragment.SellCarFragment;
import com.jalrivia.car.R;

/**
 * 售车订单
 */
public class SellOrderActivity extends AppCompatActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.id_tablayout)
    TabLayout idTablayout;
    @BindView(R.id.id_viewpager)
    ViewPager idViewpager;

    // TabLayout的标题
    private String[] mTabTitles = new String[]{"全部", "待付款", "进行中", "待提车", "已完成"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_order);
        ButterKnife.bind(this);
        //设置全屏的状态栏显示样式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect;
            // the SDK check keeps these API 21 calls off older devices.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_blue));
        }
        // Must follow ButterKnife.bind, since initDatas uses the bound idViewpager and
        // idTablayout.
        initDatas();
        initViews();
    }

    protected void initViews(){
        tvTitle.setText("售车订单");
    }

    protected void initDatas(){
        // FragmentPagerAdapter asks getItem only for positions it has no fragment for yet;
        // getCount gives 5 from mTabTitles, so positions 0 to 4 all reach a named case.
        idViewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        // Each label matches the tab title at the same index, e.g. position 1
                        // gives 待付款 both here and in getPageTitle.
                        return new SellCarFragment("全部");
                    case 1:
                        return new SellCarFragment("待付款");
                    case 2:
                        return new SellCarFragment("进行中");
                    case 3:
                        return new SellCarFragment("待提车");
                    case 4:
                        return new SellCarFragment("已完成");
                    default:
                        return new SellCarFragment("全部");
                }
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
        // 将ViewPager与TabLayout绑定
        idTablayout.setupWithViewPager(idViewpager);
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

}
