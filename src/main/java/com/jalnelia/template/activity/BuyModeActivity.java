/*
 * Lets the user pick one of three purchase ways loaded from the server: info entry 0 (full vehicle
 * purchase), entry 1 (a bank chosen from the RecyclerView list) and entry 2 (car lease). onCreate
 * registers mHandler with APIConnection, and initDatas then sends a buywayread request. mHandler
 * parses the reply into buyWayBean, fills the bank list from entry 1, and restores any choice
 * passed in through the intent extras. Every click rewrites the shared fields name, id, bankname,
 * posBuyWay and posBankName. The OK button posts them as a BuyModeEvent on EventBus and finishes.
 */
package com.jalnelia.template.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.adapter.BuyModeAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.bean.BuyWayBean;
import com.jalnelia.template.event.BuyModeEvent;
import com.jalnelia.template.i052.ToastUtil;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * TAG and baseGson are not declared here, so they come from BaseActivity.
 */
public class BuyModeActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.iv_full_vehicle_purchase)
    ImageView ivFullVehiclePurchase;
    @BindView(R.id.iv_car_lease)
    ImageView ivCarLease;
    @BindView(R.id.layout_full_vehicle_purchase)
    LinearLayout layoutFullVehiclePurchase;
    @BindView(R.id.layout_car_lease)
    LinearLayout layoutCarLease;
    @BindView(R.id.iv_up)
    ImageView ivUp;
    @BindView(R.id.recycler2)
    RecyclerView recycler2;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.btn_ok)
    Button btnOk;
    @BindView(R.id.iv_down)
    ImageView ivDown;
    /**
     * Label of the chosen purchase way. It stays null until a choice is made, so the OK handler
     * rejects a press before then.
     */
    private String name;
    private String id;
    /**
     * Left as "" for choices 0 and 2, and set to the bank's name only for choice 1.
     */
    private String bankname = "";

    /**
     * Chosen way as an index into buyWayBean's info list: -1 none, 0 full purchase, 1 bank, 2
     * lease.
     */
    private int posBuyWay;
    /**
     * Index into the adapter's bank list. It is -1 unless posBuyWay is 1.
     */
    private int posBankName;

    private BuyModeAdapter buyModeAdapter;
    private BuyWayBean buyWayBean;
    /**
     * True while the bank list is shown. It starts true and is flipped by the iv_down and iv_up
     * clicks.
     */
    private boolean isDown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_mode);
        // Must run before initDatas and initViews, because both use the bound views such as
        // recycler2 and tvTitle.
        ButterKnife.bind(this);
        // Registered before initDatas calls getList, so mHandler is already in place when the
        // request goes out.
        APIConnection.registerHandler(mHandler);
        initDatas();
        initViews();
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // A missing extra gives -1, meaning no earlier choice to restore.
        posBuyWay = getIntent().getIntExtra("posBuyWay", -1);
        posBankName = getIntent().getIntExtra("posBankName", -1);
        // Starts with an empty list. Items only appear after mHandler passes in the reply's banks.
        buyModeAdapter = new BuyModeAdapter(R.layout.item_buy_mode, new ArrayList<BuyWayBean.InfoBean.BankBean>());
        recycler2.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler2.setAdapter(buyModeAdapter);
        // Items exist only after the reply has set buyWayBean, so the reads of buyWayBean below
        // find it assigned.
        buyModeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Picking a bank unmarks both top options and every other bank, so only one choice
                // shows as selected.
                ivCarLease.setImageResource(R.mipmap.un_select_source);
                ivFullVehiclePurchase.setImageResource(R.mipmap.un_select_source);
                for (BuyWayBean.InfoBean.BankBean bean : buyModeAdapter.getData()) {
                    bean.setSelect(false);
                }
                // A bank always belongs to info entry 1, so name and id come from that entry and
                // bankname from the tapped bank.
                posBuyWay = 1;
                posBankName = position;
                buyModeAdapter.getData().get(position).setSelect(true);
                name = buyWayBean.getInfo().get(1).getName();
                bankname = buyModeAdapter.getData().get(position).getName();
                id = buyWayBean.getInfo().get(1).getId();
                buyModeAdapter.notifyDataSetChanged();
            }
        });
        getList();

    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("选择购车方式");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        APIConnection.removeHandler(mHandler);
    }

    /**
     * The obj and act values sent here are the same pair mHandler matches to pick out the reply.
     */
    private void getList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "buywayread");
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages without a payload are ignored, as is any reply whose obj and act are not
            // user and buywayread.
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();
                if (jo.s("obj").equals("user") && jo.s("act").equals("buywayread")) {
                    buyWayBean = baseGson.fromJson(json, BuyWayBean.class);
                    // The bank list is always taken from entry 1, whatever way is being restored.
                    buyModeAdapter.setNewData(buyWayBean.getInfo().get(1).getBank());
                    // Restores the way handed in through the intent, with the same field values
                    // the matching click would set.
                    if (posBuyWay != -1) {
                        if (posBuyWay == 0) {
                            ivFullVehiclePurchase.setImageResource(R.mipmap.select_source);
                            name = buyWayBean.getInfo().get(0).getName();
                            id = buyWayBean.getInfo().get(0).getId();
                            bankname = "";
                            posBuyWay = 0;
                            posBankName = -1;
                            ivCarLease.setImageResource(R.mipmap.un_select_source);
                            for (BuyWayBean.InfoBean.BankBean bean : buyModeAdapter.getData()) {
                                bean.setSelect(false);
                                buyModeAdapter.notifyDataSetChanged();
                            }
                        } else if (posBuyWay == 2) {
                            posBuyWay = 2;
                            ivCarLease.setImageResource(R.mipmap.select_source);
                            name = buyWayBean.getInfo().get(2).getName();
                            id = buyWayBean.getInfo().get(2).getId();
                            bankname = "";
                            posBankName = -1;
                            ivFullVehiclePurchase.setImageResource(R.mipmap.un_select_source);
                            for (BuyWayBean.InfoBean.BankBean bean : buyModeAdapter.getData()) {
                                bean.setSelect(false);
                                buyModeAdapter.notifyDataSetChanged();
                            }

                        } else if (posBuyWay == 1) {
                            ivCarLease.setImageResource(R.mipmap.un_select_source);
                            ivFullVehiclePurchase.setImageResource(R.mipmap.un_select_source);
                            for (BuyWayBean.InfoBean.BankBean bean : buyModeAdapter.getData()) {
                                bean.setSelect(false);
                            }
                            buyModeAdapter.getData().get(posBankName).setSelect(true);
                            name = buyWayBean.getInfo().get(1).getName();
                            bankname = buyModeAdapter.getData().get(posBankName).getName();
                            id = buyWayBean.getInfo().get(1).getId();
                            buyModeAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    };


    /**
     * Top options and the list toggle. Both option cases read buyWayBean, which is only set once
     * the buywayread reply has been handled.
     */
    @OnClick({R.id.iv_back, R.id.iv_up, R.id.iv_down, R.id.layout_full_vehicle_purchase, R.id.layout_car_lease})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Always hides the list and records it as hidden, so the next iv_down tap shows it
            // again.
            case R.id.iv_up:
                isDown = false;
                ivDown.setImageResource(R.mipmap.white_up);
                recycler2.setVisibility(View.GONE);
                break;
            // Flips the list's visibility. From the start (isDown true), one tap hides it and sets
            // isDown false; a second tap shows it and sets it back to true.
            case R.id.iv_down:
                if (!isDown) {
                    ivDown.setImageResource(R.mipmap.white_down);
                    recycler2.setVisibility(View.VISIBLE);
                } else {
                    ivDown.setImageResource(R.mipmap.white_up);
                    recycler2.setVisibility(View.GONE);
                }
                isDown = !isDown;

                break;
            // Full purchase uses info entry 0 and has no bank, so bankname is cleared, posBankName
            // becomes -1 and every bank is unmarked.
            case R.id.layout_full_vehicle_purchase:
                ivFullVehiclePurchase.setImageResource(R.mipmap.select_source);
                name = buyWayBean.getInfo().get(0).getName();
                id = buyWayBean.getInfo().get(0).getId();
                bankname = "";
                posBuyWay = 0;
                posBankName = -1;
                ivCarLease.setImageResource(R.mipmap.un_select_source);
                for (BuyWayBean.InfoBean.BankBean bean : buyModeAdapter.getData()) {
                    bean.setSelect(false);
                    buyModeAdapter.notifyDataSetChanged();
                }
                break;
            // Lease uses info entry 2 and clears the bank choice the same way as full purchase.
            case R.id.layout_car_lease:
                posBuyWay = 2;
                ivCarLease.setImageResource(R.mipmap.select_source);
                name = buyWayBean.getInfo().get(2).getName();
                id = buyWayBean.getInfo().get(2).getId();
                bankname = "";
                posBankName = -1;
                ivFullVehiclePurchase.setImageResource(R.mipmap.un_select_source);
                for (BuyWayBean.InfoBean.BankBean bean : buyModeAdapter.getData()) {
                    bean.setSelect(false);
                    buyModeAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }


    /**
     * OK button: sends the current choice, or asks the user to choose one if none is set yet.
     */
    @OnClick(R.id.btn_ok)
    public void onViewClicked() {
        // TextUtils.isEmpty is true for both null and "", so a screen where nothing has been
        // tapped or restored shows the toast.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showShortToast(getApplicationContext(), "请选择购车方式");
        } else {
            BuyModeEvent buyModeEvent = new BuyModeEvent();
            buyModeEvent.setId(id);
            buyModeEvent.setBankNamePos(posBankName);
            buyModeEvent.setNamePos(posBuyWay);
            buyModeEvent.setName(name);
            buyModeEvent.setBankname(bankname);
            // Both positions go out with the event, so the receiver can pass them back as
            // posBuyWay and posBankName extras to restore the choice.
            EventBus.getDefault().post(buyModeEvent);
            finish();
        }
    }
}
