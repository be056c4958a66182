/*
 * Shows the details of an order named by the "id" extra and lets the user cancel it or go on to
 * payment. onCreate registers mHandler and then requests "bookorderdetail". The reply is parsed
 * into bean, fills the views and hides sections whose values are empty. bean stays null until that
 * reply arrives, and both cancel and pay check for null before using it. Cancel confirms in a
 * dialog, sends "bookordercancel" and handles the reply in mHandler. Pay opens ShuntingPayActivity
 * with the loaded order id.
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

public class ShuntCloseGoodsActivity extends BaseActivity {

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
    @BindView(R.id.layout_pay_time)
    LinearLayout layoutPayTime;
    @BindView(R.id.layout_autuo_state)
    LinearLayout layoutAutuoState;
    @BindView(R.id.tv_cancel_order)
    TextView tvCancelOrder;
    @BindView(R.id.tv_pay)
    TextView tvPay;
    @BindView(R.id.layout_opt)
    LinearLayout layoutOpt;
    @BindView(R.id.layout_pay_image)
    LinearLayout layoutPayImage;
    private String id;
    private WaitGoodBean bean;
    /**
     * Read from the "close" extra, false when the extra is absent.
     */
    private boolean close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shunt_close_goods);
        ButterKnife.bind(this);
        // Registered before initDatas sends the detail request, so the reply has a receiver.
        APIConnection.registerHandler(mHandler);
        initViews();
        initDatas();
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        id = getIntent().getStringExtra("id");
        getDetails();
        close = getIntent().getBooleanExtra("close", false);
        if (!close) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        APIConnection.removeHandler(mHandler);
    }

    /**
     * Fires the detail request; the views are filled later in mHandler's "bookorderdetail" branch.
     */
    private void getDetails() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "bookorderdetail");
        params.put("id", id);
        APIConnection.send(new JSONObject(params));
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();
                if (jo.s("obj").equals("user") && jo.s("act")
                        .equals("bookorderdetail")) {
                    // The whole reply is parsed by the inherited baseGson. From here on bean is
                    // non-null, which unlocks the cancel and pay buttons.
                    bean = baseGson.fromJson(json, WaitGoodBean.class);
                    WaitGoodBean.InfoBean info = bean.getInfo();
                    tvName.setText(info.getName());
                    tvPhone.setText(info.getPhone());
                    tvAddress.setText(info.getAddress());
                    tvOrderNum.setText(info.getId());
                    // Image URL is the application's image prefix followed by the picture id.
                    Glide.with(getApplicationContext()).load(MyApplication.imagePah + info.getPictureid()).into(ivCarPhoto);
                    tvCarName.setText(info.getCarname());
                    tvDealline.setText(info.getDeadline());
                    tvType.setText(info.getCarsource());
                    // Amounts are wrapped as, for example, price 12.5 shown as "¥12.5万".
                    tvPrice.setText("¥" + info.getPrice() + "万");
                    tvSurePrice.setText("¥" + info.getEarnest() + "万");
                    tvDownOrder.setText(info.getOrdertime());
                    tvPayTime.setText(info.getPaytime());
                    tvAutuoState.setText(info.getAuditcontent());
                    tvAutdoTime.setText(info.getAudittime());
                    tvEarnestType.setText(info.getWay());
                    tvExpressId.setText(info.getTrafficnumber());

                    // Sections with empty values are hidden. Nothing in this class makes them
                    // visible again, so a later reply with values would not bring them back.
                    if (TextUtils.isEmpty(info.getPaypic())) {
                        layoutPayImage.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(info.getAuditcontent())) {
                        layoutAutuoState.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(info.getPaytime())) {
                        layoutPayTime.setVisibility(View.GONE);
                    }
                    // Any audit text other than the literal "确认到账" is shown in red.
                    if (!"确认到账".equals(info.getAuditcontent())) {
                        tvAutuoState.setTextColor(0xffd03c3f);
                    }

                } else if (jo.s("obj").equals("user") && jo.s("act")
                        .equals("bookordercancel")) {
                    // A "bookordercancel" reply with an empty "ustr" closes the screen; otherwise
                    // its "ustr" is shown.
                    if (TextUtils.isEmpty(jo.s("ustr"))) {
                        // The toast is shown before finish, using the application context, so it
                        // outlives the closing screen.
                        ToastUtil.showShortToast(getApplicationContext(), "取消成功");
                        finish();
                    } else {
                        ToastUtil.showShortToast(getApplicationContext(), jo.s("ustr"));
                    }
                } else if (jo.s("obj").equals("user") && jo.s("act")
                        .equals("ycbcarpay")) {
                    // A "ycbcarpay" reply with an empty "ustr" closes the screen; a non-empty one
                    // is ignored here.
                    if (TextUtils.isEmpty(jo.s("ustr"))) {
                        finish();
                    }
                }
            }
        }
    };

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("调车订单详情");
    }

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
                // Ignored until the detail reply has set bean.
                if (bean == null) {
                    break;
                }
                Intent intent = new Intent(getApplicationContext(), ShuntingPayActivity.class);
                // Uses the id from the loaded details rather than the intent extra.
                intent.putExtra("id", bean.getInfo().getId());
                startActivity(intent);
                break;
        }
    }

    /**
     * Asks for confirmation first; only the right-hand button sends the cancel request.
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
                // Before the details load there is no order id, so the dialog just closes.
                if (bean == null) {
                    commonDialog.dismiss();
                    return;
                }
                HashMap<String, Object> params = new HashMap<>();
                params.put("obj", "user");
                params.put("act", "bookordercancel");
                params.put("id", bean.getInfo().getId());
                // The outcome arrives in mHandler's "bookordercancel" branch, which closes the
                // screen or shows the server's message.
                APIConnection.send(new JSONObject(params));
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }

}
