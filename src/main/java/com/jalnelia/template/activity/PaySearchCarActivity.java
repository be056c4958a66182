/*
 * Lets the user pay the earnest amount of a car search with Alipay or WeChat Pay. The PaybasicBean
 * arrives as the parcelable extra "bean", and its earnest is shown. Confirming sends a
 * "user/alipayinfo" or "user/wepayinfo" request built from that bean. mHandler routes the reply:
 * the Alipay order string goes to PayTask on a worker thread, and its result returns through
 * mHandlerPay. A WeChat reply is parsed into a WxPayBean and sent as a PayReq. Only Alipay status
 * "9000" shows a success toast and closes the screen.
 */
package com.jalnelia.template.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.base.WxPayBean;
import com.jalnelia.template.bean.SearchCarBean;
import com.jalnelia.template.bean.SearchDetailsBean;
import com.jalnelia.template.pay.alipay.PayResult;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalrivia.car.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择支付方式页面
 */

public class PaySearchCarActivity extends Activity {

    @BindView(R.id.iv_miss)
    ImageView ivMiss;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.layout_ali_pay)
    LinearLayout layoutAliPay;
    @BindView(R.id.iv_alipay)
    ImageView ivAlipay;
    @BindView(R.id.layout_wx_pay)
    LinearLayout layoutWxPay;
    @BindView(R.id.iv_wx_pay)
    ImageView ivWxPay;
    @BindView(R.id.btn_ok)
    Button btnOk;
    @BindView(R.id.layout_root)
    LinearLayout layoutRoot;
    private SearchDetailsBean.InfoBean infoBean;

    private String appid = "";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android rejects the
        // feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_pay_way);
        APIConnection.registerHandler(mHandler);
        // The bean is read before binding and used right away for the amount and later for both
        // payment requests.
        bean = getIntent().getParcelableExtra("bean");
        ButterKnife.bind(this);
        // The earnest value is shown with a "¥" prefix.
        tvMoney.setText("¥" + bean.getEarnest());
    }

    @OnClick({R.id.layout_ali_pay, R.id.layout_wx_pay, R.id.btn_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_ali_pay:
                // isAliPay starts true, so Alipay is used if the user confirms without picking;
                // each option shows only its own check mark.
                isAliPay = true;
                ivWxPay.setVisibility(View.INVISIBLE);
                ivAlipay.setVisibility(View.VISIBLE);
                break;
            case R.id.layout_wx_pay:
                isAliPay = false;
                ivWxPay.setVisibility(View.VISIBLE);
                ivAlipay.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_ok:
                if (isAliPay) {
                    aliPayRequest(bean);
                } else {
                    wxPayRequest(bean);
                }
                break;
            default:
                break;
        }
    }

    private IWXAPI iwxapi;

    /**
     * Creates the WeChat API without an app id, then registers the id from the reply before
     * sending. The PayReq is built and sent on a new thread. "Sign=WXPay" is the fixed package
     * value WeChat's SDK expects for app payments, and the timestamp is turned into a string.
     */
    private void toWXPay(final WxPayBean bean) {
        iwxapi = WXAPIFactory.createWXAPI(this, null);
        iwxapi.registerApp(bean.getAppid());
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayReq request = new PayReq();
                request.appId = bean.getAppid();
                request.partnerId = bean.getPartnerid();
                request.prepayId = bean.getPrepayid();
                request.packageValue = "Sign=WXPay";
                request.nonceStr = bean.getNoncestr();
                request.timeStamp = bean.getTimestamp() + "";
                request.sign = bean.getSign();
                iwxapi.sendReq(request);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The parcelable extra from onCreate; the request methods take it as a parameter that shadows
     * this field.
     */
    private SearchCarBean.DataBean.PaybasicBean bean;

    /**
     * Same fields as wxPayRequest except act. The reply arrives in mHandler, which calls aliPay
     * with the returned order string.
     */
    private void aliPayRequest(SearchCarBean.DataBean.PaybasicBean bean) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "alipayinfo");
        params.put("money", bean.getEarnest());
        params.put("body", bean.getBody());
        params.put("subject", bean.getSubject());
        params.put("id", bean.getId());
        params.put("type", bean.getType());
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }

    /**
     * The reply arrives in mHandler, where it is parsed whole into a WxPayBean for toWXPay.
     */
    private void wxPayRequest(SearchCarBean.DataBean.PaybasicBean bean) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj", "user");
        params.put("act", "wepayinfo");
        params.put("money", bean.getEarnest());
        params.put("body", bean.getBody());
        params.put("subject", bean.getSubject());
        params.put("id", bean.getId());
        params.put("type", bean.getType());
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }

    private boolean isAliPay = true;
    /**
     * Message tag for the Alipay result posted by aliPay's worker thread.
     */
    private static final int SDK_PAY_FLAG = 1;
    private Gson baseGson = new Gson();
    @SuppressLint("HandlerLeak")
    private Handler mHandlerPay = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by payV2. Any status other than "9000" shows
                    // nothing and leaves the screen open.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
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
     * Routes replies by act. A non-empty "ustr" on a payment reply is shown as a toast; on a
     * detail reply it is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                JSONObject jo = ((JSONObject) msg.obj);
                String json = jo.toString();
                // A detail reply only updates infoBean when "ustr" is empty.
                if (jo.s("obj").equals("user") && jo.s("act").equals("quicksrhdetail")) {
                    if (TextUtils.isEmpty(jo.optString("ustr"))) {
                        SearchDetailsBean bean = baseGson.fromJson(json, SearchDetailsBean.class);
                        infoBean = bean.getInfo();
                    }
                } else if (jo.s("obj").equals("user") && jo.s("act").equals("alipayinfo")) {
                    if (TextUtils.isEmpty(jo.optString("ustr"))) {
                        // The "data" field is passed unchanged to PayTask as the order string.
                        String data = jo.optString("data");
                        aliPay(data);
                    } else {
                        Toast.makeText(getApplicationContext(), jo.optString("ustr"), Toast.LENGTH_SHORT).show();
                    }
                } else if (jo.s("obj").equals("user") && jo.s("act").equals("wepayinfo")) {
                    if (TextUtils.isEmpty(jo.optString("ustr"))) {
                        // The whole reply is parsed into a WxPayBean, so its fields are taken from
                        // the reply's top level.
                        WxPayBean bean = baseGson.fromJson(json, WxPayBean.class);
                        toWXPay(bean);
                    } else {
                        Toast.makeText(getApplicationContext(), jo.optString("ustr"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * PayTask.payV2 blocks until the user finishes in Alipay, so it runs on a worker thread. The
     * true argument asks Alipay to show its loading view. The result map returns to the main
     * thread through mHandlerPay as SDK_PAY_FLAG.
     */
    private void aliPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PaySearchCarActivity.this);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandlerPay.sendMessage(msg);

            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only mHandler is removed; a pending Alipay result can still reach mHandlerPay after
        // this.
        APIConnection.removeHandler(mHandler);
    }

    /**
     * The close icon finishes the screen without paying.
     */
    @OnClick(R.id.iv_miss)
    public void onViewClicked() {
        finish();
    }
}
