/*
 * Shows one pending car order and lets the user open the payment screen for it or cancel it.
 * onCreate binds the views, registers mHandler with APIConnection and sends a bookorderdetail
 * request for the "id" intent extra; mHandler dispatches replies by their obj and act. The detail
 * reply fills the views, hides rows whose values are empty and stores bean, and both the pay
 * button and the cancel dialog read the order id from bean. A bookordercancel or ycbcarpay reply
 * with an empty ustr closes the screen, and onDestroy unregisters the handler.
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

public class WaitPayGoodsActivity extends BaseActivity {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.tv_autuo_state)
    TextView tvAutuoState;
    @BindView(R.id.tv_autdo_time)
    TextView tvAutdoTime;
    @BindView(R.id.layout_autuo_state)
    LinearLayout layoutAutuoState;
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
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_order_num)
    TextView tvOrderNum;
    @BindView(R.id.tv_pay_image)
    ImageView tvPayImage;
    @BindView(R.id.tv_pay)
    TextView tvPay;
    @BindView(R.id.tv_cancel_order)
    TextView tvCancelOrder;
    @BindView(R.id.layout_opt)
    LinearLayout layoutOpt;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.layout_pay_time)
    LinearLayout layoutPayTime;
    @BindView(R.id.layout_pay_image)
    LinearLayout layoutPayImage;
    private String id;
    /**
     * Null until the first bookorderdetail reply is parsed. The pay button and the cancel
     * confirmation both stop early while it is null.
     */
    private WaitGoodBean bean;
    /**
     * Handles only replies whose obj is "user" and whose act is bookorderdetail, bookordercancel
     * or ycbcarpay. Messages with no payload, or with any other act, are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj == null) {
                return;
            }
            JSONObject jo = (JSONObject) (msg.obj);
            Log.e(TAG, jo.toString());
            String json = jo.toString();
            if (jo.s("obj").equals("user") && jo.s("act").equals("bookorderdetail")) {
                bean = baseGson.fromJson(json, WaitGoodBean.class);
                WaitGoodBean.InfoBean info = bean.getInfo();

                tvName.setText(info.getName());
                tvPhone.setText(info.getPhone());
                tvAddress.setText(info.getAddress());
                // The order number shown here is the info id, the same value later passed to the
                // payment screen and to the cancel request.
                tvOrderNum.setText(info.getId());
                Glide.with(getApplicationContext())
                        .load(MyApplication.imagePah + info.getPictureid())
                        .into(ivCarPhoto);
                tvCarName.setText(info.getCarname());
                tvDealline.setText(info.getDeadline());
                tvType.setText(info.getCarsource());
                // Both the price and the deposit get the ¥ prefix and the 万 suffix, so a deposit
                // of "0.5" shows as "¥0.5万".
                tvPrice.setText("¥" +info.getPrice()+"万");
                tvSurePrice.setText("¥"+info.getEarnest()+"万");
                tvDownOrder.setText(info.getOrdertime());
                tvPayTime.setText(info.getPaytime());
                tvAutuoState.setText(info.getAuditcontent());
                tvAutdoTime.setText(info.getAudittime());

                // The payment picture is loaded before the empty check below, and that check only
                // hides its row.
                Glide.with(getApplicationContext())
                        .load(MyApplication.imagePah + info.getPaypic())
                        .into(tvPayImage);
                // These checks only hide rows. Nothing here makes a row visible again, so a later
                // reply with values would not bring back a row hidden by an earlier reply.
                if (TextUtils.isEmpty(info.getPaypic())) {
                    layoutPayImage.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(info.getAuditcontent())) {
                    layoutAutuoState.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(info.getPaytime())) {
                    layoutPayTime.setVisibility(View.GONE);
                }

                // Any audit text other than the fixed confirmation string, including an empty one,
                // is drawn in opaque red (ARGB 0xFFD03C3F).
                if (!"确认到账".equals(info.getAuditcontent())) {
                    tvAutuoState.setTextColor(0xFFD03C3F);
                }
            } else if (jo.s("obj").equals("user") && jo.s("act").equals("bookordercancel")) {
                // An empty ustr means the cancellation succeeded, so a toast shows and the screen
                // closes; otherwise ustr is shown and the screen stays open.
                if (TextUtils.isEmpty(jo.s("ustr"))) {
                    ToastUtil.showShortToast(getApplicationContext(), "取消成功");
                    finish();
                } else {
                    ToastUtil.showShortToast(getApplicationContext(), jo.s("ustr"));
                }
            } else if (jo.s("obj").equals("user") && jo.s("act").equals("ycbcarpay")) {
                // This class sends no ycbcarpay request itself. A ycbcarpay reply with an empty
                // ustr closes this screen without a toast, and any other value is ignored.
                if (TextUtils.isEmpty(jo.s("ustr"))) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_pay_goods);
        ButterKnife.bind(this);
        // Registered before initDatas sends the detail request, so the reply reaches this handler;
        // onDestroy removes it.
        APIConnection.registerHandler(mHandler);
        initViews();
        initDatas();
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // The intent id keys only the detail request; later requests use the id stored in bean.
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
        params.put("act", "bookorderdetail");
        params.put("id", id);
        APIConnection.send(new JSONObject(params));
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("调车订单详情");
    }


    @OnClick({R.id.iv_back, R.id.tv_pay, R.id.tv_cancel_order})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_pay:
                Intent intent = new Intent(getApplicationContext(), ShuntingPayActivity.class);
                // Reads the order id from the loaded details. A tap before the detail reply
                // arrives finds bean still null and does nothing.
                if (bean == null) {
                    break;
                }
                // Passes the id from the loaded details, not the intent extra, to the payment
                // screen under the key "id".
                intent.putExtra("id", bean.getInfo().getId());
                startActivity(intent);
                break;
            case R.id.tv_cancel_order:
                cancelOrder();
                break;
        }
    }

    /**
     * Two-button confirmation. Confirming sends bookordercancel with the id from bean, and
     * mHandler's bookordercancel branch handles the reply. While bean is still null, confirming
     * only closes the dialog.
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
                params.put("act", "bookordercancel");
                params.put("id", bean.getInfo().getId());
                APIConnection.send(new JSONObject(params));
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }
}
