/*
 * Shows what is being paid for and runs the payment through PayManager with a chosen method.
 * onCreate reads the action and type extras: action 0 is a car order, action 1 a search order, and
 * type 0 takes a ready OrderReturnInfo while type 1 builds one from an OrderInfo or SearchCarBean.
 * initView fills the matching layout and puts money, body, subject, id and type into params;
 * pressing order passes them to doAuth. The alipayinfo and wepayinfo replies are handed to doPay,
 * and a successful check reply shows a dialog that, on confirm or after five seconds, opens the
 * garage or the find-car record screen.
 */
package com.jalnelia.template.car;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.car.bean.OrderInfo;
import com.jalnelia.template.car.bean.OrderReturnInfo;
import com.jalnelia.template.index.bean.CarDetail;
import com.jalnelia.template.index.bean.SearchCarBean;
import com.jalnelia.template.mine.MyFindCarRecordActivity;
import com.jalnelia.template.pay.PayManager;
import com.jalnelia.template.view.NormalDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.jalrivia.car.R;

/**
 * 支付界面
 */
public class PayActivity extends BaseActivity{

    /**
     * layout1 shows car-order details (action 0) and layout2 shows search-order details (action
     * 1); only one of them is visible.
     */
    private LinearLayout  layout1, layout2;
    private NormalDialog normalDialog;
    private TextView text1,text2,text3,text4,text5,text6,text7,text8,text9,text10,text2_1,text2_2,text2_3,text2_4;
    /**
     * Created in onCreate before initView. It sends the auth request with params and starts the
     * chosen payment method with the signed data from the replies.
     */
    PayManager mPayManager;
    /**
     * Source of the money, body, subject, id and type values written into params, whichever extras
     * path filled it.
     */
    OrderReturnInfo mOrderReturnInfo;
    CarDetail carDetail;
    /**
     * Shown only in the car-order text; it is not added to the payment params.
     */
    int buynumber;
    SearchCarBean mSearchCarBean;
    /**
     * Used when order is pressed without a method having been picked first.
     */
    PayManager.Pay mPay = PayManager.Pay.WECHATPAY;
    ImageView imageView;
    int type=0;
    String signParams;
    int action = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // action chooses the kind of order and layout, and type chooses whether the order data
        // arrives ready-made (0) or has to be built from another bean (1).
        action = getIntent().getIntExtra("action",0);
        type = getIntent().getIntExtra("type",0);
        if(action == 0){
            if(type == 0){
                carDetail = (CarDetail) getIntent().getSerializableExtra("detail");
                mOrderReturnInfo = (OrderReturnInfo) getIntent().getSerializableExtra("OrderReturnInfo");
                buynumber = getIntent().getIntExtra("buynumber",0);
            }else if(type == 1){
                OrderInfo orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
                // buynumber must be a decimal integer string, since parseInt throws on anything
                // else, including an empty string.
                buynumber = Integer.parseInt(orderInfo.getBuynumber());
                carDetail = new CarDetail(orderInfo);
                // This is the path MySaleCarList.onPay takes: the OrderInfo supplies both the car
                // details shown and the id, type, earnest, subject and body paid for.
                mOrderReturnInfo = new OrderReturnInfo(orderInfo.getId(),orderInfo.getType(),orderInfo.getEarnest(),orderInfo.getSubject(),orderInfo.getBody());
            }

        }else if(action == 1){
            if(type == 0){
                mSearchCarBean = (SearchCarBean) getIntent().getSerializableExtra("searchInfo");
                mOrderReturnInfo = (OrderReturnInfo) getIntent().getSerializableExtra("OrderReturnInfo");
            }else if(type == 1){
                mSearchCarBean = (SearchCarBean) getIntent().getSerializableExtra("searchInfo");
                // For search orders built here, the order type is the fixed string "searchcar"
                // instead of a value taken from the bean.
                mOrderReturnInfo = new OrderReturnInfo(mSearchCarBean.getId(),"searchcar",mSearchCarBean.getEarnest(),mSearchCarBean.getSubject(),mSearchCarBean.getBody());
            }
        }


        // Built before initView, so it is ready before any click can reach doAuth.
        mPayManager = new PayManager(this);
        initView();

    }

    private void initView() {
        initView("支付方式", R.layout.pay_main_layout);


        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout2 = (LinearLayout) findViewById(R.id.layout2);
        findViewById(R.id.pay1).setOnClickListener(this);
        findViewById(R.id.pay2).setOnClickListener(this);
        findViewById(R.id.pay3).setOnClickListener(this);
        findViewById(R.id.order).setOnClickListener(this);


        /**
         * 显示相应的布局
         */
        if(action == 0){
            // The car-order path needs carDetail and mOrderReturnInfo, so both must have been set
            // by one of the action 0 branches.
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.GONE);
            imageView = (ImageView) findViewById(R.id.car_image);
            text1 = (TextView) findViewById(R.id.text1);
            text2 = (TextView) findViewById(R.id.text2);
            text3 = (TextView) findViewById(R.id.text3);
            text4 = (TextView) findViewById(R.id.text4);
            text5 = (TextView) findViewById(R.id.text5);
            text6 = (TextView) findViewById(R.id.text6);
            text7 = (TextView) findViewById(R.id.text7);
            text8 = (TextView) findViewById(R.id.text8);
            text9  = (TextView) findViewById(R.id.text9);
            text10 = (TextView) findViewById(R.id.text10);
            text1.setText(carDetail.getName());
            text2.setText(carDetail.getCarsource());
            text3.setText(carDetail.getDeadline());
            text4.setText(carDetail.getColor());
            text5.setText(carDetail.getPrice()+"万");
            text6.setText(carDetail.getShopname());
            text7.setText("销量：" + carDetail.getSale());
            text8.setText(carDetail.getDate());
            // The earnest is both displayed here and sent as money below, so what the user sees
            // matches the amount requested.
            text9.setText(mOrderReturnInfo.getEarnest());
            text10.setText("数量：" + buynumber+"辆");
        }else if(action == 1){
            layout2.setVisibility(View.VISIBLE);
            layout1.setVisibility(View.GONE);
            text2_1 = (TextView) findViewById(R.id.text2_1);
            text2_2 = (TextView) findViewById(R.id.text2_2);
            text2_3 = (TextView) findViewById(R.id.text2_3);
            text2_4 = (TextView) findViewById(R.id.text2_4);
            text2_1.setText(mSearchCarBean.getName());
            text2_2.setText(mSearchCarBean.getCarsource());
            text2_3.setText(mSearchCarBean.getColor());
            text2_4.setText(mSearchCarBean.getRegion());

        }

        // These five entries are set once, here, and reused by every order press; they are not
        // cleared between attempts.
        params.put("money",mOrderReturnInfo.getEarnest());
        params.put("body",mOrderReturnInfo.getBody());
        params.put("subject",mOrderReturnInfo.getSubject());
        params.put("id",mOrderReturnInfo.getId());
        params.put("type",mOrderReturnInfo.getType());

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.pay1 : //微信
                // Picking a method only stores it; nothing is sent until order is pressed.
                mPay = PayManager.Pay.WECHATPAY;
                break;

            case R.id.pay2: //支付宝
                mPay = PayManager.Pay.ALIPAY;
                break;

            case R.id.pay3:
                mPay = PayManager.Pay.ALIPAY;
                break;

            case R.id.order : //支付
                // Starts payment with the fixed params and the current method; the reply arrives
                // as alipayinfo or wepayinfo in handleMessages.
                mPayManager.doAuth(params,mPay);
                break;

            case R.id.diaglog_confirm :
                //跳转后的处理

                if (handler.hasMessages(1003)) {
                    // The pending five-second message is removed so a confirm followed by the
                    // timer cannot open the next screen twice.
                    handler.removeMessages(1003);
                }

                if(normalDialog != null){
                    normalDialog.dismiss();
                }
                Intent intent = new Intent();
                // The next screen follows the order kind: the garage for car orders, the find-car
                // record for search orders.
                if(action == 0){
                    intent.setClass(this,MyGarageActivity.class);
                }else if(action == 1){
                    intent.setClass(this,MyFindCarRecordActivity.class);
                }
                startActivity(intent);

                break;

        }
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        if(msg.what == 102){
            JSONObject jo = (JSONObject) msg.obj;

            if(jo.optString("obj").equals("user")){

                if(jo.optString("act").equals("alipayinfo")){
                    if(TextUtils.isEmpty(jo.optString("error"))){
                        signParams = jo.optString("data");
                        // The data string from the reply is passed on unchanged as the signed
                        // parameters for the Alipay call.
                        mPayManager.doPay(signParams ,mPay);
                    }else{
                        Toast.makeText(this,jo.optString("error"),Toast.LENGTH_SHORT).show();
                    }
                }else if(jo.optString("act").equals("checkalipayInfo")){
                    // A non-empty info counts as success. Otherwise memo, then error, is shown if
                    // the key is present, even when its value is empty.
                    if(!TextUtils.isEmpty(jo.optString("info"))){

                        Toast.makeText(this,jo.optString("info"),Toast.LENGTH_SHORT).show();
                        if(action == 0){
                            normalDialog = new NormalDialog(this,this,"恭喜支付成功","等待商家发车");
                        }else {
                            normalDialog = new NormalDialog(this,this,"恭喜支付成功!");
                        }
                        normalDialog.show();
                        // Schedules message 1003, so the dialog closes and the next screen opens
                        // after 5000 ms unless confirm runs first.
                        handler.sendEmptyMessageDelayed(1003,5000);
                    }else if(jo.has("memo")){
                        Toast.makeText(this,jo.optString("memo"),Toast.LENGTH_SHORT).show();
                    }else if(jo.has("error")){
                        Toast.makeText(this,jo.optString("error"),Toast.LENGTH_SHORT).show();
                    }
                }else if(jo.optString("act").equals("wepayinfo")){
                    if(TextUtils.isEmpty(jo.optString("error"))){
                        // Each field of the WeChat pay request is copied from the key of the same
                        // meaning in the reply before doPay sends it.
                        PayReq req = new PayReq();
                        req.partnerId = jo.optString("partnerid");
                        req.prepayId = jo.optString("prepayid");
                        req.nonceStr = jo.optString("noncestr");
                        req.timeStamp = jo.optString("timestamp");
                        req.packageValue = jo.optString("package");
                        req.sign = jo.optString("sign");
                        req.extData			= "app data"; // optional
                        mPayManager.doPay(req,mPay);
                    }else{
                        Toast.makeText(this,jo.optString("error"),Toast.LENGTH_SHORT).show();
                    }
                }else if(jo.optString("act").equals("checkwepayInfo")){
                    String status = jo.optString("status");
                    // Only the status "待发货" counts as paid; any other status, including an empty
                    // one, is shown as a toast.
                    if("待发货".equals(status)){
                        if(action == 0){
                            normalDialog = new NormalDialog(this,this,"恭喜支付成功","等待商家发车");
                        }else {
                            normalDialog = new NormalDialog(this,this,"恭喜支付成功!");
                        }
                        normalDialog.show();
                        handler.sendEmptyMessageDelayed(1003,5000);
                    }else{
                        Toast.makeText(this,status,Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }else if(msg.what == 1003){
            // The timer path does the same as the confirm button: close the dialog if any, then
            // open the screen that matches action.
            if(normalDialog != null){
                normalDialog.dismiss();
            }
            Intent intent = new Intent();
            if(action == 0){
                intent.setClass(this,MyGarageActivity.class);
            }else if(action == 1){
                intent.setClass(this,MyFindCarRecordActivity.class);
            }
            startActivity(intent);

        }
    }
}
