/*
 * Reserves a car: the screen loads the car's details by id, lets the user pick a quantity, a
 * purchase mode and an insurance, then submits an order and pays a deposit through Alipay or
 * WeChat Pay. Requests go out through APIConnection as maps wrapped in the SDK JSONObject. Replies
 * come back on mHandler as message 102 and are routed by their "obj"/"act" pair. The purchase mode
 * and insurance are picked on other screens and return as EventBus events. A successful order
 * reply stores orderId and opens the payment popup. The Alipay result arrives on mHandlerPay and
 * the WeChat result as a WxPayEvent; both lead to OrderDetailActivity with orderId.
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

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.WxPayBean;
import com.jalnelia.template.bean.InsuranceEvent;
import com.jalnelia.template.bean.InsuranceListBean;
import com.jalnelia.template.bean.PayInfoDetailsBean;
import com.jalnelia.template.bean.PulishCarBean;
import com.jalnelia.template.dialog.CommonDialog;
import com.jalnelia.template.event.BuyModeEvent;
import com.jalnelia.template.event.WxPayEvent;
import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.pay.alipay.PayResult;
import com.example.zhouwei.library.CustomPopWindow;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalrivia.car.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewBuyCarActivity extends BaseActivity {

    @BindView(R.id.tv_select_address)
    TextView tvBuyType;
    @BindView(R.id.layout_select_address)
    LinearLayout layoutBuyType;
    @BindView(R.id.btn_pay)
    Button btnPay;
    @BindView(R.id.iv_photo)
    ImageView ivPhoto;
    @BindView(R.id.tv_company_name)
    TextView tvCompanyName;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_dealline)
    TextView tvDealline;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_reduce_num)
    ImageView ivReduceNum;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.iv_add_num)
    ImageView ivAddNum;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.tv_insurance_type)
    TextView tvInsuranceType;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.iv_check)
    ImageView ivCheck;
    @BindView(R.id.layout_easy_buy)
    LinearLayout layoutEasyBuy;
    @BindView(R.id.layout_insurance)
    LinearLayout layoutInsurance;
    @BindView(R.id.layout_area)
    LinearLayout layoutCarType;
    @BindView(R.id.layout_root)
    LinearLayout layoutRoot;

    /**
     * These start empty and are sent unchanged by pay() if no mode or insurance was picked; only
     * buyModeEvent and insuranceEvent fill them.
     */
    private String buyway = "";
    private String bankname = "";
    private String baoxian = "";
    /**
     * -1 means nothing picked yet; these are passed as extras to the picker screens and updated
     * from the events those choices produce.
     */
    private int posBaoXian = -1;
    private int posBuyWay = -1;
    private int posBankName = -1;
    private String id;
    /**
     * Null until a findcarrequest reply arrives; every jump to OrderDetailActivity passes this
     * value.
     */
    private String orderId;
    private String appid = "";
    private IWXAPI iwxapi;
    private CustomPopWindow popWindow;

    // 微信支付还是支付宝
    private boolean isAliPay = true;
    /**
     * The what value that aliPay's worker thread uses to post the Alipay result to mHandlerPay.
     */
    private static final int SDK_PAY_FLAG = 1;
    private PayTask alipay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_buy_car);
        ButterKnife.bind(this);
        // The handler and EventBus are registered before initDatas sends the detail request, so
        // the reply and the picker events have a receiver; onDestroy undoes both.
        APIConnection.registerHandler(mHandler);
        EventBus.getDefault().register(this);

        // initViews runs after ButterKnife.bind, because it writes to bound views.
        initViews();
        initDatas();
    }


    /**
     * Asks for the car's details; the "newcardetail" reply fills the header views in mHandler.
     */
    private void getDetails() {
        Map<String, Object> map = new HashMap<>();
        map.put("obj", "user");
        map.put("act", "newcardetail");
        map.put("id", id);
        com.jalnelia.sdk.JSONObject jsonObject = new com.jalnelia.sdk.JSONObject(map);
        APIConnection.send(jsonObject);
    }


    @Override
    protected void initDatas() {
        super.initDatas();
        // The car id comes from the launching intent and is null if the "id" extra is absent; it
        // is reused by every later request and picker launch.
        id = getIntent().getStringExtra("id");
        getDetails();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("预定");
        // The easy-buy row stays hidden until buyModeEvent receives a non-empty bank name.
        ivCheck.setSelected(false);
        layoutEasyBuy.setVisibility(View.GONE);
    }


    @OnClick({R.id.layout_select_address, R.id.iv_add_num, R.id.iv_reduce_num, R.id.layout_insurance, R.id.iv_check, R.id.btn_pay})
    public void onViewClicked(View view) {
        // The quantity is re-read from tvNum on every click, so tvNum must always hold an integer
        // text; the branches change num and it is written back after the switch.
        int num = Integer.parseInt(tvNum.getText().toString());
        Intent intent = null;
        switch (view.getId()) {
            case R.id.btn_pay:
                pay();
                break;
            case R.id.iv_add_num:
                num = num + 1;
                // The displayed total is 1000 per unit, the same rate pay() uses for the deposit;
                // for example num 3 shows "￥3000". No upper limit is checked.
                tvMoney.setText("￥" + (1000 * num));
                break;
            case R.id.layout_select_address:
                // The picker intents only get built here; the shared "id" extra is added and the
                // screen is started after the switch.
                intent = new Intent(getApplicationContext(), BuyModeActivity.class);
                intent.putExtra("posBankName", posBankName);
                intent.putExtra("posBuyWay", posBuyWay);
                break;
            case R.id.layout_insurance:

                intent = new Intent(getApplicationContext(), SelectInsuranceActivity.class);
                intent.putExtra("pos", posBaoXian);
                break;
            case R.id.iv_check:
                // The image is swapped according to the old state first, and then the state is
                // flipped, so the icon and isSelected() stay in step.
                if (ivCheck.isSelected()) {
                    ivCheck.setImageResource(R.mipmap.un_select_source);
                } else {
                    ivCheck.setImageResource(R.mipmap.select_source);
                }
                ivCheck.setSelected(!ivCheck.isSelected());
                break;
            case R.id.iv_reduce_num:
                // Quantity never drops below 1: at 1 a toast is shown, num stays 1 and the total
                // is rewritten as "￥1000".
                if (num > 1) {
                    num = num - 1;
                } else {
                    ToastUtil.showShortToast(getApplicationContext(), "最小选择为1");
                }
                tvMoney.setText("￥" + (1000 * num));
                break;
            default:
                break;
        }

        // Runs for every branch; the branches that leave num unchanged write back the same value.
        tvNum.setText("" + num);

        if (intent != null) {
            intent.putExtra("id", id);
            startActivity(intent);
        }
    }

    /**
     * Submits the order as "findcarrequest"; the reply's id becomes orderId and opens the payment
     * choice.
     */
    private void pay() {
        String name = etName.getText().toString();
        String phone = etPhone.getText().toString();
        String buynumber = tvNum.getText().toString();
        // easybuy follows ivCheck's selected state, which buyModeEvent resets to unselected on
        // every mode choice.
        String easybuy = "是";
        if (ivCheck.isSelected()) {
            easybuy = "否";
        }
        Map<String, Object> map = new HashMap<>();
        map.put("obj", "user");
        map.put("act", "findcarrequest");
        map.put("name", name);
        map.put("phone", phone);
        map.put("buyway", buyway);
        map.put("bankname", bankname);
        map.put("baoxian", baoxian);
        map.put("easybuy", easybuy);
        map.put("buynumber", buynumber);
        map.put("type", "normal");
        // The deposit is built as a string: quantity 2 gives 2 * 1000 + ".00" = "2000.00".
        map.put("earnest", Integer.parseInt(buynumber) * 1000 + ".00");
        map.put("id", id);
        com.jalnelia.sdk.JSONObject jsonObject = new com.jalnelia.sdk.JSONObject(map);
        APIConnection.send(jsonObject);
    }

    /**
     * Receives every APIConnection reply while registered. Only message 102 with a JSONObject
     * payload is handled, and the first matching obj/act branch wins.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Replies that arrive while the screen is closing are dropped, so views of a finishing
            // activity are not touched.
            if (isFinishing()) {
                return;
            }

            if (msg.what == 102) {
                if (msg.obj != null) {
                    com.jalnelia.sdk.JSONObject jo = (com.jalnelia.sdk.JSONObject) msg.obj;
                    Log.e(TAG, jo.toString());
                    String json = jo.toString();
                    //判断类型
                    if (jo.s("obj").equals("user") && jo.s("act").equals("newcardetail")) {
                        PayInfoDetailsBean bean = baseGson.fromJson(json, PayInfoDetailsBean.class);
                        tvCompanyName.setText(bean.getShopname());
                        tvDealline.setText(bean.getDeadline());
                        tvPrice.setText("￥" + bean.getSupplyprice() + "万");
                        tvName.setText(bean.getCarname());
                        tvType.setText(bean.getCarsource());
                        String fid = "";
                        // Only the first image id is used; with no ids, fid stays empty and Glide
                        // is given MyApplication.imagePah alone.
                        if (bean.getFid() != null && bean.getFid().size() > 0) {
                            fid = bean.getFid().get(0);
                        }
                        Glide.with(getApplicationContext())
                                .load(MyApplication.imagePah + fid)
                                .into(ivPhoto);
                    } else if (jo.s("obj").equals("user") && jo.s("act").equals("alipayinfo") && TextUtils.isEmpty(jo.optString("ustr"))) {
                        String data = jo.optString("data");
                        aliPay(data);

                    } else if (jo.s("obj").equals("user") && jo.s("act").equals("wepayinfo") && TextUtils.isEmpty(jo.optString("ustr"))) {
                        WxPayBean bean = baseGson.fromJson(json, WxPayBean.class);
                        toWXPay(bean);
                    } else if (jo.s("obj").equals("user") && jo.s("act").equals("findcarrequest") && TextUtils.isEmpty(jo.optString("ustr"))) {
                        PulishCarBean bean = baseGson.fromJson(json, PulishCarBean.class);
                        // orderId is stored before the popup opens, because every later navigation
                        // and the cancel dialog read it.
                        orderId = bean.getId();
                        selectPay(bean);
                    } else if (jo.s("obj").equals("user") && (jo.s("act").equals("alipayinfo") || jo.s("act").equals("wepayinfo") || jo.s("act").equals("findcarrequest"))) {
                        ToastUtil.showShortToast(getApplicationContext(), jo.optString("ustr"));
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registrations in onCreate, so later replies and events are not delivered to
        // a destroyed activity.
        APIConnection.removeHandler(mHandler);
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    @Subscribe
    public void insuranceEvent(InsuranceEvent event) {
        InsuranceListBean.InfoBean infoBean = event.getInfoBean();
        baoxian = infoBean.get_id();
        posBaoXian = event.getPos();
        tvInsuranceType.setText(infoBean.getName());
    }

    @Subscribe
    public void buyModeEvent(BuyModeEvent event) {
        buyway = event.getName();
        bankname = event.getBankname();
        tvBuyType.setText(event.getName() + "(" + bankname + ")");
        posBankName = event.getBankNamePos();
        posBuyWay = event.getNamePos();

        if (TextUtils.isEmpty(bankname)) {
            tvBuyType.setText(event.getName());
            layoutEasyBuy.setVisibility(View.GONE);
            ivCheck.setSelected(false);
            ivCheck.setImageResource(R.mipmap.un_select_source);
        } else {
            layoutEasyBuy.setVisibility(View.VISIBLE);
            ivCheck.setSelected(false);
            ivCheck.setImageResource(R.mipmap.un_select_source);
        }
    }

    private void toWXPay(WxPayBean bean) {
        // The API object is created without an app id and then registered with the appid from the
        // server reply.
        iwxapi = WXAPIFactory.createWXAPI(this, null);
        iwxapi.registerApp(bean.getAppid());
        Runnable payRunnable = new Runnable() {//这里注意要放在子线程
            @Override
            public void run() {
                // Every field is copied from the server's wepayinfo reply except packageValue,
                // which is fixed, and the timestamp, which is turned into a string.
                PayReq request = new PayReq();
                request.appId = bean.getAppid();
                request.partnerId = bean.getPartnerid();
                request.prepayId = bean.getPrepayid();
                request.packageValue = "Sign=WXPay";
                request.nonceStr = bean.getNoncestr();
                request.timeStamp = "" + bean.getTimestamp();
                request.sign = bean.getSign();
                iwxapi.sendReq(request);//发起请求，调起微信前去支付
            }
        };
        // The result of this request does not return here; success comes back later as a
        // WxPayEvent.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Subscribe
    public void wxPaySuccessEvent(WxPayEvent wxPaySuccessEvent) {
        Intent intent = new Intent(getApplicationContext(), OrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        startActivity(intent);
        finish();
    }


    /**
     * Starts Alipay with the "data" string from the alipayinfo reply. payV2 runs on a worker
     * thread, and its result map is posted to mHandlerPay as SDK_PAY_FLAG so it is handled on the
     * handler's thread.
     */
    private void aliPay(final String payInfo) {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                alipay = new PayTask(NewBuyCarActivity.this);
                Map<String, String> result = alipay.payV2(payInfo, true);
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

    @SuppressLint("HandlerLeak")
    private Handler mHandlerPay = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            Intent intent = new Intent(getApplicationContext(), OrderDetailActivity.class);
            intent.putExtra("orderId", orderId);
            startActivity(intent);
            finish();

            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }

    };


    //支付选择
    private void selectPay(PulishCarBean bean) {
        isAliPay = true;
        final View view = LayoutInflater.from(this).inflate(R.layout.pop_select_pay_way, null, false);
        popWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(view)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, (int) (294 * getResources().getDisplayMetrics().density))
                .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                .setAnimationStyle(R.style.anim_menu_bottombar)
                .create()
                .showAsDropDown(layoutRoot);
        Button btn_ok = view.findViewById(R.id.btn_ok);
        ImageView iv_wx_pay = view.findViewById(R.id.iv_wx_pay);

        LinearLayout layout_wx_pay = view.findViewById(R.id.layout_wx_pay);
        LinearLayout layout_ali_pay = view.findViewById(R.id.layout_ali_pay);
        TextView tv_money = view.findViewById(R.id.tv_money);

        ImageView iv_ali_pay = view.findViewById(R.id.iv_alipay);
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

        // setOnClickListener keeps only the last listener, so the confirm button runs the listener
        // set further below.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dissmiss();
            }
        });
        // The close icon does not dismiss the popup directly; it asks for confirmation through
        // cancelOrder.
        view.findViewById(R.id.iv_miss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder(popWindow);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dissmiss();
                // Dismisses the popup and requests payment info for the last method the user
                // tapped, Alipay by default.
                if (isAliPay) {
                    aliPayRequest(bean);
                } else {
                    wxPayRequest(bean);
                }
            }
        });
        // The amount shown is the deposit from the server's order reply, not the locally computed
        // total.
        tv_money.setText("¥" + bean.getEarnest());
    }

    /**
     * The reply "alipayinfo" carries "data", which mHandler passes to aliPay; this request differs
     * from wxPayRequest only in "act".
     */
    private void aliPayRequest(PulishCarBean bean) {
        Map<String, Object> map = new HashMap<>();
        map.put("obj", "user");
        map.put("act", "alipayinfo");
        map.put("money", bean.getEarnest());
        map.put("body", bean.getBody());
        map.put("subject", bean.getSubject());
        map.put("id", bean.getId());
        map.put("type", bean.getType());
        com.jalnelia.sdk.JSONObject jsonObject = new com.jalnelia.sdk.JSONObject(map);
        APIConnection.send(jsonObject);
    }

    /**
     * The reply "wepayinfo" is parsed into a WxPayBean and passed to toWXPay.
     */
    private void wxPayRequest(PulishCarBean bean) {
        Map<String, Object> map = new HashMap<>();
        map.put("obj", "user");
        map.put("act", "wepayinfo");
        map.put("money", bean.getEarnest());
        map.put("body", bean.getBody());
        map.put("subject", bean.getSubject());
        map.put("id", bean.getId());
        map.put("type", bean.getType());
        com.jalnelia.sdk.JSONObject jsonObject = new com.jalnelia.sdk.JSONObject(map);
        APIConnection.send(jsonObject);
    }


    /**
     * The left button only closes the dialog and leaves the payment popup open. The right button
     * closes both and opens the order details for orderId.
     */
    private void cancelOrder(CustomPopWindow customPopWindow) {

        final CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setLeftText("取消");
        commonDialog.setRightText("确定");
        commonDialog.setLeftBtnVisiable(true);
        commonDialog.setClickItemListen(new CommonDialog.OnClickItemListener() {
            @Override
            public void leftClick() {
                //取消，关闭dialog
                commonDialog.dismiss();
            }

            @Override
            public void rightClick() {


                // 用户取消，跳转到订单详情
                if (customPopWindow != null)
                    customPopWindow.dissmiss();
                commonDialog.dismiss();

                // Unlike the payment paths, this does not finish the activity, so this screen
                // remains in the back stack.
                Intent intent = new Intent(getApplicationContext(), OrderDetailActivity.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
            }
        });
        commonDialog.show();
    }

}
