/*
 * Shows one order's details and lets the user cancel it, confirm pickup, view the uploaded photos,
 * or pay the deposit with Alipay or WeChat Pay. Every server call goes through APIConnection.send
 * with an obj/act/id map. Replies come back to mHandler, which is registered in onCreate and
 * removed in onDestroy, and which branches on the echoed act field to fill views or start a
 * payment. The detail reply sets the state the click handlers rely on: text17's label, the images
 * list, carid and mOrderReturnInfo. A payment ends either through the Alipay result message to
 * mHandler or a WxPaySuccessEvent on EventBus; both post a paySuccess MessageEvent and close the
 * screen.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.WxPayBean;
import com.jalnelia.template.base.WxPaySuccessEvent;
import com.jalnelia.template.car.bean.OrderReturnInfo;
import com.jalnelia.template.event.MessageEvent;
import com.jalnelia.template.pay.alipay.PayResult;
import com.jalnelia.template.view.CommonDialog;
import com.example.zhouwei.library.CustomPopWindow;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalrivia.car.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Opened with an "orderId" string extra. That id is sent with the detail, cancel and pickup
 * requests, and the bound views are filled from the findmycardetail reply.
 */
public class OrderDetailActivity extends BaseActivity {
    /**
     * Read from the intent in onCreate before initViews sends the first request; a missing extra
     * leaves it null.
     */
    String orderId;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.text1)
    TextView text1;
    @BindView(R.id.text2)
    TextView text2;
    @BindView(R.id.text3)
    TextView text3;
    @BindView(R.id.text4)
    TextView text4;
    @BindView(R.id.text5)
    TextView text5;
    @BindView(R.id.text6)
    TextView text6;
    @BindView(R.id.image)
    ImageView carImage;
    @BindView(R.id.text7)
    TextView text7;
    @BindView(R.id.text8)
    TextView text8;
    @BindView(R.id.text9)
    TextView text9;
    @BindView(R.id.text10)
    TextView text10;

    @BindView(R.id.text11)
    TextView text11;
    @BindView(R.id.text12)
    TextView text12;
    @BindView(R.id.text13)
    TextView text13;
    @BindView(R.id.text14)
    TextView text14;
    @BindView(R.id.shop_name)
    TextView shopNameText;
    /**
     * Cancel card. It is made visible when the reply's cancel flag parses as true, and a tap sends
     * findcancel.
     */
    @BindView(R.id.text15)
    CardView text15;
    /**
     * Action card whose meaning depends on the label in text17, which is set from the pay, lookpic
     * and ack flags of the detail reply.
     */
    @BindView(R.id.text16)
    CardView text16;
    @BindView(R.id.status)
    TextView orderStatus;
    @BindView(R.id.status_icon)
    ImageView orderStatus_icon;
    @BindView(R.id.layout_root)
    LinearLayout layoutRoot;
    @BindView(R.id.text17)
    TextView text17;
    @BindView(R.id.des)
    TextView orderDes;
    @BindView(R.id.pay_layout)
    LinearLayout payLayout;
    /**
     * Full photo URLs, each built as MyApplication.imagePah plus one lookpictures entry, and
     * passed to WatchPhotoActivity.
     */
    ArrayList<String> images=new ArrayList<>();
    CommonDialog mCommonDialog;
    /**
     * Raw paybasic object of the latest detail reply; it is null when the reply has none.
     */
    private JSONObject payBasic;
    /**
     * Built only when the reply has a paybasic object. selectPay reads its earnest, so paying
     * needs this set.
     */
    OrderReturnInfo mOrderReturnInfo;
    private String carid;
    private IWXAPI iwxapi;
    private CustomPopWindow popWindow;
    /**
     * Channel chosen in the payment popup: true for Alipay, false for WeChat. selectPay resets it
     * to Alipay each time it opens.
     */
    private boolean isAliPay = true;
    private PayTask alipay;
    /**
     * Message code for the Alipay result posted from the payment thread, kept apart from 102
     * server replies and the 0x1004 close request.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Runs on the main thread and handles three message kinds: 102 with a JSONObject server reply,
     * SDK_PAY_FLAG with the Alipay result map, and 0x1004 to close the screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies or pay results that arrive after finish() has started are dropped, so the
            // views of a closing screen are not touched.
            if (isFinishing()) {
                return;
            }
            if (msg.what == 102) {
                if (msg.obj != null) {
                    JSONObject jo = (JSONObject) msg.obj;
                    String json = jo.toString();
                    Log.e(TAG, jo.toString());
                    // obj and act echo the request's fields, so together they tell which request
                    // this reply answers.
                    if (jo.s("obj").equals("user") && jo.s("act").equals("findmycardetail")) {
                        JSONObject info = jo.optJSONObject("info");
                        // A reply without an info object is shown as its ustr text, and no view
                        // changes.
                        if (info == null) {
                            Toast.makeText(getApplicationContext(), jo.optString("ustr"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Only codes 01 to 05 change the color, icon and description. Any other
                        // code still updates the status text but leaves the rest as it was.
                        String code=info.optString("code");
                        orderStatus.setText(info.optString("status"));
                        if (code.equals("02")) {
                            orderStatus.setTextColor(context.getResources().getColor(R.color.tab_select));
                            orderDes.setText("等待商家完成购车手续");
                            orderStatus_icon.setImageResource(R.mipmap.waiting_goods);
                        } else if(code.equals("01")) {
                            orderStatus.setTextColor(context.getResources().getColor(R.color.status2));
                            orderDes.setText("等待支付订金");
                            orderStatus_icon.setImageResource(R.mipmap.wait_pay);
                        }else if(code.equals("05")) {
                            orderStatus.setTextColor(context.getResources().getColor(R.color.gray_text_color));
                            orderStatus_icon.setImageResource(R.mipmap.shunt_pay_close);
                            orderDes.setVisibility(View.GONE);
                        }else if(code.equals("04")) {
                            orderStatus.setTextColor(context.getResources().getColor(R.color.status1));
                            orderStatus_icon.setImageResource(R.mipmap.shunting_success);
                            orderDes.setVisibility(View.GONE);
                        }else if(code.equals("03")) {
                            orderStatus.setTextColor(context.getResources().getColor(R.color.status2));
                            orderStatus_icon.setImageResource(R.mipmap.waiting_goods);
                            orderDes.setText("等待用户提车");
                        }

                        // The pay, lookpic and ack checks all write text17 in this order, so the
                        // last true flag wins. With pay and ack both true, the label ends as the
                        // pickup text, and a tap confirms pickup instead of paying.
                        if (Boolean.parseBoolean(info.optString("pay"))) {
                            text16.setVisibility(View.VISIBLE);
                            text17.setText("支付");
                        }
                        if (Boolean.parseBoolean(info.optString("cancel"))) {
                            text15.setVisibility(View.VISIBLE);
                        }
                        if (Boolean.parseBoolean(info.optString("lookpic"))) {
                            text16.setVisibility(View.VISIBLE);
                            text17.setText("查看晒图");
                            JSONArray pics = info.optJSONArray("lookpictures");
                            // Each detail reply appends to images rather than replacing it.
                            if (pics != null && pics.length() > 0) {
                                for (int i = 0; i < pics.length(); i++) {
                                    images.add(MyApplication.imagePah + pics.optString(i));
                                }
                            }
                        }
                        if (Boolean.parseBoolean(info.optString("ack"))) {
                            text16.setVisibility(View.VISIBLE);
                            text17.setText("确认提车");
                        }
                        text1.setText(info.optString("name"));
                        text2.setText(info.optString("phone"));
                        text3.setText(info.optString("buyway"));
                        text4.setText(info.optString("baoxian"));
                        text5.setText(info.optString("easybuy"));
                        text6.setText(info.optString("orderid"));
                        // The car picture URL is the same image prefix plus pictureid, loaded
                        // asynchronously by Glide.
                        Glide.with(context).load(MyApplication.imagePah + info.optString("pictureid")).into(carImage);
                        text7.setText(info.optString("carname"));
                        text8.setText(info.optString("carsource"));
                        text9.setText(info.optString("deadline"));
                        // price gets the 万 unit suffix while earnest below does not, so a price of
                        // 12.5 shows as ￥12.5万.
                        text10.setText("￥" + info.optString("price") + "万");
                        text11.setText("￥" + info.optString("earnest"));
                        text12.setText(info.optString("ordertime"));
                        shopNameText.setText(info.optString("shopname"));
                        // The pay time and pay way section is shown only when payed parses as
                        // true, and hidden otherwise.
                        if (Boolean.parseBoolean(info.optString("payed"))) {
                            payLayout.setVisibility(View.VISIBLE);
                            text13.setText(info.optString("paytime"));
                            text14.setText(info.optString("payway"));
                        } else {
                            payLayout.setVisibility(View.GONE);
                        }

                        // payBasic and carid are overwritten by each reply, but mOrderReturnInfo
                        // keeps its previous value when a later reply has no paybasic.
                        payBasic = info.optJSONObject("paybasic");
                        carid = info.optString("carid");
                        if (payBasic != null) {
                            mOrderReturnInfo = new OrderReturnInfo();
                            mOrderReturnInfo.setId(payBasic.optString("id"));
                            mOrderReturnInfo.setType(payBasic.optString("type"));
                            mOrderReturnInfo.setBody(payBasic.optString("body"));
                            mOrderReturnInfo.setEarnest(payBasic.optString("earnest"));
                            mOrderReturnInfo.setSubject(payBasic.optString("subject"));

                        }

                    } else if (jo.s("obj").equals("user") && (jo.s("act").equals("findackreceive") || jo.s("act").equals("findcancel"))) {
                        // A non-empty info string marks success. The dialog shows it, and a 0x1004
                        // message one second later closes the screen; otherwise ustr holds the
                        // error text.
                        if (!Util.isEmpty(jo.optString("info"))) {
                            mCommonDialog = new CommonDialog(context, jo.optString("info"), true);
                            mCommonDialog.show();
                            mHandler.sendEmptyMessageDelayed(0x1004, 1000L);
                        } else {
                            mCommonDialog = new CommonDialog(context, jo.optString("ustr"), false);
                            mCommonDialog.show();
                        }
                    } else if (jo.s("obj").equals("user") && jo.s("act").equals("alipayinfo") && TextUtils.isEmpty(jo.optString("ustr"))) {
                        // An empty ustr marks a usable reply, and its data string is passed
                        // unchanged to payV2.
                        String data=jo.optString("data");
                        aliPay(data);
                    } else if (jo.s("obj").equals("user") && jo.s("act").equals("wepayinfo") && TextUtils.isEmpty(jo.optString("ustr"))) {
                        // The whole reply is parsed into WxPayBean by Gson, so the WeChat fields
                        // are read from the top level of the reply.
                        WxPayBean bean = baseGson.fromJson(json, WxPayBean.class);
                        toWXPay(bean);
                    } else if (jo.s("obj").equals("user") && (jo.s("act").equals("alipayinfo") || jo.s("act").equals("wepayinfo"))) {
                        // Reached only when ustr is non-empty, because the empty cases matched in
                        // the branches above.
                        Toast.makeText(getApplicationContext(), jo.optString("ustr"), Toast.LENGTH_SHORT).show();
                    }
                }

            } else if (msg.what == SDK_PAY_FLAG) {
                // msg.obj is the Map returned by payV2 in aliPay.
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();
                // Only the success status acts. Any other status leaves the screen open and shows
                // nothing.
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // paySuccess listeners are told first. The Toast uses the application context,
                    // so it still shows after finish.
                    EventBus.getDefault().post(new MessageEvent("paySuccess"));
                    finish();
                    Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 0x1004) {
                // Rechecked so that a screen already closing by another path does not call finish
                // again.
                if (isFinishing()) {
                    return;
                }
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        orderId=getIntent().getStringExtra("orderId");
        // Binding must come before initViews, which touches the bound views.
        ButterKnife.bind(this);
        // Registered before initViews sends the detail request, so the reply has a handler to
        // reach.
        APIConnection.registerHandler(mHandler);
        initViews();
        initDatas();
        // Needed for wxPaySuccessEvent to receive WeChat success events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @OnClick({R.id.car_layout, R.id.text15, R.id.text16, R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.car_layout:
                Intent intent1 = new Intent(this, NewCarDetailsActivity.class);
                // carid comes from the latest detail reply and is null before any reply arrives.
                intent1.putExtra("id", carid);
                startActivity(intent1);
                break;
            case R.id.text15:
                cancelOrder();
                break;
            case R.id.text16:
                // The action is chosen by comparing text17's current label with the three labels
                // set in mHandler; any other label does nothing.
                if (text17.getText().equals("支付")) {

                // Passes the payment data from the detail reply to the channel chooser.
                selectPay(mOrderReturnInfo);
            } else if (text17.getText().equals("确认提车")) {
                    takeCar();
                } else if (text17.getText().equals("查看晒图")) {
                    Intent intent = new Intent(this, WatchPhotoActivity.class);
                    intent.putStringArrayListExtra("images", images);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 调用微信
     *
     */
    private void toWXPay(final WxPayBean bean) {

        // The WeChat API is created and registered with the appid from each reply, before the
        // request is sent.
        iwxapi = WXAPIFactory.createWXAPI(OrderDetailActivity.this, null); //初始化微信api
        iwxapi.registerApp(bean.getAppid()); //注册appid
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq();
                request.appId = bean.getAppid();
                request.partnerId = bean.getPartnerid();
                request.prepayId= bean.getPrepayid();
                // The package value is fixed, and the timestamp is turned into a string by
                // concatenation.
                request.packageValue = "Sign=WXPay";
                request.nonceStr= bean.getNoncestr();
                request.timeStamp= bean.getTimestamp()+"";
                request.sign= bean.getSign();
                iwxapi.sendReq(request);
            }
        };
        // sendReq runs on a new thread rather than on the main thread.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
     /**
     * 微信支付成功
     *
     * @param wxPaySuccessEvent
     */
    @Subscribe
    public void wxPaySuccessEvent(WxPaySuccessEvent wxPaySuccessEvent) {
        // Mirrors the Alipay success branch in mHandler: notify paySuccess listeners, show a
        // toast, and close.
        EventBus.getDefault().post(new MessageEvent("paySuccess"));
        Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void initViews() {
        super.initViews();
        ivRight.setVisibility(View.INVISIBLE);
        tvTitle.setText("订单详情");
        getOrderDetail();
    }
    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map goes
     * back to the main thread through mHandler as SDK_PAY_FLAG.
     */
    private void aliPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                alipay = new PayTask(OrderDetailActivity.this);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The findcancel reply is handled in mHandler, which shows a dialog and on success closes the
     * screen after one second.
     */
    private void cancelOrder() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj", "user");
        params.put("act", "findcancel");
        params.put("id", orderId);
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);

    }
    /**
     * Shares the findcancel reply handling in mHandler, under act findackreceive.
     */
    private void takeCar() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj", "user");
        params.put("act", "findackreceive");
        params.put("id", orderId);
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }

    /**
     * The reply arrives in mHandler as findmycardetail and fills every view on this screen.
     */
    private void getOrderDetail() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj", "user");
        params.put("act", "findmycardetail");
        params.put("id", orderId);
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the handler stops later replies from reaching this destroyed screen; EventBus
        // is unregistered to match onCreate.
        APIConnection.removeHandler(mHandler);
        EventBus.getDefault().unregister(this);
    }
    /**
     * Shows a bottom popup for choosing Alipay or WeChat. Only the OK button sends a payment
     * request.
     */
    private void selectPay(final OrderReturnInfo bean) {
        isAliPay = true;
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_select_pay_way, null, false);
        // The height is 294 dp converted to pixels; for example, a density of 3.0 gives 882 px.
        // The popup is anchored below layoutRoot and dims the background.
        popWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(popView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, (int) (294 * getResources().getDisplayMetrics().density))
                .enableBackgroundDark(true)
                .setAnimationStyle(R.style.anim_menu_bottombar)
                .create()
                .showAsDropDown(layoutRoot);
        final Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
        final ImageView iv_wx_pay = (ImageView) popView.findViewById(R.id.iv_wx_pay);
        LinearLayout layout_wx_pay = (LinearLayout) popView.findViewById(R.id.layout_wx_pay);
        LinearLayout layout_ali_pay = (LinearLayout) popView.findViewById(R.id.layout_ali_pay);
        final TextView tv_money = (TextView) popView.findViewById(R.id.tv_money);
        final ImageView iv_ali_pay = (ImageView) popView.findViewById(R.id.iv_alipay);
        // The two rows toggle which check icon is visible and set isAliPay to match.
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
                popWindow.dissmiss();
            }
        });
        popView.findViewById(R.id.iv_miss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dissmiss();
            }
        });
        // OK dismisses the popup and requests payment data for the chosen channel. The reply
        // returns to mHandler as alipayinfo or wepayinfo.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dissmiss();
                if (isAliPay) {
                    aliPayRequest(bean);
                } else {
                    wxPayRequest(bean);
                }
            }
        });
        // The displayed amount is the raw earnest string, while the requests send it formatted by
        // nf.
        tv_money.setText("¥"+ bean.getEarnest());

    }
    /**
     * money is the earnest parsed and formatted by nf. An empty or non-numeric earnest makes
     * parseDouble throw NumberFormatException before anything is sent.
     */
    private void aliPayRequest(OrderReturnInfo bean) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj", "user");
        params.put("act", "alipayinfo");
        params.put("money", nf.format(Double.parseDouble(bean.getEarnest())));
        params.put("body", bean.getBody());
        params.put("subject", bean.getSubject());
        params.put("id", bean.getId());
        params.put("type", bean.getType());
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);

    }

    /**
     * Same fields as aliPayRequest, but act wepayinfo leads mHandler to the WeChat branch.
     */
    private void wxPayRequest(OrderReturnInfo bean) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj", "user");
        params.put("act", "wepayinfo");
        params.put("money", nf.format(Double.parseDouble(bean.getEarnest())));
        params.put("body", bean.getBody());
        params.put("subject", bean.getSubject());
        params.put("id", bean.getId());
        params.put("type", bean.getType());
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }
    /**
     * Keeps at most two decimals, rounds half-even, drops trailing zeros and uses the default
     * locale's separator. For example, 100.0 gives "100", 3.456 gives "3.46" and 12.5 gives
     * "12.5".
     */
    NumberFormat nf = new DecimalFormat("##.##");

}
