/*
 * Shows one filtered list of orders in a pull-to-refresh, paged RecyclerView and runs the
 * per-order actions its adapter reports. A list request goes out through APIConnection.send, and
 * the reply comes back to handleMessages as a message with what 102. That method routes it by its
 * obj and act fields either to setData or to the result handling for cancel, take-car and
 * first-payment-evidence requests. The content string is the shared key: it is sent as the list
 * type and compared with each reply, MessageEvent and the host activity's current content.
 * Successful actions post an update_order event that reloads the matching fragment from page 0.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.utils.StringUtils;
import com.jalnelia.template.Util;
import com.jalnelia.template.activity.DreamOrderDetailActivity;
import com.jalnelia.template.activity.MyDreamOrderActivity;
import com.jalnelia.template.activity.PayBalanceActivity;
import com.jalnelia.template.activity.ResultActivity;
import com.jalnelia.template.adapter.MyDreamOrderAdapter;
import com.jalnelia.template.base.BaseFragment;
import com.jalnelia.template.base.DreamOrderBean;
import com.jalnelia.template.base.WxPayBean;
import com.jalnelia.template.event.MessageEvent;
import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.view.CommonDialog;
import com.jalnelia.template.view.TakeCarDialog;
import com.example.zhouwei.library.CustomPopWindow;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalrivia.car.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class MyDreamOrderFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener, MyDreamOrderAdapter.OnOrderOperate, MyDreamOrderActivity.OnRefreshData {

    RecyclerView recycler;
    SwipeRefreshLayout refresh;
    private MyDreamOrderAdapter adapter;
    private View emptyView;
    /**
     * Next page index to request; onRefresh resets it to 0 and setData advances it when a list
     * reply is applied.
     */
    private int page_num = 0;
    /**
     * Records whether the latest list request was a refresh or a load-more, so the reply can
     * choose between replacing and appending rows.
     */
    protected boolean isRefresh = true;
    /**
     * Order type this fragment shows. It is sent as the list request's type and must equal a
     * reply's type, an update_order event's content or the activity's content before this fragment
     * reacts.
     */
    private String content = "全部";
    private Gson baseGson = new Gson();
    ArrayList<String> images = new ArrayList<>();
    TakeCarDialog takeCarDialog;
    /**
     * Id of the order the last adapter action targeted. It is kept in a field because the
     * image-picker result and the take-car dialog callback arrive later and still need it.
     */
    String orderId;
    private String appid = "";
    private CustomPopWindow popWindow;

    private boolean isAliPay = true;
    private PayTask alipay;
    private IWXAPI iwxapi;
    LinearLayout layoutRoot;
    CommonDialog mCommonDialog;

    /**
     * Used both as the startActivityForResult request code and as the upload status that upImage
     * switches on, so the two must stay equal.
     */
    private final int HAND_IN_FRONT_OF_ID_CARD = 275;//上传首付凭证


    /**
     * The type given here is not put into the arguments Bundle, so onAttach leaves it as set. A
     * fragment rebuilt through the no-arg constructor without arguments keeps the default 全部.
     */
    @SuppressLint("ValidFragment")
    public MyDreamOrderFragment(String type) {
        super();
        content = type;
    }


    public MyDreamOrderFragment() {
    }

    /**
     * Preferred factory: content travels in the arguments Bundle and is read back in onAttach, so
     * it survives the platform recreating the fragment.
     */
    public static MyDreamOrderFragment newInstance(String content) {
        MyDreamOrderFragment f = new MyDreamOrderFragment();
        Bundle args = new Bundle();
        args.putString("content", content);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments, when present, override whatever a constructor set.
        if (getArguments() != null) {
            content = getArguments().getString("content");
        }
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
        // Keeps the inherited isVisibleToUser field in step with the hint for BaseFragment's own
        // use.
        this.isVisibleToUser = isVisibleToUser;
    }


    @Override
    public void fistUserLoad() {
        onRefresh();

    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 0 each time the fragment resumes, for example on return from the detail,
        // balance or result screens, so the list shows their changes.
        onRefresh();
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        switch (msg.what) {
            // Messages with what 102 carry a JSONObject reply; the obj and act fields select the
            // branch.
            case 102:
                if (msg.obj != null) {
                    JSONObject jo = (JSONObject) msg.obj;
                    Log.e("sdk-main", "MyDreamOrderFragment:title:" + (content) + "," + jo.toString());
                    String json = jo.toString();
                    if (jo.s("obj").equals("user") && jo.s("act").equals("dorderlist")) {
                        DreamOrderBean mOrderBean = baseGson.fromJson(json, DreamOrderBean.class);
                        if (mOrderBean != null && !StringUtils.isEmpty(mOrderBean.getType())) {
                            // A list reply is applied only when its type equals this fragment's
                            // content, so a reply requested by a fragment of another type is
                            // ignored here. isRefresh picks replace or append.
                            if (mOrderBean.getType().equals(content)) {
                                setData(isRefresh, mOrderBean.getData());
                            }
                        }
                    } else if ((jo.s("obj").equals("user") && jo.s("act").equals("dordercancel"))
                            || (jo.s("obj").equals("user") && jo.s("act").equals("dorderthird"))) {
                        // An empty ustr marks success; a non-empty ustr is the error text shown in
                        // the dialog instead.
                        if (Util.isEmpty(jo.optString("ustr"))) {
                            // Every branch below casts the host to MyDreamOrderActivity, so the
                            // fragment must live in that activity. Only the fragment whose content
                            // matches the activity's current content shows the dialog.
                            if ((this.content).equals(((MyDreamOrderActivity) getActivity()).getContent())) {

                                mCommonDialog = new CommonDialog(getActivity(), jo.optString("info"), true);
                                mCommonDialog.show();
                                // The list reload is sent one second later through message 4100,
                                // which posts update_order.
                                handler.sendEmptyMessageDelayed(4100, 1000);
                            }
                        } else {
                            if ((this.content).equals(((MyDreamOrderActivity) getActivity()).getContent())) {
                                mCommonDialog = new CommonDialog(getActivity(), jo.optString("ustr"), false);
                                mCommonDialog.show();
                            }
                        }
                    } else if (jo.s("obj").equals("user") && jo.s("act").equals("dorderone")) {
                        if (Util.isEmpty(jo.optString("ustr"))) {
                            // On success, update_order is posted before ResultActivity opens, so
                            // the list reloads on the way back.
                            if ((this.content).equals(((MyDreamOrderActivity) getActivity()).getContent())) {
                                // 上传首付凭证成功后，跳到结果页面
                                EventBus.getDefault().post(new MessageEvent("update_order", content));
                                Intent intent = new Intent(getActivity(), ResultActivity.class);
                                intent.putExtra("title", "上传首付凭证");
                                startActivity(intent);
                            }
                        } else {
                            if ((this.content).equals(((MyDreamOrderActivity) getActivity()).getContent())) {
                                ToastUtil.showShortToast(getActivity(), jo.optString("ustr"));
                            }
                        }
                    }
                }
                break;
            // Posts update_order with this fragment's content; onMessageEvent then refreshes only
            // fragments with that same content.
            case 4100://dordercancel / dorderthird
                // 操作成功后刷新订单列表
                EventBus.getDefault().post(new MessageEvent("update_order", content));
                break;
        }
    }

    /**
     * The WeChat API registers the app id taken from the bean, then sends a PayReq built from the
     * bean's prepay fields on a new thread.
     */
    private void toWXPay(final WxPayBean bean) {
        iwxapi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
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
                request.timeStamp = "" + bean.getTimestamp();
                request.sign = bean.getSign();
                iwxapi.sendReq(request);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * payV2 runs on a worker thread and its result map is handed back through handler as a message
     * whose what is SDK_PAY_FLAG.
     */
    private void aliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static final int SDK_PAY_FLAG = 1;

    private void getOrderList() {
        Log.d("sdk-api", "getOrderList");
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "dorderlist");
        params.put("type", content);
        params.put("page_num", page_num + "");
        // The page size of 10 must match the size < 10 test in setData, which decides when loading
        // more ends.
        params.put("page_size", "10");
        APIConnection.send(new JSONObject(params));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_oem_list, container, false);
        initViews(view);
        initData();
        // Registration is guarded because onCreateView can run again while the fragment stays
        // registered; unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event != null) {
            Log.d("sdk-api", "MyDreamOrderFragment:" + event.getEventType() + "," + event.getContent());
            if (event.getEventType().equals("dorderadd")) {
                // A newly added order refreshes only the 全部 and 订单审核 lists. update_order refreshes
                // just the list whose content matches the event.
                if (content.equals("全部") || content.equals("订单审核")) {
                    onRefresh();
                }
            } else if (event.getEventType().equals("update_order")) {
                if ((event.getContent()).equals(content)) {
                    onRefresh();
                }
            }
        }
    }


    private void initViews(View view) {
        // Inflated without a parent; setData attaches it to the adapter as the empty view on each
        // refresh.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.no_order_view, null);
        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        layoutRoot = (LinearLayout) view.findViewById(R.id.layout_root);

    }

    private void initData() {
        // Starts with an empty list and passes this fragment as the OnOrderOperate listener, so
        // item buttons call onHandleEvent.
        adapter = new MyDreamOrderAdapter(R.layout.item_dream_order_layout, new ArrayList<DreamOrderBean.OrderInfo>(), this);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .colorResId(R.color.main_gray).sizeResId(R.dimen.dp_13).build());
        refresh.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap opens the detail screen with the tapped order's id.
                DreamOrderBean.OrderInfo orderInfo = (DreamOrderBean.OrderInfo) adapter.getItem(position);
                Intent intent = new Intent(getActivity(), DreamOrderDetailActivity.class);
                intent.putExtra("orderId", orderInfo.get_id());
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
        // Requests the current page_num without resetting it; setData advances the counter when
        // the reply is applied.
        isRefresh = false;
        getOrderList();
    }


    @Override
    public void onRefresh() {
        // Load-more is switched off while page 0 is fetched, so a scroll to the end cannot append
        // to a list about to be replaced.
        adapter.setEnableLoadMore(false);
        page_num = 0;
        isRefresh = true;
        getOrderList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * page_num counts responses, not requests: a first-page list sets it to 1 and every later list
     * increments it, so the next load-more asks for the following page. With
     * 23 orders the pages hold 10, 10 and 3; the third has fewer than 10 items, so loading ends.
     */
    private void setData(boolean isRefresh, final List<DreamOrderBean.OrderInfo> data) {
        // A null list is counted as 0 items, so it ends loading just like a short page.
        final int size = data == null ? 0 : data.size();
        page_num = isRefresh ? 1 : page_num + 1;
        // Stops the pull-to-refresh spinner for both refresh and load-more replies.
        refresh.setRefreshing(false);
        if (isRefresh) {
            adapter.setNewData(data);
            adapter.setEmptyView(emptyView);
        } else {
            // An empty load-more page adds nothing; the size test below still marks the end.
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
    public void onHandleEvent(String type, DreamOrderBean.OrderInfo item) {

        orderId = item.get_id();
        // The type string picks the action: 订单审核 cancels, 待付首付 picks an evidence image, 待付尾款 opens
        // the balance screen and 待交车 asks for take-car input. Any other type does nothing beyond
        // storing orderId.
        if (type.equals("订单审核")) {
            cancelOrder(item.get_id());
        } else if (type.equals("待付首付")) {
            Intent intent3 = new Intent(getActivity(), ImageGridActivity.class);
            startActivityForResult(intent3, HAND_IN_FRONT_OF_ID_CARD);
        } else if (type.equals("待付尾款")) {
            Intent intent = new Intent(getActivity(), PayBalanceActivity.class);
            intent.putExtra("orderId", orderId);
            startActivity(intent);
        } else if (type.equals("待交车")) {
            // Any earlier dialog is closed first, so at most one take-car dialog is showing.
            if (takeCarDialog != null) {
                takeCarDialog.dismiss();
            }
            takeCarDialog = new TakeCarDialog(getActivity(), new TakeCarDialog.OnOperateListen() {
                @Override
                public void onClick(String input1, String input2) {
                    takeCarDialog.dismiss();
                    takeCar(input1, input2);
                }
            });
            takeCarDialog.show();
        }

    }

    /**
     * Sends the two dialog inputs as carx and cary for the order in orderId. The reply is handled
     * with dordercancel in handleMessages.
     */
    private void takeCar(String input1, String input2) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "dorderthird");
        params.put("id", orderId);
        params.put("carx", input1);
        params.put("cary", input2);
        APIConnection.send(new JSONObject(params));
    }

    /**
     * The parameter shadows the orderId field; onHandleEvent passes the same id it has just
     * stored.
     */
    private void cancelOrder(String orderId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "dordercancel");
        params.put("id", orderId);
        APIConnection.send(new JSONObject(params));
    }

    /**
     * Links the uploaded file id (oneid) to the order. The dorderone reply opens the result screen
     * or toasts ustr.
     */
    private void uploadEvidence(String orderId, String fid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "dorderone");
        params.put("id", orderId);
        params.put("oneid", fid);
        APIConnection.send(new JSONObject(params));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 上传首付凭证
         */
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == HAND_IN_FRONT_OF_ID_CARD) {
                // Only the first picked image is uploaded; this local list shadows the images
                // field.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                upImage(images.get(0).path, HAND_IN_FRONT_OF_ID_CARD);
            }
        }
    }


    /**
     * Compresses the file with Luban, posts it as multipart local_file with proj to the
     * server_info upload_to address, and passes the returned fid to the action chosen by status.
     */
    public void upImage(String filepath, final int status) {
        Luban.with(getActivity())
                .load(filepath)                     //传入要压缩的图片
                .ignoreBy(100)                                  //忽略不压缩图片的大小
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        HttpUtils http = new HttpUtils();
                        RequestParams req = new RequestParams();
                        req.addBodyParameter("local_file", file);
                        req.addBodyParameter("proj", APIConnection.server_info.optString("proj"));
                        http.send(HttpRequest.HttpMethod.POST, APIConnection.server_info.optString("upload_to"), req, new RequestCallBack<Object>() {
                            @Override
                            public void onSuccess(ResponseInfo<Object> responseInfo) {
                                JSONObject jb = null;
                                try {
                                    jb = new JSONObject(responseInfo.result.toString());
                                    String fid = jb.optString("fid");
                                    // An empty fid ends the flow silently, with no request and no
                                    // toast.
                                    if (!jb.s("fid").equals("")) {
                                        // Only HAND_IN_FRONT_OF_ID_CARD is handled; any other
                                        // status uploads the file but sends nothing further.
                                        switch (status) {
                                            case HAND_IN_FRONT_OF_ID_CARD://上传首付凭证
                                                uploadEvidence(orderId, fid);
                                                break;
                                        }


                                    }
                                } catch (Exception e) {
                                    // A reply that cannot be parsed as JSON is reported as a
                                    // failed upload.
                                    Log.i("Test", "upload reply not parsed", e);
                                    ToastUtil.showShortToast(getActivity(), "网络错误，选择图片失败");
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {
                                // A transport failure is logged and shown with the same toast as
                                // an unreadable reply.
                                Log.i("Test", s);
                                ToastUtil.showShortToast(getActivity(), "网络错误，选择图片失败");
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 压缩过程出现问题时调用
                        ToastUtil.showShortToast(getActivity(), "图片处理失败，选择图片失败");
                    }
                }).launch();    //启动压缩
    }

    @Override
    public void onRefreshData() {
        // Called through MyDreamOrderActivity.OnRefreshData; only the fragment whose content
        // matches the activity's current content reloads.
        if ((this.content).equals(((MyDreamOrderActivity) getActivity()).getContent())) {
            onRefresh();
        }
    }
}
