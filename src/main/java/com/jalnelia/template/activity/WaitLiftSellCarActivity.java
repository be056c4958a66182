/*
 * Shows one sold-car order's details and lets the user cancel it or confirm the sale paperwork.
 * onCreate binds the views, registers mHandler with APIConnection, then sends a findselleddetail
 * request for the "id" intent extra. Replies arrive in mHandler, which picks a branch by their obj
 * and act fields. The detail reply fills the views and sets bean and isSelling, which the cancel
 * dialog and the state texts then depend on. A cancel or paperwork reply with an empty ustr closes
 * the screen, and onDestroy undoes the registration made in onCreate.
 */
package com.jalnelia.template.activity;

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

import com.bumptech.glide.Glide;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.SellDetailsBean;
import com.jalnelia.template.dialog.CommonDialog;
import com.jalnelia.template.i052.ToastUtil;
import com.jalrivia.car.R;

import java.util.HashMap;

public class WaitLiftSellCarActivity extends BaseActivity {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.tv_car_state)
    TextView tvCarState;
    @BindView(R.id.iv_car_state)
    ImageView ivCarState;
    @BindView(R.id.tv_autdo_time)
    TextView tvAutdoTime;
    @BindView(R.id.iv_car_photo)
    ImageView ivCarPhoto;
    @BindView(R.id.tv_car_name)
    TextView tvCarName;
    @BindView(R.id.tv_dealline)
    TextView tvDealline;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_sure_price)
    TextView tvSurePrice;
    @BindView(R.id.tv_down_order)
    TextView tvDownOrder;
    @BindView(R.id.tv_pay_time)
    TextView tvPayTime;
    @BindView(R.id.tv_pay_way)
    TextView tvPayWay;
    @BindView(R.id.tv_easybuy)
    TextView tvEasybuy;
    @BindView(R.id.tv_buy_mode)
    TextView tvBuyMode;
    @BindView(R.id.tv_person_name)
    TextView tvPersonName;
    @BindView(R.id.tv_person_phone)
    TextView tvPersonPhone;
    @BindView(R.id.tv_order_num)
    TextView tvOrderNum;
    @BindView(R.id.tv_pay)
    TextView tvPay;
    @BindView(R.id.tv_cancel_order)
    TextView tvCancelOrder;
    @BindView(R.id.layout_opt)
    LinearLayout layoutOpt;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.layout_pay_way)
    LinearLayout layoutPayWay;
    @BindView(R.id.layout_pay_time)
    LinearLayout layoutPayTime;
    @BindView(R.id.tv_car_title)
    TextView tvCarTitle;
    /**
     * Order id from the launching intent. It keys the detail request and the findsendcar request,
     * while cancellation uses the id inside the loaded details instead.
     */
    private String id;
    /**
     * Set when a detail reply's traffic flag is "true" and never cleared here, so once set it
     * stops the cancel branch from replacing the state texts with the unpaid look.
     */
    private boolean isSelling = false;
    /**
     * Receives the replies APIConnection routes to this activity. A reply is handled only when its
     * obj is "user" and its act matches one of the three requests this screen sends; anything else
     * falls through untouched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages without a JSONObject payload are dropped before the cast below.
            if (msg.obj == null) {
                return;
            }
            JSONObject jo = (JSONObject) (msg.obj);
            Log.e(TAG, jo.toString());
            String json = jo.toString();
            if (jo.s("obj").equals("user") && jo.s("act").equals("findselleddetail")) {
                // Parses the whole reply with the inherited Gson instance. bean keeps this result
                // for cancelOrder, which reads the order id from it.
                bean = baseGson.fromJson(json, SellDetailsBean.class);
                SellDetailsBean.InfoBean info = bean.getInfo();
                Glide.with(getApplicationContext())
                        .load(MyApplication.imagePah + info.getPictureid())
                        .into(ivCarPhoto);
                tvCarName.setText(info.getCarname());
                tvDealline.setText(info.getDeadline());
                tvType.setText(info.getCarsource());
                // The price gets a ¥ prefix and a 万 suffix, so "12.5" shows as "¥12.5万"; the
                // deposit below gets only the prefix.
                tvPrice.setText("¥" + info.getPrice() + "万");
                tvSurePrice.setText("¥"+info.getEarnest());
                tvDownOrder.setText(info.getOrdertime());
                tvPayTime.setText(info.getPaytime());
                tvBuyMode.setText(info.getBuyway());
                tvEasybuy.setText(info.getEasybuy());
                tvPersonName.setText(info.getName());
                tvPersonPhone.setText(info.getPhone());
                tvOrderNum.setText(info.getOrderid());

                // Each of the three flag checks below sets tvPay's visibility in turn. The traffic
                // check runs last, so it alone decides whether tvPay ends up shown, and when
                // traffic is "true" tvPay carries the paperwork label.
                if ("true".equals(info.getLookpic())) {
                    tvPay.setVisibility(View.VISIBLE);
                    tvPay.setText("查看晒图");
                } else {
                    tvPay.setVisibility(View.GONE);
                }
                if ("true".equals(info.getSetpic())) {
                    tvPay.setVisibility(View.VISIBLE);
                    tvPay.setText("晒图");
                } else {
                    tvPay.setVisibility(View.GONE);
                }

                if ("true".equals(info.getTraffic())) {
                    tvPay.setVisibility(View.VISIBLE);
                    tvPay.setText("手续完成");
                    tvCarTitle.setText("进行中");
                    isSelling = true;
                    tvCarState.setText("等待商家完成售车手续");
                    // tvPay gets its click listener only here, so it reacts to taps only after a
                    // reply with traffic "true". The tap opens the paperwork confirmation for the
                    // intent id.
                    tvPay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendlOrder(id);
                        }
                    });
                } else {
                    tvPay.setVisibility(View.GONE);
                }

                // Only "true" shows the payment block; any other value, including a missing one,
                // hides it.
                if ("true".equals(info.getPayed())) {
                    layoutPay.setVisibility(View.VISIBLE);
                } else {
                    layoutPay.setVisibility(View.GONE);
                }
                tvPayWay.setText(info.getPayway());

                // When cancelling is allowed, the state area switches to the unpaid look in opaque
                // red (ARGB 0xFFF40B16). If isSelling was set above, the paperwork state texts
                // stay instead.
                if ("true".equals(info.getCancel())) {
                    tvCancelOrder.setVisibility(View.VISIBLE);
                    if (!isSelling) {
                        ivCarState.setImageResource(R.mipmap.wait_pay);
                        tvCarState.setText("等待支付订金");
                        tvCarState.setTextColor(0xFFF40B16);
                        tvCarTitle.setText("待付款");
                        tvCarTitle.setTextColor(0xFFF40B16);
                    }
                } else {
                    tvCancelOrder.setVisibility(View.GONE);
                }

            } else if (jo.s("obj").equals("user") && jo.s("act").equals("findcancel")) {
                // An empty ustr is treated as success. Any other value leaves the screen open
                // and shows that value as a message.
                if (TextUtils.isEmpty(jo.s("ustr"))) {
                    ToastUtil.showShortToast(getApplicationContext(), "取消成功");
                    finish();
                } else {
                    ToastUtil.showShortToast(getApplicationContext(), jo.s("ustr"));
                }
            } else if (jo.s("obj").equals("user") && jo.s("act").equals("findsendcar")) {
                // Same contract as the cancel reply: an empty ustr means success, so a toast shows
                // and the screen closes; otherwise ustr is shown and the screen stays open.
                if (TextUtils.isEmpty(jo.s("ustr"))) {
                    ToastUtil.showShortToast(getApplicationContext(), "操作成功");
                    finish();
                } else {
                    ToastUtil.showShortToast(getApplicationContext(), jo.s("ustr"));
                }
            }
        }
    };
    /**
     * Null until the first detail reply is parsed; the cancel dialog checks it before reading the
     * order id.
     */
    private SellDetailsBean bean;
    @BindView(R.id.layout_pay)
    LinearLayout layoutPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_lift_sell_car);
        ButterKnife.bind(this);
        // Registration comes before initDatas sends the detail request, so the reply has a handler
        // to reach.
        APIConnection.registerHandler(mHandler);
        initViews();
        initDatas();
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // A missing extra leaves id null, and that null is put into both the detail and the
        // findsendcar parameters.
        id = getIntent().getStringExtra("id");
        getDetails();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        APIConnection.removeHandler(mHandler);
    }

    private void getDetails() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "findselleddetail");
        params.put("id", id);
        APIConnection.send(new JSONObject(params));
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("调车订单详情");
    }


    /**
     * tvPay is not bound here; its listener is set while handling the detail reply.
     */
    @OnClick({R.id.iv_back, R.id.tv_cancel_order})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_cancel_order:
                cancelOrder();
                break;
        }
    }

    /**
     * Opens a two-button confirmation. Confirming sends findcancel with the order id taken from
     * bean, and mHandler's findcancel branch acts on the reply. Confirming before the details have
     * loaded only closes the dialog.
     */
    private void cancelOrder() {
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setLeftText("取消");
        commonDialog.setRightText("确定");
        commonDialog.setLeftBtnVisiable(true);
        commonDialog.setClickItemListen(new CommonDialog.OnClickItemListener() {
            @Override
            public void leftClick() {
                commonDialog.dismiss();
            }

            @Override
            public void rightClick() {
                if (bean == null) {
                    commonDialog.dismiss();
                    return;
                }
                HashMap<String, Object> params = new HashMap<>();
                params.put("obj", "user");
                params.put("act", "findcancel");
                params.put("id", bean.getInfo().getId());
                APIConnection.send(new JSONObject(params));
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }

    /**
     * Same dialog as cancelOrder. Confirming sends findsendcar with the given id and does not need
     * bean; mHandler's findsendcar branch handles the reply.
     */
    private void sendlOrder(final String id) {
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setLeftText("取消");
        commonDialog.setRightText("确定");
        commonDialog.setLeftBtnVisiable(true);
        commonDialog.setClickItemListen(new CommonDialog.OnClickItemListener() {
            @Override
            public void leftClick() {
                commonDialog.dismiss();
            }

            @Override
            public void rightClick() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("obj", "user");
                params.put("act", "findsendcar");
                params.put("id", id);
                APIConnection.send(new JSONObject(params));
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }
}
