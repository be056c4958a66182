/*
 * Hosts the shunting order list as five swipeable tabs. initDatas attaches a FragmentPagerAdapter
 * to the ViewPager, which creates one AllShutingCarFragment per position with a status string. It
 * then links the TabLayout to the pager, so the tabs take their titles from getPageTitle. The back
 * arrow finishes the activity.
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

import com.jalnelia.template.fragment.AllShutingCarFragment;
import com.jalrivia.car.R;

public class ShuntingOrderActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.id_tablayout)
    TabLayout idTablayout;
    @BindView(R.id.id_viewpager)
    ViewPager idViewpager;

    /**
     * Tab titles. Its length sets getCount, so a new title also needs a matching case in getItem,
     * or the new page falls back to the default fragment.
     */
    private String[] mTabTitles = new String[]{"全部", "待付款", "支付审核", "待发货", "已完成"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shunting_order);
        ButterKnife.bind(this);

        // setStatusBarColor exists only from API 21, hence the version guard.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the color to be drawn.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_blue));
        }

        initDatas();
        initViews();
    }

    protected void initViews() {
        tvTitle.setText("调车订单");
    }

    protected void initDatas() {

        idViewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                AllShutingCarFragment fragment;
                switch (position) {
                    case 0:
                        fragment = new AllShutingCarFragment("全部");
                        break;

                    case 1:
                        fragment = new AllShutingCarFragment("待付款");
                        break;

                    case 2:
                        fragment = new AllShutingCarFragment("支付审核中");
                        break;

                    case 3:
                        fragment = new AllShutingCarFragment("待发货");
                        break;

                    case 4:
                        fragment = new AllShutingCarFragment("已完成");
                        break;

                    default:
                        fragment = new AllShutingCarFragment("全部");
                        break;
                }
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

        // Called after setAdapter, so the tabs are built from the adapter's count and titles.
        idTablayout.setupWithViewPager(idViewpager);

    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
