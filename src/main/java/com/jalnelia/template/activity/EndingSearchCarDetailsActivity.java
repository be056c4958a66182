/*
 * Shows the details of one car-search order fetched from the server, and lets the user cancel that
 * order. onCreate registers mHandler with APIConnection and then calls initDatas, which sends the
 * detail request. Replies arrive in mHandler, which routes them by their obj/act fields and an
 * empty ustr: a detail reply fills the views and stores infoBean, and a cancel reply closes the
 * screen. The cancel dialog reads infoBean, so cancelling needs the detail reply to have arrived
 * first. The handler is unregistered in onDestroy.
 */
package com.jalnelia.template.activity;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.bean.SearchDetailsBean;
import com.jalnelia.template.dialog.CommonDialog;
import com.jalnelia.template.event.PulishSearchIngSuccessEvent;
import com.jalnelia.template.pay.alipay.PayResult;
import com.jalnelia.template.utils.StringUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.jalrivia.car.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EndingSearchCarDetailsActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_search_status)
    TextView tvSearchStatus;//寻车状态
    @BindView(R.id.tv_car)
    TextView tvCar;//车型
    @BindView(R.id.tv_carsource)
    TextView tvCarsource;//车源地
    @BindView(R.id.tv_color)
    TextView tvColor;//颜色
    @BindView(R.id.tv_region)
    TextView tvRegion;//地区
    @BindView(R.id.tv_discharge)
    TextView tvDischarge;//排量
    @BindView(R.id.tv_deadline)
    TextView tvDeadline;//交强险年限
    @BindView(R.id.tv_procedure)
    TextView tvProcedure;//牌照手续
    @BindView(R.id.tv_tickettype)
    TextView tvTickettype;//票证类型
    @BindView(R.id.tv_ticketvalue)
    TextView tvTicketvalue;//票证价格
    @BindView(R.id.tv_config)
    TextView tvConfig;//配置要求
    @BindView(R.id.tv_days)
    TextView tvDays;//天数
    @BindView(R.id.tv_ordertime)
    TextView tvOrdertime;//下单时间
    @BindView(R.id.tv_other)
    TextView tvOther;//其他要求
    @BindView(R.id.tv_earnest)
    TextView tvEarnest;//定金
    @BindView(R.id.tv_reference)
    TextView tvReference;//参考价
    @BindView(R.id.tv_name)
    TextView tvName;//名称
    @BindView(R.id.tv_left_time)
    TextView tvLeftTime;//剩余时间
    @BindView(R.id.tv_pay_time)
    TextView tvPayTime;//支付时间
    @BindView(R.id.tv_pay)
    TextView tvPay;//取消订单
    @BindView(R.id.iv_search)
    ImageView ivSearch;//寻车图标
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.layout_pay_time)
    LinearLayout layoutPayTime;

    private SearchDetailsBean.InfoBean infoBean;//寻车详情
    private String orderId;//订单id
    private boolean isEnd;//是否已经结束
    //微信对象
    private IWXAPI iwxapi;
    //支付宝flag
    private static final int SDK_PAY_FLAG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_search_car_details);
        ButterKnife.bind(this);
        // This must run before initDatas, because initDatas sends the detail request whose reply
        // is delivered to mHandler.
        APIConnection.registerHandler(mHandler);
        initDatas();
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("寻车详情");
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // If the extra is absent, orderId is null and is still sent as the "id" of the detail
        // request.
        orderId = getIntent().getStringExtra("orderId");
        isEnd = getIntent().getBooleanExtra("isEnd", false);
        // When isEnd is false, which is also the default if the extra is missing, the status area
        // is switched to the success text, colour and icon. When isEnd is true, the layout's own
        // status is left as is.
        if (!isEnd) {
            tvSearchStatus.setText("寻车成功");
            // ARGB value with a fully opaque alpha byte.
            tvSearchStatus.setTextColor(0xff3fae83);
            ivSearch.setImageResource(R.mipmap.search_success);
        }
        getDetails();
    }

    /**
     * 支付宝支付
     */
    private void aliPayRequest(SearchDetailsBean.InfoBean infoBean) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "alipayinfo");
        // This carries the same fields as wxPayRequest. Only the act value differs.
        params.put("money", infoBean.getEarnest());
        params.put("body", infoBean.getBody());
        params.put("subject", infoBean.getSubject());
        params.put("id", infoBean.get_id());
        params.put("type", infoBean.getType());
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }

    /**
     * 微信支付
     */
    private void wxPayRequest(SearchDetailsBean.InfoBean infoBean) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "wepayinfo");
        params.put("money", infoBean.getEarnest());
        params.put("body", infoBean.getBody());
        params.put("subject", infoBean.getSubject());
        params.put("id", infoBean.get_id());
        params.put("type", infoBean.getType());
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }

    /**
     * 获取详情
     */
    private void getDetails() {
        // The server's reply carries the same obj/act pair, and mHandler uses that pair to tell
        // this reply apart from a cancel reply.
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "quicksrhdetail");
        params.put("id", orderId);
        APIConnection.send(new JSONObject(params));
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * activity, so handleMessage runs on the UI thread and can touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Messages with a null obj are ignored. Any other obj is assumed to be a JSONObject,
            // and any other type would throw here.
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();

                // A reply counts only when ustr is empty. With a non-empty ustr, neither branch
                // runs and the views stay unchanged.
                if (jo.s("obj").equals("user") && jo.s("act").equals("quicksrhdetail") && TextUtils.isEmpty(jo.optString("ustr"))) {//获取详情
                    SearchDetailsBean bean = baseGson.fromJson(json, SearchDetailsBean.class);
                    // infoBean stays null until this reply arrives, and cancelOrder depends on
                    // that.
                    infoBean = bean.getInfo();
                    tvCar.setText(infoBean.getCarbrand() + infoBean.getType() + infoBean.getCarconfig());
                    tvCarsource.setText(infoBean.getCarsource());
                    tvColor.setText(infoBean.getColor());
                    tvRegion.setText(infoBean.getRegion());
                    tvDischarge.setText(infoBean.getDischarge());
                    tvDeadline.setText(infoBean.getDeadline());
                    tvProcedure.setText(infoBean.getProcedure());
                    tvTickettype.setText(infoBean.getTickettype());
                    tvTicketvalue.setText(infoBean.getTicketvalue());
                    tvConfig.setText(infoBean.getConfig());
                    // Concatenating with "" turns the number into a String. Passing an int to
                    // setText would make Android treat it as a string resource id.
                    tvDays.setText(infoBean.getDays() + "");
                    tvOrdertime.setText(infoBean.getOrdertime());
                    tvOther.setText(infoBean.getOther());
                    tvEarnest.setText(infoBean.getEarnest() + "");
                    tvReference.setText(infoBean.getReference());
                    tvName.setText(infoBean.getName());
                    int left = infoBean.getLefttime();
                    String leftTime = StringUtils.calData(left);
                    tvLeftTime.setText(leftTime);
                    tvPayTime.setText(infoBean.getPaytime());
                    // The pay-time row is only ever hidden, never made visible again, so a later
                    // reply with a pay time would not show it.
                    if (TextUtils.isEmpty(infoBean.getPaytime())) {
                        layoutPayTime.setVisibility(View.GONE);
                    }
                } else if (jo.s("obj").equals("user") && jo.s("act").equals("quicksrhcancel") && TextUtils.isEmpty(jo.optString("ustr"))) {//取消订单
                    // The screen closes only after the server confirms the cancel with an empty
                    // ustr, not when the dialog is confirmed.
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops APIConnection from delivering replies to a destroyed activity whose
        // views are gone.
        APIConnection.removeHandler(mHandler);
    }

    //支付宝支付结果
    @SuppressLint("HandlerLeak")
    private Handler mHandlerPay = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Only SDK_PAY_FLAG messages are handled, and any other what value is ignored.
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // msg.obj must be a Map of String to String for this cast. PayResult reads the
                    // status out of that map.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" shows the toast, posts the event and finishes. Every
                    // other status leaves the screen open with no message.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
                        // The event is posted before finish so that subscribers elsewhere learn of
                        // the payment even though this screen is closing.
                        EventBus.getDefault().post(new PulishSearchIngSuccessEvent());
                        finish();
                    }
                    break;
            }
        }
    };

    @OnClick({R.id.iv_back, R.id.tv_pay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_pay:
                // Despite its name, tv_pay opens the cancel confirmation rather than starting a
                // payment.
                cancelOrder();
                break;
        }
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        // The left button dismisses the dialog, and the right button confirms the cancel.
        CommonDialog commonDialog = new CommonDialog(EndingSearchCarDetailsActivity.this);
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
                params.put("act", "quicksrhcancel");
                // If the detail reply has not arrived yet, there is no order id to send, so the
                // dialog just closes and no request goes out.
                if (infoBean == null) {
                    commonDialog.dismiss();
                    return;
                }
                params.put("id", infoBean.get_id());
                // No local state changes here. The result is handled by the quicksrhcancel branch
                // of mHandler.
                APIConnection.send(new JSONObject(params));
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }
}
