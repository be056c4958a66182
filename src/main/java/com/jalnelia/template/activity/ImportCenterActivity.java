/*
 * Shows the importer centre screen. It sends a user/shopcenter request and, when the matching
 * reply reaches mHandler, fills in the count of car models on sale and the company name. The
 * handler is registered with APIConnection and the activity with EventBus in onCreate, and both
 * are removed in onDestroy, so replies and partner-change events only reach it while it is alive.
 * A PartnerModifyEvent sends the same request again, which refreshes both labels. The info from
 * the last matching reply is kept so the name row can hand it to the edit screen.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * 进口商中心
 */
public class ImportCenterActivity extends BaseActivity {
    @BindView(R.id.layout_my_garage)
    LinearLayout layoutMyGarage;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.layout_vehicle_source)
    LinearLayout layoutVehicleSource;
    @BindView(R.id.layout_shunting_order)
    LinearLayout layoutShuntingOrder;
    @BindView(R.id.layout_publishing_vehicle_source)
    LinearLayout layoutPublishingVehicleSource;
    @BindView(R.id.layout_find_car)
    LinearLayout layoutFindCar;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_car_type_num)
    TextView tvCarTypeNum;
    @BindView(R.id.tv_order_num)
    TextView tvOrderNum;
    @BindView(R.id.tv_my_car_sell)
    TextView tvMyCarSell;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.layout_name)
    LinearLayout layoutName;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    /**
     * Info from the most recent shopcenter reply. It stays null until the first reply is parsed,
     * and it is what the name row forwards.
     */
    private PartnerCenterBean.InfoBean InfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_center);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // The handler is registered before initDatas sends the request, so the reply has a handler
        // to arrive at.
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
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        layoutTitle.setBackgroundColor(0);
        tvTitle.setText("进口商中心");
    }


    @OnClick({R.id.iv_back, R.id.layout_my_garage, R.id.layout_publishing_vehicle_source})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_my_garage://我的车库
                Intent intent = new Intent(getApplicationContext(), MyGarageActivity.class);
                intent.putExtra("hideWatch",true);
                startActivity(intent);
                break;
            case R.id.layout_publishing_vehicle_source://发布车源
                startActivity(new Intent(getApplicationContext(), PulishCarActivity.class));
                break;
        }
    }

    /**
     * Sends the centre request again whenever a PartnerModifyEvent is posted on the default bus,
     * so the name and count follow edits made on other screens.
     */
    @Subscribe
    public void partnerModifyEvent(PartnerModifyEvent e) {
        getDatas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both here keeps later replies and events from touching the views of a destroyed
        // activity.
        APIConnection.removeHandler(mHandler);
        EventBus.getDefault().unregister(this);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();
                // Only the user/shopcenter reply is parsed; a reply with any other obj/act pair
                // passes through with no effect.
                if (jo.s("obj").equals("user") && jo.s("act").equals("shopcenter")) {
                    // The whole reply text is mapped onto PartnerCenterBean with the shared Gson
                    // instance, and only its info part is used.
                    PartnerCenterBean bean = baseGson.fromJson(json, PartnerCenterBean.class);
                    PartnerCenterBean.InfoBean infoBean = bean.getInfo();
                    InfoBean = bean.getInfo();
                    // A reply without info leaves both labels as they were. For example, mysell 3
                    // shows "3" followed by the fixed on-sale suffix.
                    if (InfoBean!=null){
                        tvMyCarSell.setText(infoBean.getMysell() + "款车型在售");
                        tvName.setText(infoBean.getCompanyname());
                    }
                }
            }
        }
    };

    /**
     * Builds the request {obj: user, act: shopcenter}. The answer arrives later through mHandler
     * and is not returned here.
     */
    public void getDatas() {
        HashMap<String, Object> params = new HashMap();
        params.put("obj", "user");
        params.put("act", "shopcenter");
        APIConnection.send(new JSONObject(params));
    }

    /**
     * Opens the edit screen with the stored info. A tap before the first reply passes null as the
     * extra.
     */
    @OnClick(R.id.layout_name)
    public void onViewClicked() {
        Intent intent = new Intent(getApplicationContext(), EnterApplyMotifyActivity.class);
        intent.putExtra("info",InfoBean);
        startActivity(intent);
    }
}
