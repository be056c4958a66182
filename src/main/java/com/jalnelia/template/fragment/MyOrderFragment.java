/*
 * Shows the user's orders for one category in a list that pages ten at a time, and lets the user
 * confirm pickup, view photos, cancel an order or pay for it with Alipay or WeChat. Each action
 * sends an obj/act map through APIConnection.send, and the reply comes back later in
 * handleMessages as message 102, where it is routed by act. Cancel, pickup and pay replies are
 * handled only while the matching awaiting flag is set. A handled pickup or cancel reply, or a
 * successful Alipay payment, posts an EventBus event, and onMessageEvent then refreshes the list.
 * onRefresh uses the adapter built in initData, so it relies on onCreateView having run.
 */
package com.jalnelia.template.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.Util;
import com.jalnelia.template.activity.OrderDetailActivity;
import com.jalnelia.template.activity.WatchPhotoActivity;
import com.jalnelia.template.adapter.MyOrderAdapter;
import com.jalnelia.template.base.BaseFragment;
import com.jalnelia.template.base.OrderBean;
import com.jalnelia.template.base.WxPayBean;
import com.jalnelia.template.car.bean.OrderReturnInfo;
import com.jalnelia.template.event.MessageEvent;
import com.jalnelia.template.pay.alipay.PayResult;
import com.jalnelia.template.view.CommonDialog;
import com.example.zhouwei.library.CustomPopWindow;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalrivia.car.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own refresh, load-more and item-action listener, so the adapter's buttons
 * call onHandleEvent with a label and the order item.
 */
public class MyOrderFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener, MyOrderAdapter.OnOrderOperate {
    /**
     * Page index sent as page_num. onRefresh resets it to 0 before the request, and setData sets
     * it again when each reply arrives.
     */
    private int page_num = 0;
    LinearLayout layoutRoot;
    private View emptyView;
    /**
     * Records the kind of the latest request, not of the reply, and setData uses it to choose
     * between replacing the list and appending to it.
     */
    protected boolean isRefresh = true;
    /**
     * Order category sent with every list request and compared with the reply's content, so
     * several tabs sharing one reply stream each keep only their own list. onAttach overwrites the
     * default from the arguments.
     */
    private String content = "全部";
    private Gson baseGson = new Gson();
    private MyOrderAdapter adapter;
    RecyclerView recycler;
    SwipeRefreshLayout refresh;
    /**
     * Reused for every photo view and cleared first, so paths from an earlier order do not carry
     * over.
     */
    ArrayList<String> images = new ArrayList<>();
    private CustomPopWindow popWindow;
    private IWXAPI iwxapi;
    private String appid = "";
    private PayTask alipay;
    /**
     * Payment method picked in the popup. selectPay resets it to true each time it opens.
     */
    private boolean isAliPay = true;
    /**
     * Formats amounts with at most two decimals and no trailing zeros, for example 12.50 becomes
     * "12.5" and 100.0 becomes "100".
     */
    NumberFormat nf = new DecimalFormat("##.##");
    CommonDialog mCommonDialog;
    /**
     * Set just before a cancel or pickup request is sent, and cleared by the first matching reply,
     * so only the instance that asked reacts, and only once.
     */
    private boolean awaitingOrderReply = false;
    /**
     * Same pattern as awaitingOrderReply, but for the alipayinfo and wepayinfo replies.
     */
    private boolean awaitingPayReply = false;

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public MyOrderFragment() {
    }

    /**
     * Stores content directly but sets no arguments, while onAttach reads the arguments. Only
     * newInstance supplies them.
     */
    @SuppressLint("ValidFragment")
    public MyOrderFragment(String content) {
        this.content = content;
    }

    /**
     * Puts content in the arguments Bundle so it survives recreation. onAttach reads it back.
     */
    public static MyOrderFragment newInstance(String content) {
        MyOrderFragment f = new MyOrderFragment();

        Bundle args = new Bundle();
        args.putString("content", content);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        content = getArguments().getString("content");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }


    @Override
    public void fistUserLoad() {
        onRefresh();
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // Message 102 carries a reply JSONObject. Messages 4100 and SDK_PAY_FLAG are ones this
        // fragment sends to its own handler.
        if (msg.what == 102) {
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e("sdk-main", jo.toString());
                String json = jo.toString();

                if (jo.s("obj").equals("user") && jo.s("act").equals("findmycarlist")) {
                    jo.optJSONArray("data");
                    // Gson maps the whole reply onto OrderBean. A reply for another category is
                    // dropped by the content check below.
                    OrderBean mOrderBean = baseGson.fromJson(json, OrderBean.class);
                    if (mOrderBean.getContent().equals(content)) {
                        setData(isRefresh, mOrderBean.getData());
                    }

                } else if (awaitingOrderReply && jo.s("obj").equals("user") && (jo.s("act").equals("findackreceive")||jo.s("act").equals("findcancel"))) {
                    // Pickup and cancel share this handling. A non-empty info shows a dialog and
                    // schedules a refresh, otherwise the ustr text is shown.
                    awaitingOrderReply = false;
                    if (!Util.isEmpty(jo.optString("info"))) {
                        mCommonDialog = new CommonDialog(getActivity(), jo.optString("info"), true);
                        mCommonDialog.show();
                        // After 1000 ms, message 4100 posts an "update" event. Every subscribed
                        // instance receives it, so all category tabs refresh.
                        handler.sendEmptyMessageDelayed(4100, 1000);
                    }else {
                        mCommonDialog = new CommonDialog(getActivity(), jo.optString("ustr"), false);
                        mCommonDialog.show();
                    }

                } else if (awaitingPayReply && jo.s("obj").equals("user") && jo.s("act").equals("alipayinfo")) {
                    awaitingPayReply = false;
                    // An empty ustr counts as success, and data then holds the order string passed
                    // to the Alipay SDK. If ustr is non-empty, nothing happens.
                    if (TextUtils.isEmpty(jo.optString("ustr"))) {
                        String data = jo.optString("data");
                        aliPay(data);
                    }

                } else if (awaitingPayReply && jo.s("obj").equals("user") && jo.s("act").equals("wepayinfo")) {
                    awaitingPayReply = false;
                    if (TextUtils.isEmpty(jo.optString("ustr"))) {
                        // The whole reply is mapped onto WxPayBean, and its fields fill the PayReq
                        // in toWXPay.
                        WxPayBean bean = baseGson.fromJson(json, WxPayBean.class);
                        toWXPay(bean);
                    }
                }
            }
        } else if (msg.what == 4100) {
            //提醒取车更新数据
            EventBus.getDefault().post(new MessageEvent("update"));
        } else if (msg.what == SDK_PAY_FLAG) {
            // msg.obj is the Map that payV2 returned in aliPay's worker thread.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            /**
             * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
             */
            String resultInfo = payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                EventBus.getDefault().post(new MessageEvent("paySuccess"));
                Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void toWXPay(final WxPayBean bean) {
        iwxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID"); //初始化微信api
        iwxapi.registerApp(bean.getAppid()); //注册appid
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq(); //创建支付请求对象
                request.appId = bean.getAppid();
                request.partnerId = bean.getPartnerid();
                request.prepayId = bean.getPrepayid();
                // Fixed package value for the WeChat app payment request. The other fields come
                // from the server reply unchanged.
                request.packageValue = "Sign=WXPay";
                request.nonceStr = bean.getNoncestr();
                // PayReq.timeStamp is a String, so the bean's value is converted by concatenation.
                request.timeStamp = bean.getTimestamp() + "";
                request.sign = bean.getSign();
                iwxapi.sendReq(request);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void aliPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                alipay = new PayTask(getActivity());
                // payV2 blocks until the Alipay flow ends. Its result is handed to the main thread
                // through handler as an SDK_PAY_FLAG message.
                Map<String, String> result = alipay.payV2(payInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Shares the handler's what values with 102 and 4100, so it must stay distinct from both.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * 获取订单列表
     */
    private void getOrderList() {
        Log.d("sdk-api", "getOrderList");
        HashMap<String, Object> params = new HashMap<String, Object>();  //存放json参数
        params.put("obj", "user");      //obj指定操作对象
        params.put("act", "findmycarlist");      //act指定操作
        params.put("content", content);      //订单分类
        // Sent as a string: 0 right after onRefresh, and 1 after a refresh reply has been handled.
        params.put("page_num", "" + page_num);      //页码
        params.put("page_size", "10");      //每页条数
        JSONObject jo = new JSONObject(params);    //把json参数类型实例化

        // No result is returned here. The reply arrives later in handleMessages with act
        // findmycarlist and the category's content.
        APIConnection.send(jo);    //发送json参数
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain the recycler, refresh and layout_root ids that initViews looks
        // up.
        View view = inflater.inflate(R.layout.fragment_my_oem_list, container, false);
        initViews(view);
        initData();
        // EventBus rejects a second registration of the same subscriber, and the view can be
        // recreated while the fragment lives. Unregistration happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event != null) {
            if (event.getEventType().equals("paySuccess")) {
                onRefresh();
            } else if (event.getEventType().equals("update")) {
                onRefresh();
            }
        }
    }


    private void initViews(View view) {
        // Inflated without a parent. setData installs it as the adapter's empty view after each
        // refresh.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.no_order_view, null);
        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        layoutRoot = (LinearLayout) view.findViewById(R.id.layout_root);
    }

    private void initData() {
        // Passing the fragment as the OnOrderOperate callback routes item buttons to
        // onHandleEvent.
        adapter = new MyOrderAdapter(R.layout.item_my_order_layout, new ArrayList<OrderBean.OrderInfo>(), MyOrderFragment.this);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.main_gray).sizeResId(R.dimen.dp_13)
                .build());
        // Runs before the listeners are attached, so this first request goes out as a refresh with
        // load-more disabled.
        onRefresh();
        refresh.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                OrderBean.OrderInfo orderInfo = (OrderBean.OrderInfo) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // Only the order id is passed to the detail screen.
                intent.putExtra("orderId", orderInfo.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onLoadMoreRequested() {
        // Sends the current page_num unchanged. setData advances it only when the reply comes
        // back.
        isRefresh = false;
        getOrderList();
    }

    @Override
    public void onRefresh() {
        // Load-more stays off while the refresh is pending, so scrolling cannot send an
        // overlapping page request. setData's loadMoreEnd or loadMoreComplete settles it.
        adapter.setEnableLoadMore(false);
        page_num = 0;
        isRefresh = true;
        getOrderList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * A refresh reply sets page_num to 1 and each load-more reply moves it forward, so after a
     * refresh reply it is 1 and the next
     * load-more asks for page 1. A page shorter than 10 items ends paging, and that number must
     * match the page_size sent in getOrderList.
     */
    private void setData(boolean isRefresh, List<OrderBean.OrderInfo> data) {
        page_num = isRefresh ? 1 : page_num + 1;
        refresh.setRefreshing(false);
        // Null data counts as size 0, so a missing list also ends paging.
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            adapter.setNewData(data);
            adapter.setEmptyView(emptyView);
        } else {
            if (size > 0) {
                adapter.addData(data);
            }
        }
        if (size < 10) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }


    @Override
    public void onHandleEvent(String type, OrderBean.OrderInfo item) {
        // Compares against the button labels the adapter passes. Any other label does nothing.
        if (type.equals("确认提车")) {
            takeCar(item.getId());
        } else if (type.equals("查看晒图")) {
            images.clear();
            Intent intent = new Intent(getActivity(), WatchPhotoActivity.class);
            for (int i = 0; i < item.getLookpictures().size(); i++) {
                // Each picture name gets MyApplication.imagePah prepended before being passed to
                // WatchPhotoActivity.
                images.add(MyApplication.imagePah + item.getLookpictures().get(i));
            }
            intent.putStringArrayListExtra("images", images);
            startActivity(intent);
        } else if (type.equals("支付")) {
            // Payment works from the order's paybasic object rather than from the order item
            // itself.
            selectPay(item.getPaybasic());
        } else if (type.equals("取消订单")) {
            cancelOrder(item.getId());
        }
    }

    private void cancelOrder(String orderId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj", "user");
        params.put("act", "findcancel");
        // The flag is set before sending so that handleMessages accepts the reply.
        awaitingOrderReply = true;
        params.put("id", orderId);
        JSONObject jo = new JSONObject(params);
        APIConnection.send(jo);
    }

    private void takeCar(String orderId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj", "user");
        params.put("act", "findackreceive");
        awaitingOrderReply = true;
        params.put("id", orderId);
        JSONObject jo = new JSONObject(params);
        APIConnection.send(jo);
    }

    private void selectPay(OrderReturnInfo bean) {
        isAliPay = true;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_select_pay_way, null, false);
        // The height is 294 dp converted to pixels, for example 588 px at density 2. The popup is
        // anchored below layoutRoot.
        popWindow = new CustomPopWindow.PopupWindowBuilder(getActivity()).setView(view).size(ViewGroup.LayoutParams.MATCH_PARENT, (int) (294 * getResources().getDisplayMetrics().density)).enableBackgroundDark(true).setAnimationStyle(R.style.anim_menu_bottombar).create().showAsDropDown(layoutRoot);
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        final ImageView iv_wx_pay = (ImageView) view.findViewById(R.id.iv_wx_pay);
        final LinearLayout layout_wx_pay = (LinearLayout) view.findViewById(R.id.layout_wx_pay);
        final LinearLayout layout_ali_pay = (LinearLayout) view.findViewById(R.id.layout_ali_pay);
        final TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
        final ImageView iv_ali_pay = (ImageView) view.findViewById(R.id.iv_alipay);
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
        view.findViewById(R.id.iv_miss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dissmiss();
            }
        });
        // setOnClickListener keeps only the last listener, so this one, which dismisses and sends
        // the chosen pay request, is the one that runs.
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
        // Shows the earnest text as stored. The requests send it reformatted through nf.
        tv_money.setText("¥" + bean.getEarnest());
    }

    /**
     * 支付宝支付接口
     *
     * @param bean
     */
    private void aliPayRequest(OrderReturnInfo bean) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj", "user");
        params.put("act", "alipayinfo");
        awaitingPayReply = true;
        // The earnest string is parsed and reformatted, for example "0.10" becomes "0.1". A
        // non-numeric value throws NumberFormatException before anything is sent.
        params.put("money", nf.format(Double.parseDouble(bean.getEarnest())));//支付金额
        params.put("body", bean.getBody());
        params.put("subject", bean.getSubject());
        params.put("id", bean.getId());
        params.put("type", bean.getType());
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }

    /**
     * 微信支付接口
     *
     * @param bean
     */
    private void wxPayRequest(OrderReturnInfo bean) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj", "user");
        params.put("act", "wepayinfo");
        // Same fields as aliPayRequest. Only act differs, and it selects the wepayinfo branch in
        // handleMessages.
        awaitingPayReply = true;
        params.put("money", nf.format(Double.parseDouble(bean.getEarnest())));//支付金额
        params.put("body", bean.getBody());
        params.put("subject", bean.getSubject());
        params.put("id", bean.getId());
        params.put("type", bean.getType());
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }
}
