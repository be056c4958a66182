/*
 * Shows the details of one car-search order and lets the user pay its earnest through Alipay or
 * WeChat Pay. onCreate registers mHandler with APIConnection and this page with EventBus, then
 * reads the order id and payment data from the intent and requests the details, whose reply fills
 * the text views. The pay button opens a popup where the user picks a method; its OK button sends
 * alipayinfo or wepayinfo, and the reply starts aliPay on a worker thread or toWXPay. The page
 * finishes on an Alipay success code or on a WxPaySuccessEvent, and onDestroy undoes both
 * registrations.
 */
package com.jalnelia.template.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.WxPayBean;
import com.jalnelia.template.base.WxPaySuccessEvent;
import com.jalnelia.template.bean.SearchCarBean;
import com.jalnelia.template.bean.SearchDetailsBean;
import com.jalnelia.template.pay.alipay.PayResult;
import com.jalnelia.template.utils.StringUtils;
import com.example.zhouwei.library.CustomPopWindow;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalrivia.car.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PaySearchCarDetailsActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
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
    @BindView(R.id.tv_pay)
    TextView tvPay;
    @BindView(R.id.layout_root)
    LinearLayout layoutRoot;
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
    /**
     * Order id from the intent, sent as "id" in the detail request.
     */
    private String orderId;
    private CustomPopWindow popWindow;
    private IWXAPI iwxapi;
    /**
     * Marks messages that aliPay's worker thread posts to mHandlerPay.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Payment method chosen in the popup, shared by its listeners; selectPay resets it to Alipay
     * each time the popup opens.
     */
    private boolean isAliPay = true;
    /**
     * Payment data from the intent; it supplies every field of both pay requests and the amount
     * shown in the popup.
     */
    private SearchCarBean.DataBean.PaybasicBean bean;
    /**
     * Most recent detail reply, replaced each time one arrives.
     */
    private SearchDetailsBean.InfoBean infoBean;

    @SuppressLint("HandlerLeak")
    private Handler mHandlerPay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。*/
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(getApplicationContext(),
                                "支付成功", Toast.LENGTH_SHORT).show();
                        // Only a success status closes the page; any other status leaves it open
                        // with no message.
                        finish();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Gets every reply routed to this registered handler. A reply is acted on only when obj is
     * "user", act matches, and "ustr" is empty or absent; a payment reply with a non-empty "ustr"
     * shows it, and anything else is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();
                if (jo.s("obj").equals("user") && jo.s("act").equals("quicksrhdetail") && TextUtils.isEmpty(jo.optString("ustr"))) {
                    // This local bean is the parsed reply, not the bean field holding payment
                    // data.
                    SearchDetailsBean bean = baseGson.fromJson(json, SearchDetailsBean.class);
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
                    // The value is joined with an empty string so that setText gets text, since an
                    // int passed to setText is taken as a string resource id.
                    tvDays.setText(infoBean.getDays() + "");
                    tvOrdertime.setText(infoBean.getOrdertime());
                    tvOther.setText(infoBean.getOther());
                    tvEarnest.setText(infoBean.getEarnest() + "");
                    tvReference.setText(infoBean.getReference());
                    tvName.setText(infoBean.getName());
                    // The remaining time is formatted by StringUtils and embedded in the payment
                    // deadline notice.
                    int left = infoBean.getLefttime();
                    String leftTime = StringUtils.remainingTime(left);
                    tvLeftTime.setText("请于" + leftTime +"内付款，超时订单自动关闭");

                } else if (jo.s("obj").equals("user") && jo.s("act").equals("alipayinfo") && TextUtils.isEmpty(jo.optString("ustr"))) {
                    String data = jo.optString("data");
                    // The "data" string is handed unchanged to the Alipay SDK as the order info.
                    aliPay(data);
                } else if (jo.s("obj").equals("user") && jo.s("act").equals("wepayinfo") && TextUtils.isEmpty(jo.optString("ustr"))) {
                    // The whole reply is parsed as WxPayBean, which supplies each field of the
                    // WeChat request.
                    WxPayBean bean = baseGson.fromJson(json, WxPayBean.class);
                    toWXPay(bean);
                } else if (jo.s("obj").equals("user") && (jo.s("act").equals("alipayinfo") || jo.s("act").equals("wepayinfo"))) {
                    Toast.makeText(getApplicationContext(), jo.optString("ustr"), Toast.LENGTH_SHORT).show();
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_search_car_details);
        ButterKnife.bind(this);
        // Registered before initDatas sends the detail request, so the reply already has a handler
        // to reach.
        APIConnection.registerHandler(mHandler);
        EventBus.getDefault().register(this);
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
        // A missing extra leaves orderId null, and the detail request then carries a null id.
        orderId = getIntent().getStringExtra("orderId");
        bean = getIntent().getParcelableExtra("bean");
        getDetails();
    }

    /**
     * Sends the earnest and order fields to get signed Alipay order info; the reply arrives in
     * mHandler as "alipayinfo". It differs from wxPayRequest only in act.
     */
    private void aliPayRequest(SearchCarBean.DataBean.PaybasicBean bean) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("obj", "user");
        map.put("act", "alipayinfo");
        map.put("money", bean.getEarnest());
        map.put("body", bean.getBody());
        map.put("subject", bean.getSubject());
        map.put("id", bean.getId());
        map.put("type", bean.getType());
        JSONObject jsonObject = new JSONObject(map);
        APIConnection.send(jsonObject);
    }

    /**
     * Same fields as aliPayRequest; the "wepayinfo" reply is parsed into WxPayBean and passed to
     * toWXPay.
     */
    private void wxPayRequest(SearchCarBean.DataBean.PaybasicBean bean) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("obj", "user");
        map.put("act", "wepayinfo");
        map.put("money", bean.getEarnest());
        map.put("body", bean.getBody());
        map.put("subject", bean.getSubject());
        map.put("id", bean.getId());
        map.put("type", bean.getType());
        JSONObject jsonObject = new JSONObject(map);
        APIConnection.send(jsonObject);
    }

    /**
     * Asks for the order details; mHandler fills the views when the "quicksrhdetail" reply comes
     * back.
     */
    private void getDetails(){
        HashMap<String, Object> map = new HashMap<>();
        map.put("obj", "user");
        map.put("act", "quicksrhdetail");
        map.put("id", orderId);
        JSONObject jsonObject = new JSONObject(map);
        APIConnection.send(jsonObject);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the handler stops later replies from reaching the views of a destroyed page.
        APIConnection.removeHandler(mHandler);
        EventBus.getDefault().unregister(this);
    }


    @OnClick({R.id.iv_back, R.id.tv_pay})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
                case R.id.tv_pay:
                // Opens the popup with the payment data from the intent.
                selectPay(bean);
                break;
        }
    }

    private void toWXPay(WxPayBean bean) {
        // The API is created with no app id and then registered with the app id from the server
        // reply.
        iwxapi = WXAPIFactory.createWXAPI(this, null);
        iwxapi.registerApp(bean.getAppid());
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq();
                request.appId = bean.getAppid();
                request.partnerId = bean.getPartnerid();
                request.prepayId = bean.getPrepayid();
                // The WeChat SDK requires this fixed package value for app payments.
                request.packageValue = "Sign=WXPay";
                request.nonceStr = bean.getNoncestr();
                // PayReq takes the timestamp as a String, so the value is converted here.
                request.timeStamp = "" + bean.getTimestamp();
                request.sign = bean.getSign();
                iwxapi.sendReq(request);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void aliPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PaySearchCarDetailsActivity.this);
                // payV2 blocks until the user leaves the Alipay screen, which is why it runs on
                // its own thread; true asks the SDK to show its loading view.
                Map<String, String> result = alipay.payV2(payInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result map goes back to the main thread, where mHandlerPay reads the status.
                mHandlerPay.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void selectPay(final SearchCarBean.DataBean.PaybasicBean bean) {
        // Alipay is the default each time, matching the initial state of the popup.
        isAliPay = true;
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_select_pay_way, null, false);
        //创建并显示popWindow
        popWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, (int) (294 * getResources().getDisplayMetrics().density))//显示大小
                .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                .setAnimationStyle(R.style.anim_menu_bottombar) //使用动画
                .create()
                .showAsDropDown(layoutRoot);
        Button btn_ok = contentView.findViewById(R.id.btn_ok);
        final ImageView iv_wx_pay = contentView.findViewById(R.id.iv_wx_pay);
        LinearLayout layout_wx_pay = contentView.findViewById(R.id.layout_wx_pay);
        LinearLayout layout_ali_pay = contentView.findViewById(R.id.layout_ali_pay);
        TextView tv_money = contentView.findViewById(R.id.tv_money);
        final ImageView iv_ali_pay = contentView.findViewById(R.id.iv_alipay);
        layout_ali_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_wx_pay.setVisibility(View.INVISIBLE);
                iv_ali_pay.setVisibility(View.VISIBLE);
                isAliPay = true;
            }
        });
        layout_wx_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_wx_pay.setVisibility(View.VISIBLE);
                iv_ali_pay.setVisibility(View.INVISIBLE);
                isAliPay = false;
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener set at 343 replaces this one, so tapping OK both closes the popup
                // and sends the request.
                popWindow.dissmiss();
            }
        });
        contentView.findViewById(R.id.iv_miss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dissmiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dissmiss();
                // The method picked last in the popup decides which request goes out.
                if (isAliPay) {
                    aliPayRequest(bean);
                } else {
                    wxPayRequest(bean);
                }
            }
        });
        // The amount shown is the earnest from the intent data, the same value each request sends
        // as money.
        tv_money.setText("¥" + bean.getEarnest());
    }

    /**
     * Closes the page when a WxPaySuccessEvent is posted; delivery is limited to the time between
     * registration in onCreate and removal in onDestroy.
     */
    @Subscribe
    public void wxPaySuccessEvent(WxPaySuccessEvent wxPaySuccessEvent) {
        finish();
    }
}
