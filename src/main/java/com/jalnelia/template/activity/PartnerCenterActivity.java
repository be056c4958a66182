/*
 * Shows a partner dashboard and keeps it filled from the server. onCreate registers the screen
 * with the default EventBus and registers mHandler with APIConnection, then getDatas sends a
 * "user/partnercenter" request. mHandler fills the order counts, vehicle counts and company name
 * from the reply and keeps the parsed info. Each tile opens its own screen, and a
 * PartnerModifyEvent sends the same request again so the numbers refresh. Both registrations are
 * undone in onDestroy.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.bean.PartnerCenterBean;
import com.jalnelia.template.event.PartnerModifyEvent;
import com.jalrivia.car.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 合伙人中心
 */
public class PartnerCenterActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.layout_sell_out)
    LinearLayout layoutSellOut;
    @BindView(R.id.layout_vehicle_source)
    LinearLayout layoutVehicleSource;
    @BindView(R.id.layout_find_car)
    LinearLayout layoutFindCar;
    @BindView(R.id.layout_shunting_order)
    LinearLayout layoutShuntingOrder;
    @BindView(R.id.layout_publishing_vehicle_source)
    LinearLayout layoutPublishingVehicleSource;
    @BindView(R.id.layout_my_garage)
    LinearLayout layoutMyGarage;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.tv_ing)
    TextView tvIng;
    @BindView(R.id.tv_finsh)
    TextView tvFinsh;
    @BindView(R.id.tv_order_num)
    TextView tvOrderNum;
    @BindView(R.id.tv_car_type_num)
    TextView tvCarTypeNum;
    @BindView(R.id.tv_my_car_sell)
    TextView tvMyCarSell;
    @BindView(R.id.tv_name)
    TextView tvName;
    /**
     * Info from the latest reply whose info was non-null; it stays null until such a reply
     * arrives, so tapping iv_right earlier passes a null "info" extra.
     */
    private PartnerCenterBean.InfoBean InfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner_center);
        ButterKnife.bind(this);
        // Both registrations come before initDatas, so the handler is already listening when
        // getDatas sends the request.
        EventBus.getDefault().register(this);
        APIConnection.registerHandler(mHandler);
        initDatas();
        initViews();
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        getDatas();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // 沉浸式状态栏效果
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // 0x000000 as a color int has alpha 0, so the title bar background is fully transparent
        // rather than black.
        layoutTitle.setBackgroundColor(0x000000);
        tvTitle.setText("合伙人中心");
    }

    /**
     * The back icon only finishes the screen; every other bound id opens a separate screen without
     * extras.
     */
    @OnClick({R.id.iv_back, R.id.layout_sell_out, R.id.layout_vehicle_source, R.id.layout_shunting_order,
            R.id.layout_find_car, R.id.layout_publishing_vehicle_source, R.id.layout_my_garage})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_sell_out:
                startActivity(new Intent(getApplicationContext(), SellOrderActivity.class));
                break;
            case R.id.layout_vehicle_source:
                startActivity(new Intent(getApplicationContext(), VehicleSourceActivity.class));
                break;
            case R.id.layout_shunting_order:
                startActivity(new Intent(getApplicationContext(), ShuntingOrderActivity.class));
                break;
            case R.id.layout_find_car:
                startActivity(new Intent(getApplicationContext(), CarSearchingActivity.class));
                break;
            case R.id.layout_publishing_vehicle_source:
                startActivity(new Intent(getApplicationContext(), PulishCarActivity.class));
                break;
            case R.id.layout_my_garage:
                startActivity(new Intent(getApplicationContext(), MyGarageActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Replies reaching this handler are filtered by obj and act, so only "user"/"partnercenter"
     * replies update the views and all others are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                JSONObject jo = ((JSONObject) msg.obj);
                Log.e(TAG, jo.toString());
                String json = jo.toString();
                if (jo.s("obj").equals("user") && jo.s("act").equals("partnercenter")) {
                    // Parsing happens only when "info" is non-empty, and the views change only if
                    // Gson produced a non-null info object; otherwise the previous values stay on
                    // screen.
                    if (!TextUtils.isEmpty(jo.s("info"))) {
                        PartnerCenterBean bean = baseGson.fromJson(json, PartnerCenterBean.class);
                        PartnerCenterBean.InfoBean infoBean = bean.getInfo();
                        if (infoBean != null) {
                            // Appending "" turns each value into a String, so the text overload of
                            // setText is used.
                            tvAll.setText(infoBean.getAll() + "");
                            tvIng.setText(infoBean.getOngoing() + "");
                            tvFinsh.setText(infoBean.getDone() + "");
                            // Counts get a Chinese suffix; for example resell 3 shows as
                            // "3个订单进行中", meaning 3 orders in progress.
                            tvOrderNum.setText(infoBean.getResell() + "个订单进行中");
                            tvMyCarSell.setText(infoBean.getMysell() + "款车型在售");
                            tvCarTypeNum.setText(infoBean.getYcb() + "款车型");
                            tvName.setText(infoBean.getCompanyname());
                            // Kept so onViewClicked() can hand the same data to the modify screen.
                            InfoBean = bean.getInfo();
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs when a PartnerModifyEvent is posted on the default bus; it only re-sends the request,
     * and the reply refreshes the views through mHandler.
     */
    @Subscribe
    public void partnerModifyEvent(PartnerModifyEvent e) {
        getDatas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the handler stops replies from reaching views of a destroyed screen.
        APIConnection.removeHandler(mHandler);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the request from just obj and act; called once from initDatas and again on every
     * PartnerModifyEvent.
     */
    public void getDatas() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj", "user");
        params.put("act", "partnercenter");
        APIConnection.send(new JSONObject(params));
    }

    /**
     * Opens the modify screen with the most recently parsed info, which may be null if no reply
     * has been handled yet.
     */
    @OnClick(R.id.iv_right)
    public void onViewClicked() {
        Intent intent = new Intent(getApplicationContext(), PartnerApplyMotifyActivity.class);
        intent.putExtra("info", InfoBean);
        startActivity(intent);
    }
}
