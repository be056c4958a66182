/*
 * Fetches one order by the id passed in the intent, shows its fields and a progress view that
 * depends on its status, and lets the user take the one action that status allows. Requests go out
 * through APIConnection, and replies come back to mHandler as message 102, keyed by their obj and
 * act fields; a non-empty ustr marks an error. Successful cancel, delivery and proof-upload
 * replies post an update_order event, which onMessageEvent turns into a new dorderread request, so
 * the screen redraws from the server's current status. The down-payment proof takes a longer path:
 * image picker, Luban compression, an HTTP upload that returns a file id, then a dorderone request
 * carrying that id.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.event.MessageEvent;
import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.view.CommonDialog;
import com.jalnelia.template.view.TakeCarDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.jalrivia.car.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/*
* 圆梦计划用户端的订单信息
* */
public class DreamOrderDetailActivity extends BaseActivity{
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Visible until the first successful order read, when it is hidden and content is shown; if
     * the read fails, the screen stays on this layout.
     */
    @BindView(R.id.loading_layout)
    RelativeLayout loading_layout;
    @BindView(R.id.content)
    ScrollView content;

    @BindView(R.id.status)
    TextView orderStatus;
    @BindView(R.id.status_icon)//订单的状态icon
            ImageView orderStatus_icon;
    @BindView(R.id.des)//订单描述
            TextView orderDes;

    @BindView(R.id.text1)
    TextView text1;
    @BindView(R.id.text2)
    TextView text2;
    @BindView(R.id.text3)
    TextView text3;
    @BindView(R.id.text6)
    TextView text6;
    @BindView(R.id.text7)
    TextView text7;
    @BindView(R.id.text8)
    TextView text8;
    @BindView(R.id.text9)
    TextView text9;
    @BindView(R.id.text10)
    TextView text10;
    @BindView(R.id.text11)
    TextView text11;//供车价格
    @BindView(R.id.text12)
    TextView text12;//车辆售价
    @BindView(R.id.text13)
    TextView text13;//定金
    @BindView(R.id.text14)
    TextView text14;//尾款/汽车金融
    @BindView(R.id.text15)
    TextView text15;//金融服务费
    @BindView(R.id.text16)
    TextView text16;//保费
    @BindView(R.id.time1)//支付定金的时间
            TextView time1;
    @BindView(R.id.time2)//支付首付的时间
            TextView time2;
    @BindView(R.id.time3)//支付尾款的时间
            TextView time3;
    @BindView(R.id.time4)//交付车辆的时间
            TextView time4;
    @BindView(R.id.image1)
    ImageView image1;
    @BindView(R.id.image2)
    ImageView image2;

//车牌号和车架号的展示
    @BindView(R.id.text17)
    TextView text17;//车牌号
    @BindView(R.id.text18)
    TextView text18;//车架号
    /**
     * A new dialog is created for each cancel or delivery reply, showing either the server's info
     * text or its ustr error.
     */
    CommonDialog mCommonDialog;

    /**
     * The line and layout views form a step indicator: showOrderDetail reveals layouts one step at
     * a time as the status advances and makes the line of the current step invisible.
     */
    @BindView(R.id.line1)
    View line1;
    @BindView(R.id.layout11)
    RelativeLayout layout11;

    @BindView(R.id.line2)
    View line2;
    @BindView(R.id.line2_1)
    View line2_1;
    @BindView(R.id.layout22)
    RelativeLayout layout22;

    @BindView(R.id.line3)
    View line3;
    @BindView(R.id.line3_1)
    View line3_1;
    @BindView(R.id.layout33)
    RelativeLayout layout33;

    @BindView(R.id.line4)
    View line4;
    @BindView(R.id.line4_1)
    View line4_1;
    @BindView(R.id.layout55)
    RelativeLayout layout55;

    /**
     * text19 is the action button, and its label is chosen from the status; text20 is the card
     * around it, which is hidden once the order is completed or cancelled.
     */
    @BindView(R.id.text19)
    TextView text19;
    @BindView(R.id.text20)
    CardView text20;



    //处理获取到的订单详情信息
    String lastStatus;
    /**
     * orderId comes from the "orderId" intent extra and goes with every request; lastStatus holds
     * the status from the latest read and decides what a tap on text19 does.
     */
    String orderId;

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Message 102 carries a server reply as a JSONObject, and the obj and act fields name
            // the request it answers.
            if(msg.what == 102){
                if(msg.obj != null) {
                    JSONObject jo = (JSONObject)msg.obj;
                    Log.e(TAG,jo.toString());
                    if(jo.s("obj").equals("user") && jo.s("act").equals("dorderread")){
                        //获取订单详情没有错误
                        if (TextUtils.isEmpty(jo.optString("ustr"))){
                            JSONObject info = jo.optJSONObject("info");
                            showOrderDetail(info);
                            loading_layout.setVisibility(View.GONE);
                            content.setVisibility(View.VISIBLE);
                        }else {
                            // On error the loading layout and hidden content are left as they are,
                            // so only the toast reports the failure.
                            ToastUtil.showShortToast(context, jo.optString("ustr"));
                        }
                    }else if((jo.s("obj").equals("user") && jo.s("act").equals("dordercancel")) || (jo.s("obj").equals("user") && jo.s("act").equals("dorderthird"))){
                        if(Util.isEmpty(jo.optString("ustr"))){
                            //操作没有错误
                            mCommonDialog = new CommonDialog(context, jo.optString("info"), true);
                            mCommonDialog.show();
                            // Message 4100 is handled below by posting update_order, which this
                            // activity's own subscriber turns into a fresh order read 1000 ms
                            // after the dialog appears.
                            mHandler.sendEmptyMessageDelayed(4100,1000);

                        }else{
                            mCommonDialog = new CommonDialog(context, jo.optString("ustr"), false);
                            mCommonDialog.show();
                        }
                    }else if(jo.s("obj").equals("user") && jo.s("act").equals("dorderone")) {
                        if (Util.isEmpty(jo.optString("ustr"))) {
                            //订单首付凭证上传成功
                            EventBus.getDefault().post(new MessageEvent("update_order"));
                            Intent intent = new Intent(context, ResultActivity.class);
                            intent.putExtra("title", "上传首付凭证");
                            startActivity(intent);
                        } else {
                            ToastUtil.showShortToast(context, jo.optString("ustr"));
                        }
                    }
                }
            }else if(msg.what == 4100){
                EventBus.getDefault().post(new MessageEvent("update_order"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dream_order_detail);

        // orderId must be read before initViews, because initViews sends the first dorderread
        // request with it.
        orderId = getIntent().getStringExtra("orderId");
        ButterKnife.bind(this);
        // Registered before initViews sends the first request, so mHandler is in place for its
        // reply; onDestroy removes it.
        APIConnection.registerHandler(mHandler);
        initViews();
        initDatas();

        EventBus.getDefault().register(this);//注册eventbus接收消息
    }

    @Override
    protected void initViews() {
        super.initViews();
        ivRight.setVisibility(View.INVISIBLE);
        tvTitle.setText("订单详情");

        // The first order read is sent from here; its reply swaps loading_layout for content.
        getOrderDetail();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if(event != null) {
            Log.d("sdk-api","DreamOrderDetailActivity:"+event.getEventType());
            // Any update_order post, including the one from this activity's own handler, leads to
            // a full re-read, and showOrderDetail then overwrites the views.
            if (event.getEventType().equals("update_order")) {
                getOrderDetail();//订单详情信息更新
            }
        }
    }

    //获取订单详情
    private void getOrderDetail() {
        // params is a shared field rather than a local map like the other requests use, so it is
        // cleared first to drop keys left from an earlier request.
        params.clear();
        params.put("obj","user");
        params.put("act","dorderread");
        params.put("id",orderId);
        APIConnection.send(params);
    }

    //显示订单信息
    private void showOrderDetail(JSONObject info) {
        text1.setText(info.optString("corname"));//姓名
        text2.setText(info.optString("corphone"));//联系方式
        text3.setText(info.optString("cardid"));//身份证
        text6.setText(info.optString("_id"));//订单编号
        text7.setText(info.optString("carbrand"));//车型
        text8.setText(info.optString("carsource"));
        // An empty deadline hides text9 instead of showing an empty row.
        if (TextUtils.isEmpty(info.optString("deadline"))){
            text9.setVisibility(View.GONE);
        }else {
            text9.setVisibility(View.VISIBLE);
            text9.setText(info.optString("deadline"));//提车期限
        }
        text10.setText(info.optString("color"));//颜色
        // Prices get unit suffixes: supplyprice and price in 万, earnest in 元; for example, a price
        // of 12.5 is shown as "￥12.5 万".
        text11.setText("￥" + info.optString("supplyprice") + " 万");//供车价格
        text12.setText("￥" + info.optString("price") + " 万");//车辆售价
        text13.setText("￥" + info.optString("earnest") + " 元");//定金

        //判断类型 set相应的时间
        JSONArray history = info.optJSONArray("history");
        if (history != null) {
            if (history.length() > 0) {
                // Each history entry fills the time view that matches its type. Unknown types are
                // skipped, and a later entry of the same type overwrites an earlier one.
                for (int i = 0; i < history.length(); i++) {
                    JSONObject item = history.optJSONObject(i);
                    if (item.optString("type").equals("支付定金")) {
                        time1.setText(item.optString("time"));
                    } else if (item.optString("type").equals("支付首付")) {
                        time2.setText(item.optString("time"));
                    } else if (item.optString("type").equals("支付尾款")) {
                        time3.setText(item.optString("time"));
                    } else if (item.optString("type").equals("交付车辆")) {
                        time4.setText(item.optString("time"));
                    }
                }
            }
        }


        text16.setText("保费：" + info.optString("insurance"));//保费
        // Only these two subtypes are handled. 尾款全款 hides the finance service fee row, while 汽车金融
        // labels money as car finance and fills in the fee text; any other subtype leaves text14
        // and text15 as they were.
        if (info.optString("subtype").equals("尾款全款")){
            text14.setText("尾款：" + info.optString("money") + "万"); //尾款/汽车金融
            text15.setVisibility(View.GONE);//隐藏金融服务费

        }else if (info.optString("subtype").equals("汽车金融")){
            text14.setText("汽车金融：" + info.optString("money") + "万"); //尾款/汽车金融
            text15.setText("金融服务费：" + info.optString("service")); //金融服务费
        }

        text17.setText("车牌号："+info.optString("carx"));//车牌号
        text18.setText("车架号："+info.optString("cary"));//车架号


        // Both proof images load from MyApplication.imagePah joined with a stored file id; oneid
        // is the id that uploadEvidence sends after an upload.
        MyApplication.getInstance().getImageLoader().displayImage(MyApplication.imagePah + info.optString("earnestid"), image1);//定金凭证
        MyApplication.getInstance().getImageLoader().displayImage(MyApplication.imagePah + info.optString("oneid"), image2);//首付凭证


        //处理订单的状态
        lastStatus = info.optString("status");
        orderStatus.setText(info.optString("status"));
        Log.d("sdk-api",lastStatus);
        // Each status reveals the progress layouts up to its own step: 待付首付 shows layout11, 待付尾款
        // adds layout22, 待交车 adds layout33 and 已完成 adds layout55. These branches only reveal
        // views, and a status matching no branch leaves the views from the last render.
        if (lastStatus.equals("订单审核")){
            text20.setVisibility(View.VISIBLE);
            text19.setText("取消订单");
            orderStatus.setTextColor(context.getResources().getColor(R.color.tab_select));
            orderDes.setText("等待平台确认订单");
            text19.setBackgroundColor(context.getResources().getColor(R.color.color_BABABA));
            orderStatus_icon.setImageResource(R.mipmap.waiting_goods);

        }else if (lastStatus.equals("待付首付")){
            text20.setVisibility(View.VISIBLE);
            layout11.setVisibility(View.VISIBLE);
            line1.setVisibility(View.INVISIBLE);
            text19.setText("上传首付凭证");
            orderStatus.setTextColor(context.getResources().getColor(R.color.status2));
            orderDes.setText("等待上传首付凭证");
            orderStatus_icon.setImageResource(R.mipmap.wait_pay);
            text19.setBackgroundColor(context.getResources().getColor(R.color.tab_select));

        }else if (lastStatus.equals("待付尾款")){
            text20.setVisibility(View.VISIBLE);
            layout11.setVisibility(View.VISIBLE);
            layout22.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            line2_1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.INVISIBLE);

            text19.setText("填写尾款信息");
            orderStatus.setTextColor(context.getResources().getColor(R.color.status2));
            orderDes.setText("等待填写尾款信息");
            text19.setBackgroundColor(context.getResources().getColor(R.color.tab_select));
            orderStatus_icon.setImageResource(R.mipmap.wait_pay);

        }else if (lastStatus.equals("待交车")){
            text20.setVisibility(View.VISIBLE);
            layout11.setVisibility(View.VISIBLE);
            layout22.setVisibility(View.VISIBLE);
            layout33.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
            line3_1.setVisibility(View.VISIBLE);
            line3.setVisibility(View.INVISIBLE);

            text19.setText("交  车");
            text19.setBackgroundColor(context.getResources().getColor(R.color.tab_select));
            orderStatus.setTextColor(context.getResources().getColor(R.color.status2));
            orderDes.setText("等待上传交车信息");
            orderStatus_icon.setImageResource(R.mipmap.waiting_goods);

        }else if (lastStatus.equals("已完成")){
            text20.setVisibility(View.GONE);
            layout11.setVisibility(View.VISIBLE);
            layout22.setVisibility(View.VISIBLE);
            layout33.setVisibility(View.VISIBLE);
            layout55.setVisibility(View.VISIBLE);
            line3.setVisibility(View.VISIBLE);
            line4_1.setVisibility(View.VISIBLE);
            line4.setVisibility(View.INVISIBLE);

            orderStatus.setTextColor(context.getResources().getColor(R.color.status1));
            orderDes.setVisibility(View.GONE);
            orderStatus_icon.setImageResource(R.mipmap.shunting_success);
            orderStatus.setText("订单已完成");

        }else if (lastStatus.equals("已取消")){
            orderStatus.setTextColor(context.getResources().getColor(R.color.gray_text_color));
            orderStatus_icon.setImageResource(R.mipmap.shunt_pay_close);
            orderDes.setVisibility(View.GONE);
            orderStatus.setText("订单已取消");
            text20.setVisibility(View.GONE);
        }


    }

    @OnClick({R.id.iv_back, R.id.text19})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // The action depends on lastStatus; 已完成 and 已取消 have no branch here, and their card is
            // hidden anyway.
            case R.id.text19:
                if (lastStatus.equals("订单审核")){
                    //取消订单
                    cancelOrder(orderId);

                }else if (lastStatus.equals("待付首付")){
                    //上传首付凭证
                    Intent intent1 = new Intent(context, ImageGridActivity.class);//上传凭证
                    // The picker's result comes back to onActivityResult under this request code.
                    startActivityForResult(intent1, HAND_IN_FRONT_OF_ID_CARD);

                }else if (lastStatus.equals("待付尾款")){
                    //填写尾款信息
                    Intent intent = new Intent(context, PayBalanceActivity.class);//填写尾款
                    intent.putExtra("orderId",orderId);
                    startActivity(intent);

                }else if (lastStatus.equals("待交车")){
                    //上传交车信息

                    //编辑好车架号码和车牌号
                    if (takeCarDialog != null){
                        takeCarDialog.dismiss();
                    }
                    takeCarDialog = new TakeCarDialog(context, new TakeCarDialog.OnOperateListen() {
                        @Override
                        public void onClick(String input1, String input2) {
                            takeCarDialog.dismiss();
                            // input1 is sent as carx and input2 as cary, the values shown
                            // afterwards as the plate number and the frame number.
                            takeCar(input1,input2);
                        }
                    });
                    takeCarDialog.show();
                }
                break;
        }
    }

    //交车
    private void takeCar(String input1, String input2) {
        // Uses its own map, so the shared params field is left untouched; the reply reaches
        // mHandler with act dorderthird.
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj","user");
        params.put("act","dorderthird");
        params.put("id",orderId);
        params.put("carx",input1);
        params.put("cary",input2);
        APIConnection.send(new JSONObject(params));
    }

    /**
     * Holds the open delivery dialog so that a later tap can dismiss it and the listener can close
     * it before sending.
     */
    TakeCarDialog takeCarDialog;
    //取消订单操作
    private void cancelOrder(String orderId) {
        // The reply comes back with act dordercancel and follows the same dialog-and-refresh path
        // as delivery.
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj","user");
        params.put("act","dordercancel");
        params.put("id",orderId);
        APIConnection.send(new JSONObject(params));
    }




    /**
     * As a compile-time constant it serves both as the picker request code and as a case label in
     * upImage's upload callback.
     */
    private final int HAND_IN_FRONT_OF_ID_CARD = 0x113;

    //上传凭证操作
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1004: 图片选择器返回选中图片的结果码
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            // Only the first selected image is uploaded, and its local path goes to upImage along
            // with this code as the status tag.
            if (data != null && requestCode == HAND_IN_FRONT_OF_ID_CARD) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                upImage((images.get(0)).path, HAND_IN_FRONT_OF_ID_CARD);
            }
        }
    }
    //上传图片到服务器
    public void upImage(String filepath, final int status) {
        // Luban leaves files under 100 KB uncompressed. On compression failure nothing is
        // uploaded and the user is shown a message.
        Luban.with(this)
                .load(filepath)                         //传入要压缩的图片
                .ignoreBy(100)                                  //忽略不压缩图片的大小
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onSuccess(final File file) {
                        //压缩成功接口
                        HttpUtils http = new HttpUtils();
                        // The compressed file is posted as the multipart field local_file along
                        // with proj, to the upload_to URL taken from APIConnection.server_info.
                        RequestParams req = new RequestParams();
                        req.addBodyParameter("local_file", file);
                        req.addBodyParameter("proj", APIConnection.server_info.optString("proj"));

                        http.send(HttpRequest.HttpMethod.POST,
                                APIConnection.server_info.optString("upload_to"),
                                req,
                                new RequestCallBack<Object>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                                        // The upload reply must be JSON holding an fid. An empty
                                        // fid ends the flow with no message; otherwise status
                                        // decides what the fid is attached to, here the
                                        // down-payment proof.
                                        JSONObject jb = new JSONObject(responseInfo.result.toString());
                                        String fid = jb.optString("fid");
                                        if (!jb.s("fid").equals("")) {
                                            switch (status) {
                                                case HAND_IN_FRONT_OF_ID_CARD://上传了首付凭证
                                                    uploadEvidence(orderId,fid);
                                                    break;
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        // A failed upload is only logged and shown as a toast, and
                                        // no order request is sent.
                                        Log.i("Test", s);
                                        ToastUtil.showShortToast(context, "网络错误，选择图片失败");
                                    }
                                });
                    }
                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showShortToast(context, "图片压缩失败，请重新选择图片");
                    }
                }).launch();
    }
    //上传了首付凭证
    private void uploadEvidence(String orderId, String fid) {
        // On a successful dorderone reply, mHandler posts update_order and opens ResultActivity;
        // on error it shows ustr as a toast.
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj","user");
        params.put("act","dorderone");
        params.put("id",orderId);
        params.put("oneid",fid);
        APIConnection.send(new JSONObject(params));

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate, the API handler and the EventBus subscriber.
        APIConnection.removeHandler(mHandler);

        EventBus.getDefault().unregister(this);
    }

}
