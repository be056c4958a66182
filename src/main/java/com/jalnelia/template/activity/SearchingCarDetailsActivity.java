/*
 * Shows one car-search order and lets the user cancel it. On creation it reads an order id from
 * the launching intent and sends a quicksrhdetail request through APIConnection. When the reply
 * reaches mHandler, it fills the detail text views. Replies are routed by their obj/act pair, and
 * a quicksrhcancel reply with an empty ustr closes the screen. The tv_pay click opens a
 * confirmation dialog whose right button sends that cancel request. mHandler is registered in
 * onCreate and removed in onDestroy, and mHandlerPay reacts to SDK_PAY_FLAG payment results by
 * posting an event and closing.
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

public class SearchingCarDetailsActivity extends BaseActivity {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.tv_car)
    TextView tvCar;
    @BindView(R.id.tv_carsource)
    TextView tvCarsource;
    @BindView(R.id.tv_color)
    TextView tvColor;
    @BindView(R.id.tv_region)
    TextView tvRegion;
    @BindView(R.id.tv_discharge)
    TextView tvDischarge;
    @BindView(R.id.tv_deadline)
    TextView tvDeadline;
    @BindView(R.id.tv_procedure)
    TextView tvProcedure;
    @BindView(R.id.tv_tickettype)
    TextView tvTickettype;
    @BindView(R.id.tv_ticketvalue)
    TextView tvTicketvalue;
    @BindView(R.id.tv_config)
    TextView tvConfig;
    @BindView(R.id.tv_days)
    TextView tvDays;
    @BindView(R.id.tv_ordertime)
    TextView tvOrdertime;
    @BindView(R.id.tv_other)
    TextView tvOther;
    @BindView(R.id.tv_earnest)
    TextView tvEarnest;
    @BindView(R.id.tv_reference)
    TextView tvReference;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_left_time)
    TextView tvLeftTime;
    @BindView(R.id.tv_pay_time)
    TextView tvPayTime;
    @BindView(R.id.tv_pay)
    TextView tvPay;

    /**
     * Read from the "orderId" intent extra and sent as the request id; it stays null if the extra
     * is missing.
     */
    private String orderId;
    /**
     * Stays null until a successful quicksrhdetail reply is parsed, which is why the dialog's
     * confirm handler checks it before reading the id.
     */
    private SearchDetailsBean.InfoBean infoBean;
    /**
     * The only msg.what value that mHandlerPay acts on; messages with any other what fall through
     * the switch untouched.
     */
    private static final int SDK_PAY_FLAG = 1;
    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching_car_details);
        ButterKnife.bind(this);

        // Registration comes before initDatas, so the handler is already in place when getDetails
        // sends the request whose reply it must receive.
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

        orderId=getIntent().getStringExtra("orderId");
        getDetails();
    }

    /**
     * Builds an alipayinfo request from the loaded record, sending its earnest as money along with
     * body, subject, id and type; infoBean must be non-null or the getters throw.
     */
    private void aliPayRequest(SearchDetailsBean.InfoBean infoBean){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("obj", "user");
        map.put("act", "alipayinfo");
        map.put("money", infoBean.getEarnest());
        map.put("body", infoBean.getBody());
        map.put("subject", infoBean.getSubject());
        map.put("id", infoBean.get_id());
        map.put("type",infoBean.getType());

        JSONObject jsonObject = new JSONObject(map);
        APIConnection.send(jsonObject);
    }

    /**
     * Same payload as the Alipay request but with act wepayinfo, so the two differ only in that
     * field.
     */
    private void wxPayRequest(SearchDetailsBean.InfoBean infoBean){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("obj", "user");
        map.put("act", "wepayinfo");
        map.put("money", infoBean.getEarnest());
        map.put("body", infoBean.getBody());
        map.put("subject", infoBean.getSubject());
        map.put("id", infoBean.get_id());
        map.put("type",infoBean.getType());

        JSONObject jsonObject = new JSONObject(map);
        APIConnection.send(jsonObject);
    }

    /**
     * The id comes from the intent, and the reply is consumed by the quicksrhdetail branch of
     * mHandler.
     */
    private void getDetails(){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("obj", "user");
        map.put("act", "quicksrhdetail");
        map.put("id", orderId);

        JSONObject jsonObject = new JSONObject(map);
        APIConnection.send(jsonObject);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages without an obj are ignored; every other reply is logged at error level
            // before being routed by obj and act.
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();
                if (jo.s("obj").equals("user") && jo.s("act").equals("quicksrhdetail")) {
                    // An empty ustr is treated as success; a non-empty ustr leaves all views as
                    // they were, and infoBean keeps its earlier value.
                    if (TextUtils.isEmpty(jo.optString("ustr"))) {
                        SearchDetailsBean searchDetailsBean = baseGson.fromJson(json, SearchDetailsBean.class);
                        infoBean=searchDetailsBean.getInfo();

                        // The three parts are joined with no separator, so brand "A", type "B" and
                        // config "C" show as "ABC".
                        tvCar.setText(infoBean.getCarbrand()+infoBean.getType()+infoBean.getCarconfig());
                        tvCarsource.setText(infoBean.getCarsource());
                        tvColor.setText(infoBean.getColor());
                        tvRegion.setText(infoBean.getRegion());
                        tvDischarge.setText(infoBean.getDischarge());
                        tvDeadline.setText(infoBean.getDeadline());
                        tvProcedure.setText(infoBean.getProcedure());
                        tvTickettype.setText(infoBean.getTickettype());
                        tvTicketvalue.setText(infoBean.getTicketvalue());
                        tvConfig.setText(infoBean.getConfig());
                        // Appending "" turns the value into a String, so setText takes the text
                        // overload and not the resource-id overload it would pick for a plain int.
                        tvDays.setText(infoBean.getDays()+"");
                        tvOrdertime.setText(infoBean.getOrdertime());
                        tvOther.setText(infoBean.getOther());
                        tvEarnest.setText(infoBean.getEarnest()+"");
                        tvReference.setText(infoBean.getReference());
                        tvName.setText(infoBean.getName());

                        // The int remaining time is turned into display text by
                        // StringUtils.calData before being shown.
                        int lefttime=infoBean.getLefttime();
                        String temp= StringUtils.calData(lefttime);
                        tvLeftTime.setText(temp);

                        tvPayTime.setText(infoBean.getPaytime());
                    }
                }
                else if (jo.s("obj").equals("user") && jo.s("act").equals("quicksrhcancel")) {
                    // Only a successful cancel closes the screen; on a non-empty ustr the user
                    // stays on the details view.
                    if (TextUtils.isEmpty(jo.optString("ustr"))){
                        finish();
                    }
                }
            }
        }
    };
    /**
     * The obj of an SDK_PAY_FLAG message is cast unchecked to a Map<String, String> and wrapped in
     * PayResult to read the status.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandlerPay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();

                        // Posting on the default EventBus lets subscribers elsewhere react to the
                        // success before this screen finishes; any other status shows nothing and
                        // keeps the screen open.
                        EventBus.getDefault().post(new PulishSearchIngSuccessEvent());

                        finish();
                    }
                    break;
                }
            }
        }

        ;
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the handler stops APIConnection from delivering replies to a destroyed
        // activity.
        APIConnection.removeHandler(mHandler);
    }

    @OnClick({R.id.iv_back, R.id.tv_pay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_pay:                                                                          //取消订单
                cancelOrder();
                break;
        }
    }

    /**
     * Only the right (confirm) button sends a request, and the screen closes later, when the
     * successful quicksrhcancel reply reaches mHandler.
     */
    private void cancelOrder(){
        final CommonDialog commonDialog = new CommonDialog(SearchingCarDetailsActivity.this);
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
                // If the details have not loaded yet, there is no id to send, so the dialog just
                // closes.
                if (infoBean == null) {
                    commonDialog.dismiss();
                    return;
                }
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("obj", "user");
                map.put("act", "quicksrhcancel");
                map.put("id", infoBean.get_id());

                JSONObject jsonObject = new JSONObject(map);
                APIConnection.send(jsonObject);
                // The dialog closes right after sending, without waiting for the reply.
                commonDialog.dismiss();
            }
        });
        commonDialog.show();
    }
}
