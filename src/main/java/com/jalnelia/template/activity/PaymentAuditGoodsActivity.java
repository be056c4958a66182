/*
 * Shows one booking order's details, fetched by the id passed in the intent, and lets the user
 * cancel it, open payment, or confirm receipt. onCreate registers mHandler with APIConnection
 * before initDatas sends the detail request, and onDestroy removes it. Replies arrive as messages
 * on mHandler, which picks a branch by the obj and act fields. The detail reply fills bean and the
 * views. Cancel, pay and acknowledge replies close the screen when their ustr field is empty. The
 * intent's pay and state extras choose the header text and what tv_pay does.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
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
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.bean.WaitGoodBean;
import com.jalnelia.template.dialog.CommonDialog;
import com.jalnelia.template.i052.ToastUtil;
import com.jalrivia.car.R;

import java.util.HashMap;

public class PaymentAuditGoodsActivity extends BaseActivity {


    @BindView(R.id.iv_back) ImageView ivBack;
    @BindView(R.id.tv_title) TextView tvTitle;
    @BindView(R.id.iv_right) ImageView ivRight;
    @BindView(R.id.layout_title) RelativeLayout layoutTitle;
    @BindView(R.id.tv_name) TextView tvName;
    @BindView(R.id.tv_phone) TextView tvPhone;
    @BindView(R.id.tv_address) TextView tvAddress;
    @BindView(R.id.tv_order_num) TextView tvOrderNum;
    @BindView(R.id.iv_car_photo) ImageView ivCarPhoto;
    @BindView(R.id.tv_car_name) TextView tvCarName;
    @BindView(R.id.tv_dealline) TextView tvDealline;
    @BindView(R.id.tv_type) TextView tvType;
    @BindView(R.id.tv_price) TextView tvPrice;
    @BindView(R.id.tv_sure_price) TextView tvSurePrice;
    @BindView(R.id.tv_down_order) TextView tvDownOrder;
    @BindView(R.id.tv_pay_time) TextView tvPayTime;
    @BindView(R.id.layout_autuo_state) LinearLayout layoutAutuoState;
    @BindView(R.id.tv_autuo_state) TextView tvAutuoState;
    @BindView(R.id.tv_autdo_time) TextView tvAutdoTime;
    @BindView(R.id.layout_opt) LinearLayout layoutOpt;
    @BindView(R.id.tv_earnest_type) TextView tvEarnestType;
    @BindView(R.id.layout_pay_time) LinearLayout layoutPayTime;
    @BindView(R.id.tv_cancel_order) TextView tvCancelOrder;
    @BindView(R.id.tv_pay) TextView tvPay;
    /**
     * Holds the last parsed detail reply and stays null until that reply arrives; the cancel and
     * pay paths check it before reading the order id.
     */
    private WaitGoodBean bean;
    private String id;
    /**
     * Read from the intent with a default of false; when true, initDatas leaves the header as the
     * layout defines it.
     */
    private boolean pay;
    @BindView(R.id.tv_state) TextView tvState;
    @BindView(R.id.iv_state) ImageView ivState;
    @BindView(R.id.tv_state_info) TextView tvStateInfo;
    /**
     * Raw state string from the intent; onViewClicked compares it again to route the tv_pay tap.
     */
    private String state;
    @BindView(R.id.layout_pay_image) LinearLayout layoutPayImage;
    @BindView(R.id.tv_pay_image) ImageView tvPayImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_audit_goods);
        ButterKnife.bind(this);
        // Must come before initDatas, because getDetails sends its request at once and the reply
        // is delivered through this handler.
        APIConnection.registerHandler(mHandler);
        initViews();
        initDatas();
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        id = getIntent().getStringExtra("id");
        pay=getIntent().getBooleanExtra("pay",false);
        state = getIntent().getStringExtra("state");
        // The header is first set to the waiting-for-shipment look, then overwritten below when
        // state is the awaiting-receipt value.
        if(!pay){
            ivState.setImageResource(R.mipmap.waiting_goods);
            tvState.setTextColor(0xFF286FF0);
            tvState.setText("待发货");
            tvStateInfo.setText("等待平台发货");
            // In the awaiting-receipt state the action bar is shown. Cancel is made INVISIBLE, so
            // it keeps its space, and tv_pay is relabelled, which matches the receiveGood route in
            // onViewClicked.
            if("待收货".equals(state)){
                ivState.setImageResource(R.mipmap.waiting_goods);
                tvState.setTextColor(0xFF286FF0);
                tvState.setText("待收货");
                tvStateInfo.setText("等待合伙人确认收货");
                layoutOpt.setVisibility(View.VISIBLE);
                tvCancelOrder.setVisibility(View.INVISIBLE);
                tvPay.setText("确认收货");
            }
        }

        getDetails();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so that replies arriving after the screen closes are no longer
        // delivered to it.
        APIConnection.removeHandler(mHandler);
    }

    /**
     * Sends the detail request with obj user, act bookorderdetail and the intent id; the result
     * comes back asynchronously in mHandler's first branch.
     */
    private void getDetails() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("obj", "user");
        map.put("act", "bookorderdetail");
        map.put("id", id);
        com.jalnelia.sdk.JSONObject object = new com.jalnelia.sdk.JSONObject(map);
        APIConnection.send(object);
    }

    @Override
    protected void initViews() {
        super.initViews();

        tvTitle.setText("调车订单详情");
    }

    @OnClick({R.id.iv_back, R.id.tv_cancel_order, R.id.tv_pay})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_cancel_order:
                cancelOrder();
                break;
            case R.id.tv_pay:
                // The same state check as in initDatas decides the action. Outside awaiting
                // receipt, a tap before the detail reply has set bean does nothing.
                if("待收货".equals(state)){
                    receiveGood();
                }else if (bean != null) {
                    Intent intent = new Intent(getApplicationContext(), ShuntingPayActivity.class);
                    // Passes the order id from the server reply, not the id extra this screen
                    // received.
                    intent.putExtra("id", bean.getInfo().getId());
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Opens a two-button confirm dialog. Only the right button sends bookorderack with the intent
     * id, and mHandler's last branch handles the reply.
     */
    private void receiveGood() {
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
                HashMap<String, Object> map = new HashMap<>();
                map.put("obj", "user");
                map.put("act", "bookorderack");
                map.put("id", id);
                com.jalnelia.sdk.JSONObject object = new com.jalnelia.sdk.JSONObject(map);
                APIConnection.send(object);
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }

    /**
     * Cancel needs the order id from the loaded bean. If the detail has not arrived yet,
     * confirming just closes the dialog and sends nothing.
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
                HashMap<String, Object> map = new HashMap<>();
                map.put("obj", "user");
                map.put("act", "bookordercancel");
                if (bean == null) {
                    commonDialog.dismiss();
                    return;
                }
                map.put("id", bean.getInfo().getId());
                com.jalnelia.sdk.JSONObject object = new com.jalnelia.sdk.JSONObject(map);
                APIConnection.send(object);
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * activity, which is the main thread, so handleMessage can touch views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages without an obj are ignored, and any obj is cast to the SDK JSONObject type.
            if (msg.obj != null) {
                com.jalnelia.sdk.JSONObject jo = (com.jalnelia.sdk.JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String ret = jo.toString();
                if (jo.s("obj").equals("user") && jo.s("act").equals("bookorderdetail")) {
                    // The whole reply string is parsed into WaitGoodBean by baseGson from
                    // BaseActivity, and the fields shown below come from its info object.
                    bean = baseGson.fromJson(ret, WaitGoodBean.class);
                    WaitGoodBean.InfoBean infoBean = bean.getInfo();
                    tvName.setText(infoBean.getName());
                    tvPhone.setText(infoBean.getPhone());
                    tvAddress.setText(infoBean.getAddress());
                    tvOrderNum.setText(infoBean.getId());
                    Glide.with(getApplicationContext()).load(MyApplication.imagePah + infoBean.getPictureid()).into(ivCarPhoto);
                    tvCarName.setText(infoBean.getCarname());
                    tvDealline.setText(infoBean.getDeadline());
                    tvType.setText(infoBean.getCarsource());
                    // Amounts get a currency prefix and the 万 unit suffix, so a price of 12.5 is
                    // shown as ¥12.5万.
                    tvPrice.setText("¥" + infoBean.getPrice() + "万");
                    tvSurePrice.setText("¥" + infoBean.getEarnest() + "万");
                    tvDownOrder.setText(infoBean.getOrdertime());
                    tvPayTime.setText(infoBean.getPaytime());
                    tvAutuoState.setText(infoBean.getAuditcontent());
                    tvAutdoTime.setText(infoBean.getAudittime());
                    tvEarnestType.setText(infoBean.getWay());
                    // Image URLs are built by joining MyApplication.imagePah with the picture id
                    // from the reply.
                    Glide.with(getApplicationContext()).load(MyApplication.imagePah + infoBean.getPaypic()).into(tvPayImage);

                    // These sections are only set to GONE here, and nothing in this class makes
                    // them visible again.
                    if(TextUtils.isEmpty(infoBean.getPaypic())){
                        layoutPayImage.setVisibility(View.GONE);
                    }
                    if(TextUtils.isEmpty(infoBean.getAuditcontent())){
                        layoutAutuoState.setVisibility(View.GONE);
                    }
                    if(TextUtils.isEmpty(infoBean.getPaytime())){
                        layoutPayTime.setVisibility(View.GONE);
                    }

                    // Any audit text other than the confirmed value, including an empty one, is
                    // drawn in the alternate ARGB colour.
                    if(!"确认到账".equals(infoBean.getAuditcontent())){
                        tvAutuoState.setTextColor(0xFFD03C3F);
                    }
                }else if (jo.s("obj").equals("user") && jo.s("act").equals("bookordercancel")) {
                    // An empty ustr counts as success. Otherwise the screen stays open with no
                    // message.
                    if(TextUtils.isEmpty(jo.s("ustr"))){
                        ToastUtil.showShortToast(getApplicationContext(),"取消成功");
                        finish();
                    }
                }else if (jo.s("obj").equals("user") && jo.s("act").equals("ycbcarpay")) {
                    if(TextUtils.isEmpty(jo.s("ustr"))){
                        finish();
                    }
                }else if (jo.s("obj").equals("user") && jo.s("act").equals("bookorderack")) {
                    if(TextUtils.isEmpty(jo.s("ustr"))){
                        // finish() does not end this method, so the toast with the reply's info
                        // field is still shown, using the application context.
                        finish();
                        ToastUtil.showShortToast(getApplicationContext(),jo.optString("info"));
                    }
                }

            }
        }
    };
}
