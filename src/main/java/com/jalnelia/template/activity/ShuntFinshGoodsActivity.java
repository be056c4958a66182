/*
 * Shows the detail of one shunting order and lets the user cancel it or go on to payment. onCreate
 * registers mHandler with APIConnection, then initDatas reads the order id from the launching
 * intent and sends a bookorderdetail request. The reply reaches mHandler, which parses it with
 * baseGson into bean and fills the views. The cancel button opens a confirmation dialog whose
 * right button sends bookordercancel, and the pay button opens ShuntingPayActivity with the order
 * id. Replies are matched by their obj and act fields, and onDestroy removes the handler so it
 * stops receiving them.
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
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.bean.WaitGoodBean;
import com.jalnelia.template.dialog.CommonDialog;
import com.jalnelia.template.i052.ToastUtil;
import com.jalrivia.car.R;

import java.util.HashMap;

public class ShuntFinshGoodsActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_order_num)
    TextView tvOrderNum;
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
    @BindView(R.id.tv_autuo_state)
    TextView tvAutuoState;
    @BindView(R.id.tv_autdo_time)
    TextView tvAutdoTime;
    @BindView(R.id.tv_earnest_type)
    TextView tvEarnestType;
    @BindView(R.id.tv_express_id)
    TextView tvExpressId;
    @BindView(R.id.tv_pay_image)
    ImageView tvPayImage;
    @BindView(R.id.tv_pay)
    TextView tvPay;
    @BindView(R.id.tv_cancel_order)
    TextView tvCancelOrder;
    @BindView(R.id.layout_opt)
    LinearLayout layoutOpt;
    @BindView(R.id.tv_express_name)
    TextView tvExpressName;
    @BindView(R.id.layout_pay_image)
    LinearLayout layoutPayImage;
    @BindView(R.id.layout_autuo_state)
    LinearLayout layoutAutuoState;
    @BindView(R.id.layout_pay_time)
    LinearLayout layoutPayTime;
    /**
     * Order id from the intent extra "id". It is used for the detail request, and it is the cancel
     * id when no detail reply has been parsed yet.
     */
    private String id;
    private WaitGoodBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shunt_finsh_goods);
        ButterKnife.bind(this);
        // Registered before initDatas sends the first request, so the detail reply has a handler
        // to land in.
        APIConnection.registerHandler(mHandler);

        initViews();
        initDatas();
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // getStringExtra yields null if the caller set no "id", and that null is then put into the
        // request as is.
        id = getIntent().getStringExtra("id");
        getDetails();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        APIConnection.removeHandler(mHandler);
    }

    private void getDetails() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj", "user");
        params.put("act", "bookorderdetail");
        params.put("id", id);
        APIConnection.send(new JSONObject(params));

    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("调车订单详情");
    }

    /**
     * Receives the replies APIConnection hands to it while it is registered, and picks out three
     * actions by their obj and act fields; messages with a null obj are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();
                if (jo.s("obj").equals("user") && jo.s("act").equals("bookorderdetail")) { //调车订单详情
                    // bean is assigned only here. The pay button reads bean.getInfo(), so it
                    // does nothing until this reply has arrived; the cancel confirmation then
                    // sends the intent's id.
                    bean = baseGson.fromJson(json, WaitGoodBean.class);
                    WaitGoodBean.InfoBean info = bean.getInfo();
                    tvName.setText(info.getName());
                    tvPhone.setText(info.getPhone());
                    tvAddress.setText(info.getAddress());
                    tvOrderNum.setText(info.getId());

                    // Glide loads asynchronously, and passing the application context ties the
                    // request to the application's lifecycle rather than to this activity's. The
                    // URL is MyApplication.imagePah with the picture id appended.
                    Glide.with(getApplicationContext())
                            .load(MyApplication.imagePah + info.getPictureid())
                            .into(ivCarPhoto);
                    tvCarName.setText(info.getCarname());
                    tvDealline.setText(info.getDeadline());
                    tvType.setText(info.getCarsource());

                    // Amounts are shown as received, wrapped in ¥ and 万 (ten thousand); a price of
                    // 12.5 displays as ¥12.5万.
                    tvPrice.setText("¥" + info.getPrice() + "万");
                    tvSurePrice.setText("¥" + info.getEarnest() + "万");

                    tvDownOrder.setText(info.getOrdertime());
                    tvPayTime.setText(info.getPaytime());
                    tvAutuoState.setText(info.getAuditcontent());
                    tvAutdoTime.setText(info.getAudittime());
                    tvEarnestType.setText(info.getWay());
                    tvExpressId.setText(info.getTrafficnumber());
                    // The carrier name gets a trailing colon and space so it reads as a label in
                    // front of the tracking number in tvExpressId.
                    tvExpressName.setText(info.getTraffic() + ": ");

                    // The payment image is requested even when paypic is empty, in which case the
                    // URL is only the prefix; the check below then hides its row.
                    Glide.with(getApplicationContext())
                            .load(MyApplication.imagePah + info.getPaypic())
                            .into(tvPayImage);

                    // Rows are only ever hidden here and never made visible again, so the layout's
                    // default visibility decides what appears when a field has a value.
                    if (TextUtils.isEmpty(info.getPaypic())){
                        layoutPayImage.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(info.getAuditcontent())){
                        layoutAutuoState.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(info.getPaytime())){
                        layoutPayTime.setVisibility(View.GONE);
                    }


                    // Any audit text other than the confirmed-receipt value, including an empty
                    // one, switches the status text to this fixed color; the confirmed value keeps
                    // the layout's color.
                    if(!"确认到账".equals(info.getAuditcontent()))
                    tvAutuoState.setTextColor(0xffd03c3f);


                } else if (jo.s("obj").equals("user") && jo.s("act").equals("bookordercancel")) {
                    // Only a bookordercancel reply with an empty ustr closes the screen.
                    if (TextUtils.isEmpty(jo.s("ustr"))) {
                        ToastUtil.showShortToast(getApplicationContext(), "取消成功");
                        finish();
                    } else {
                        ToastUtil.showShortToast(getApplicationContext(), jo.s("ustr"));
                    }
                } else if (jo.s("obj").equals("user") && jo.s("act").equals("ycbcarpay")) {
                    if(TextUtils.isEmpty(jo.s("ustr")))
                    finish();
                }

            }
        }
    };

    /**
     * One listener for three views, dispatched by view id.
     */
    @OnClick({R.id.iv_back, R.id.tv_cancel_order, R.id.tv_pay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_cancel_order:
                cancelOrder();
                break;
            case R.id.tv_pay:
                if (bean == null) {
                    break;
                }
                Intent intent = new Intent(getApplicationContext(), ShuntingPayActivity.class);
                intent.putExtra("id", bean.getInfo().getId());
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds a two-button confirmation. Only the right button sends the cancel request, and the
     * outcome comes back through mHandler as a bookordercancel reply.
     */
    private void cancelOrder() {
        final CommonDialog commonDialog = new CommonDialog(this);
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
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("obj", "user");
                params.put("act", "bookordercancel");
                // Prefers the id from the loaded detail and falls back to the intent id when the
                // detail reply has not been parsed.
                params.put("id", bean != null ? bean.getInfo().getId() : id);
                APIConnection.send(new JSONObject(params));
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }
}
