/*
 * Collects a car-search request from a form, sends it to the server, and then takes the user
 * through paying the earnest by Alipay or WeChat Pay. Requests go out through APIConnection.send,
 * and replies are delivered to mHandler, which branches on the request's act. A publish reply
 * opens the payment popup. The popup's confirm button sends an Alipay or WeChat order request, and
 * that reply starts the chosen payment SDK. mHandler is registered in onCreate, EventBus in
 * initViews, and both are undone in onDestroy; the screen closes when Alipay reports status 9000
 * or when a WxPaySuccessEvent arrives.
 */
package com.jalnelia.template.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.refactor.library.SmoothCheckBox;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.WxPayBean;
import com.jalnelia.template.base.WxPaySuccessEvent;
import com.jalnelia.template.bean.PulishCarBean;
import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.index.SelectCarActivity;
import com.jalnelia.template.pay.alipay.PayResult;
import com.example.zhouwei.library.CustomPopWindow;
import com.jakewharton.rxbinding2.view.RxView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalrivia.car.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 发布寻车
 *
 */
public class PulishSearchingCarActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.layout_root_1)
    LinearLayout layoutRoot;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.et_color)
    EditText etColor;
    @BindView(R.id.layout_car_area)
    LinearLayout layoutCarArea;
    @BindView(R.id.tv_car_area)
    TextView tvCarArea;
    @BindView(R.id.et_discharge)
    EditText etDischarge;
    @BindView(R.id.tv_car_status)
    TextView tvCarStatus;
    @BindView(R.id.et_procedure)
    EditText etProcedure;
    @BindView(R.id.et_tickettype)
    EditText etTickettype;
    @BindView(R.id.et_ticketvalue)
    EditText etTicketvalue;
    @BindView(R.id.et_config)
    EditText etConfig;
    @BindView(R.id.et_reference)
    EditText etReference;
    @BindView(R.id.tv_days)
    EditText tvDays;
    @BindView(R.id.et_other)
    EditText etOther;
    @BindView(R.id.layout_select_address)
    LinearLayout layoutSelectAddress;
    @BindView(R.id.layout_select_price)
    LinearLayout layoutSelectPrice;
    @BindView(R.id.layout_supplyprice)
    LinearLayout layoutSupplyprice;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.scb)
    SmoothCheckBox scb;
    @BindView(R.id.tv_jump_pro)
    TextView tvJumpPro;
    @BindView(R.id.layout_area)
    LinearLayout layoutCarType;


    /**
     * Request code passed to startActivityForResult for SelectCarActivity; onActivityResult uses
     * it to tell a car-type result from a city result (SELECT_AREA_CODE), so the two values must
     * differ.
     */
    private  final int SELECT_CAR_TYPE = 272;

    /**
     * Options for the country-version picker; the picked index selects the string shown in
     * tvAddress, which publish later sends as carsource.
     */
    private List<String> areas = new ArrayList<>();//选择国别
    private List<String> produces = new ArrayList<>();//供应量
    private final int SELECT_AREA_CODE = 273;
    /**
     * Options for the vehicle-status picker; the chosen string goes into tvCarStatus and is sent
     * as deadline.
     */
    private List<String> carStatus = new ArrayList<>(); //选择当前车辆状态
    /**
     * Set only in onActivityResult from the car-type screen and sent unchanged by publish, which
     * refuses to send while the brand/type label still reads 请选择.
     */
    private String carbrand;
    private String cartype;
    private String carconfig;
    /**
     * Last city returned by the area screen; the same value is shown in tvCarArea, which is what
     * publish actually reads.
     */
    private String city;
    @BindView(R.id.tv_type_car)
    TextView tvTypeCar;
    /**
     * Kept in a field so the click listeners created inside selectPay can dismiss the popup.
     */
    private CustomPopWindow popWindow;
    private IWXAPI iwxapi;
    private String appid = "";
    private PayTask alipay;
    /**
     * true means Alipay is the selected method; selectPay resets it to true each time it opens,
     * and the two rows in the popup toggle it.
     */
    private boolean isAliPay = true;

    /**
     * Receives Alipay results posted from the background payment thread; a Handler built with no
     * Looper argument is tied to the thread that constructs the activity, so handleMessage runs on
     * the main thread where finish and Toast are allowed.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandlerPay = new Handler(){
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The SDK's result map is wrapped to read its status; any status other than
                    // the success value leaves the screen open and shows nothing.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        finish();
                        // The application context is used because the activity has already been
                        // asked to finish.
                        Toast.makeText(getApplicationContext(),"支付成功",Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };
    /**
     * Gets the server's replies for this screen's three requests (quicksrhrequest, alipayinfo,
     * wepayinfo), one branch each; messages whose obj is null are ignored.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null){
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();
                // A successful reply to the publish request opens the payment picker, using the
                // server's bean for the amount, id and type; an error in ustr is shown instead.
                if((jo.s("obj").equals("user") && jo.s("act").equals("quicksrhrequest"))){
                    if(TextUtils.isEmpty(jo.optString("ustr"))){
                        // The whole reply JSON is mapped onto the bean, so the earnest, id and
                        // type used for payment come from the server rather than from the form.
                        PulishCarBean bean = baseGson.fromJson(json, PulishCarBean.class);
                        selectPay(bean);
                    }else{
                        ToastUtil.showShortToast(getApplicationContext(), jo.optString("ustr"));
                    }

                }else if ((jo.s("obj").equals("user") && jo.s("act").equals("alipayinfo"))){
                    // The Alipay order string is used only when ustr is empty or absent. Any
                    // non-empty ustr is shown to the user instead.
                    if(TextUtils.isEmpty(jo.optString("ustr"))){
                        String data = jo.optString("data");
                        aliPay(data);
                    }else{
                        ToastUtil.showShortToast(getApplicationContext(), jo.optString("ustr"));
                    }
                }
                else if ((jo.s("obj").equals("user") && jo.s("act").equals("wepayinfo"))){
                    if(TextUtils.isEmpty(jo.optString("ustr"))){
                        // Parsed from the full reply text; toWXPay reads the app id, partner id,
                        // prepay id, nonce, timestamp and sign from it.
                        WxPayBean bean = baseGson.fromJson(json, WxPayBean.class);
                        toWXPay(bean);
                    }else{
                        ToastUtil.showShortToast(getApplicationContext(), jo.optString("ustr"));
                    }
                }

            }

        }

    };
    /**
     * Asks the server for an Alipay order string for the published request; the reply arrives in
     * mHandler's alipayinfo branch, which passes its data field to aliPay.
     */
    private void aliPayRequest(PulishCarBean bean){
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act","alipayinfo");
        // The amount is the earnest taken from the server's publish reply.
        params.put("money",bean.getEarnest());
        params.put("body",bean.getBody());
        params.put("subject",bean.getSubject());
        params.put("id",bean.getId());
        params.put("type",bean.getType());

        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }
    /**
     * Same payload as aliPayRequest except the act, so the reply is routed to the wepayinfo branch
     * and on to toWXPay.
     */
    private void wxPayRequest(PulishCarBean bean){
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act","wepayinfo");
        params.put("money",bean.getEarnest());
        params.put("body",bean.getBody());
        params.put("subject",bean.getSubject());
        params.put("id",bean.getId());
        params.put("type",bean.getType());

        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with removeHandler in onDestroy; mHandler is how this screen receives its replies.
        APIConnection.registerHandler(mHandler);
        setContentView(R.layout.activity_pulish_searching_car);
        // Binding must come before initViews and the RxView subscription, since they use tvTitle,
        // scb and btnSubmit.
        ButterKnife.bind(this);
        initDatas();
        initViews();

        /*
        屏蔽重复点击
         */
        RxView.clicks(btnSubmit)
                .throttleFirst(2, TimeUnit.SECONDS) //2 秒内只许点击一次
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        publish();
                    }
                });
    }

    @Override
    protected void initDatas() {
        // The option lists are appended to, so a second call would add every entry again; onCreate
        // calls it once.
        super.initDatas();
        //国别
        areas.add("中东版");
        areas.add("美规");
        areas.add("加版");
        areas.add("欧规");
        areas.add("墨西哥版");
        //当前车辆状态
        carStatus.add("现货");
        carStatus.add("期货");
        carStatus.add("到港");
        //供应量
        produces.add("齐全");
        produces.add("7 天内");
        produces.add("15 天内");
        produces.add("30 天内");
        produces.add("暂不确定");

    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("发布寻车");
        // The agreement box starts checked, so publish's agreement check passes unless the user
        // unticks it.
        scb.setChecked(true);
        // Needed for wxPaySuccessEvent to be delivered; unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * 选择国别
     */
    private void selectAddress() {
        // The listener maps the picked row index back into areas, so the list given to setPicker
        // must be that same list; picking the third row gives index 2 and shows areas.get(2).
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                tvAddress.setText(areas.get(options1));
            }
        })
                .build();
        pvOptions.setPicker(areas);//一级选择器
        pvOptions.show();
    }

    @OnClick({R.id.iv_back, R.id.tv_car_status, R.id.tv_jump_pro, R.id.layout_area, R.id.layout_select_address, R.id.layout_car_area})
    public void onViewClicked(View view) {
        // Closes the soft keyboard before any of these actions so it does not stay over the picker
        // or the next screen.
        hide();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_area:
                Intent intent = new Intent(getApplicationContext(), SelectCarActivity.class);
                // The chosen brand, sub-type and config come back in onActivityResult under
                // SELECT_CAR_TYPE.
                startActivityForResult(intent, SELECT_CAR_TYPE);
                break;
            case R.id.layout_select_address:
                selectAddress();
                break;
            case R.id.tv_car_status:
                selectCarStatus();
                break;
            case R.id.layout_car_area:
                Intent intent1 = new Intent(getApplicationContext(), SelectNewCityActivity.class);
                // The chosen city comes back in onActivityResult under SELECT_AREA_CODE.
                startActivityForResult(intent1, SELECT_AREA_CODE);
                break;
            case R.id.tv_jump_pro:
                startActivity(new Intent(getApplicationContext(), VehicleRoutingProtocolActivity.class));
                break;
        }
    }

    /**
     * Shows the payment-method popup after a successful publish; the confirm listener captures the
     * bean from the publish reply and passes it to the chosen request method.
     */
    private void selectPay(PulishCarBean bean) {
        isAliPay = true;
        View popView = LayoutInflater.from(PulishSearchingCarActivity.this).inflate(R.layout.pop_select_pay_way, null, false);
        popWindow = new CustomPopWindow.PopupWindowBuilder(PulishSearchingCarActivity.this)
                .setView(popView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, (int) (294 * getResources().getDisplayMetrics().density))
                .enableBackgroundDark(true)
                .setAnimationStyle(R.style.anim_menu_bottombar)
                .create()
                .showAsDropDown(layoutRoot);
        // iv_wx_pay and iv_ali_pay serve as selection marks; each row listener shows one mark,
        // hides the other and sets isAliPay to match.
        Button btn_ok = popView.findViewById(R.id.btn_ok);
        ImageView iv_wx_pay = popView.findViewById(R.id.iv_wx_pay);
        LinearLayout layout_wx_pay = (LinearLayout) popView.findViewById(R.id.layout_wx_pay);
        LinearLayout layout_ali_pay = (LinearLayout) popView.findViewById(R.id.layout_ali_pay);
        TextView tv_money = (TextView) popView.findViewById(R.id.tv_money);
        ImageView iv_ali_pay = (ImageView) popView.findViewById(R.id.iv_alipay);
        layout_ali_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_wx_pay.setVisibility(View.INVISIBLE);
                iv_ali_pay.setVisibility(View.VISIBLE);
                isAliPay = true;

            }
        });
        layout_wx_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_wx_pay.setVisibility(View.VISIBLE);
                iv_ali_pay.setVisibility(View.INVISIBLE);
                isAliPay = false;
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dissmiss();
            }
        });
        popView.findViewById(R.id.iv_miss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dissmiss();
            }
        });

        // A view keeps one click listener, so this replaces the dismiss-only listener set above;
        // the confirm button both dismisses the popup and sends the order request for the selected
        // method.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dissmiss();
                if (isAliPay) {
                    aliPayRequest(bean);
                } else {
                    wxPayRequest(bean);

                }
            }
        });
        // The amount shown is the earnest from the server's reply, the same value sent as money in
        // the order request.
        tv_money.setText("¥"+bean.getEarnest());

    }
    /**
     * Takes the order string from the alipayinfo reply. payV2 blocks until the payment flow
     * returns, so it runs on its own thread and hands the result map to mHandlerPay under
     * SDK_PAY_FLAG.
     */
    private void aliPay(final String s) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                alipay = new PayTask(PulishSearchingCarActivity.this);
                Map<String, String> result = alipay.payV2(s, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandlerPay.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * Message code shared by aliPay and mHandlerPay's switch; other codes fall to the default
     * branch and do nothing.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Runs from the throttled submit button. It checks the agreement, then each field in form
     * order, and stops at the first failure with a single toast, so only the first missing field
     * is reported.
     */
    private void publish() {
        if (!scb.isChecked()) {
            ToastUtil.showShortToast(getApplicationContext(), "同意寻车协议才可以发布寻车");
            return;
        }
        String address = tvAddress.getText().toString();//国别
        String color = etColor.getText().toString();//外观内饰
        String region = tvCarArea.getText().toString();//上牌地区
        String discharge = etDischarge.getText().toString();//环保排放
        String deadline = tvCarStatus.getText().toString();//车辆状况
        String procedure = etProcedure.getText().toString();//手续要求
        String tickettype = etTickettype.getText().toString();//开票类型
        String ticketvalue = etTicketvalue.getText().toString();//开票金额
        String config = etConfig.getText().toString();//配置要求
        String days = tvDays.getText().toString();//需求天数
        String reference = etReference.getText().toString();//参考价
        String phone = etPhone.getText().toString();//手机
        String name = etName.getText().toString();//姓名
        String other = etOther.getText().toString();//其他备注


        // Picker-backed labels count as unset while they still read 请选择; text inputs are tested
        // for emptiness instead.
        if ("请选择".equals(address)) {
            ToastUtil.showShortToast(getApplicationContext(), "请选择国别");
            return;
        }
        if ("请选择".equals(tvTypeCar.getText().toString())) {
            ToastUtil.showShortToast(getApplicationContext(), "请选择品牌车型");
            return;
        }
        if (TextUtils.isEmpty(color)) {
            ToastUtil.showShortToast(getApplicationContext(), "请输入外观/内饰");
            return;
        }
        if ("请选择".equals(region)) {
            ToastUtil.showShortToast(getApplicationContext(), "请选择上牌地区");
            return;
        }
        if (TextUtils.isEmpty(discharge)) {
            ToastUtil.showShortToast(getApplicationContext(), "请输入环保排放");
            return;
        }
        if ("请选择".equals(deadline)) {
            ToastUtil.showShortToast(getApplicationContext(), "请选择车辆状况");
            return;
        }
        if (TextUtils.isEmpty(procedure)) {
            ToastUtil.showShortToast(getApplicationContext(), "请输入手续要求");
            return;
        }
        if (TextUtils.isEmpty(tickettype)) {
            ToastUtil.showShortToast(getApplicationContext(), "请输入开票类型");
            return;
        }
        if (TextUtils.isEmpty(ticketvalue)) {
            ToastUtil.showShortToast(getApplicationContext(), "请输入开票金额");
            return;
        }
        if (TextUtils.isEmpty(config)) {
            ToastUtil.showShortToast(getApplicationContext(), "请输入配置要求");
            return;
        }
        if (TextUtils.isEmpty(reference)) {
            ToastUtil.showShortToast(getApplicationContext(), "请输入参考价");
            return;
        }
        // Name, phone and the other-notes field are never checked and are sent as typed, even when
        // empty.
        if (TextUtils.isEmpty(days)) {
            ToastUtil.showShortToast(getApplicationContext(), "请输入天数");
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act","quicksrhrequest");
        params.put("carsource",address);
        // Brand, type and config come from the car-type screen's result rather than from any view.
        params.put("carbrand",carbrand);
        params.put("cartype",cartype);
        params.put("discharge",discharge);
        params.put("carconfig",carconfig);
        params.put("color",color);
        params.put("region",region);
        params.put("deadline",deadline);
        params.put("procedure",procedure);
        params.put("tickettype",tickettype);
        params.put("ticketvalue",ticketvalue);
        params.put("config",config);
        params.put("other",other);
        params.put("name",name);
        params.put("phone",phone);
        params.put("days",days);
        params.put("reference",reference);
        // The earnest is sent as a fixed string; the amount later shown and sent in the payment
        // request comes from the server's reply bean.
        params.put("earnest", "1000.00");
        JSONObject jsonObject = new JSONObject(params);
        // The reply is handled by mHandler's quicksrhrequest branch, which opens selectPay on
        // success.
        APIConnection.send(jsonObject);

    }

    /**
     * 选择车辆状态
     */
    private void selectCarStatus() {
        // Same index-to-list mapping as selectAddress, over carStatus.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                tvCarStatus.setText(carStatus.get(options1));
            }
        })
                .build();
        pvOptions.setPicker(carStatus);//一级选择器
        pvOptions.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; cancelled results leave the form unchanged, and data is read
        // only inside this check.
        if (-1 == resultCode) {
            switch (requestCode) {
                case SELECT_CAR_TYPE://车型
                    carconfig = data.getStringExtra("carConfig");
                    carbrand = data.getStringExtra("brand");
                    cartype = data.getStringExtra("subType");
                    // The label is the brand followed directly by the sub-type; brand "A" and
                    // sub-type "B6" show "AB6".
                    tvTypeCar.setText(carbrand + cartype);
                    break;
                case SELECT_AREA_CODE://选择区域
                    city = data.getStringExtra("city");
                    tvCarArea.setText(city);
                    break;

            }

        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registerHandler call from onCreate and the EventBus registration from
        // initViews.
        APIConnection.removeHandler(mHandler);
        EventBus.getDefault().unregister(this);
        Log.e("onDestroy","onDestroy");
    }


    /**
     * Registers the app id from the server's reply with the WeChat API, then builds and sends a
     * PayReq from the same bean on a new thread. The outcome is not read here; the screen only
     * closes when wxPaySuccessEvent receives an event.
     */
    private void toWXPay(WxPayBean bean) {
        iwxapi = WXAPIFactory.createWXAPI(PulishSearchingCarActivity.this, null);
        iwxapi.registerApp(bean.getAppid());
        Runnable payRunnable = new Runnable() {


            public void run() {
                //调起微信支付
                PayReq request = new PayReq();
                //微信开放平台审核通过的应用APPID
                request.appId = bean.getAppid();
                //微信支付分配的商户号
                request.partnerId = bean.getPartnerid();
                //微信返回的支付交易会话ID
                request.prepayId = bean.getPrepayid();
                //暂填写固定值Sign=WXPay
                request.packageValue = "Sign=WXPay";
                //随机字符串，不长于32位，推荐随机数生成算法
                request.nonceStr = bean.getNoncestr();
                //时间戳，请见接口规则-参数规定
                request.timeStamp = bean.getTimestamp() + "";
                //签名，详见签名生成算法
                request.sign = bean.getSign();
                iwxapi.sendReq(request);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * Subscriber registered in initViews; any WxPaySuccessEvent posted to the default bus while
     * this activity is registered closes it.
     */
    @Subscribe
    public void wxPaySuccessEvent(WxPaySuccessEvent wxPaySuccessEvent) {
        finish();

    }

    /**
     * Any view attached to the window can supply the token for hiding the keyboard; etName's is
     * used, and every click handled by onViewClicked calls this first.
     */
    private void hide() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etName.getWindowToken(), 0); //强制隐藏键盘
    }
}
