/*
 * Shows one type of search-car order as a paged list in a swipe-to-refresh RecyclerView, and opens
 * a detail screen picked by each row's status. A refresh (view creation, onResume, a swipe, an
 * EventBus event or a "quicksrhcancel" reply) resets page_num to 0 and sets isRefresh. Load-more
 * keeps page_num and clears isRefresh. getList sends the request through APIConnection, and the
 * reply comes back later on mHandler. mHandler parses "quicksrhlist" replies with Gson and passes
 * them to setData only when their content matches this fragment's type. A second handler receives
 * the result of an Alipay payment run on a worker thread.
 */
package com.jalnelia.template.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.activity.EndingSearchCarDetailsActivity;
import com.jalnelia.template.activity.PaySearchCarDetailsActivity;
import com.jalnelia.template.activity.SearchingCarDetailsActivity;
import com.jalnelia.template.adapter.SearchCarAdapter;
import com.jalnelia.template.base.WxPaySuccessEvent;
import com.jalnelia.template.bean.SearchCarBean;
import com.jalnelia.template.event.PulishSearchIngSuccessEvent;
import com.jalnelia.template.pay.alipay.PayResult;
import com.google.gson.Gson;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Suppressed because the class has a non-default constructor; the type is also stored in the
 * arguments so the no-arg constructor still works on restore.
 */
@SuppressLint("ValidFragment")
public class SearchCarFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    /**
     * Set in onCreateView and released in onDestroyView, which nulls the bound views that setData
     * checks.
     */
    Unbinder unbinder;
    private View root;
    private SearchCarAdapter adapter;
    private View emptyView;
    /**
     * Page index sent as page_num: 0 for a refresh, 1 after the first page arrives, and then one
     * more for each load-more reply.
     */
    private int page_num = 0;
    /**
     * Read when a reply arrives, not when the request is sent, so a reply is handled in the mode
     * of the most recent request.
     */
    protected boolean isRefresh = true;
    /**
     * Sent as the request's content and compared with the reply's content, so replies for another
     * type are ignored.
     */
    private String type = "全部";
    private Gson baseGson = new Gson();

    public SearchCarFragment() {
    }

    @SuppressLint("ValidFragment")
    public SearchCarFragment(String type) {
        this.type = type;
        // Kept in the arguments too, so a fragment the system restores gets its type back.
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore the system calls the no-arg constructor, so without this the type would fall
        // back to the field default.
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
        // Paired with the unregister in onDestroy; both @Subscribe methods below depend on it.
        EventBus.getDefault().register(this);
    }

    /**
     * Builds the list request from the shared page state; the page size of 10 must match the size
     * check in setData.
     */
    private void getList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "quicksrhlist");
        params.put("content", type);
        params.put("page_num", "" + page_num + "");
        params.put("page_size", "10");
        JSONObject jsonObject = new JSONObject(params);
        // The result is not returned here; it arrives asynchronously on mHandler.
        APIConnection.send(jsonObject);
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    /**
     * Reloads from page 0 when the publish event is posted, including the one mHandlerPay posts
     * after a successful Alipay payment.
     */
    @Subscribe
    public void PulishSearchIngSuccessEvent(PulishSearchIngSuccessEvent event) {
        onRefresh();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_all_shut_car, container, false);
        unbinder = ButterKnife.bind(this, root);
        // Inflated without a parent and attached only after a refresh, through setEmptyView in
        // setData.
        emptyView = LayoutInflater.from(getActivity()).inflate(
                R.layout.no_order_view, null);
        // Replies for this fragment are delivered to mHandler only after this call; it is removed
        // in onDestroy.
        APIConnection.registerHandler(mHandler);
        // Must come before onRefresh, which dereferences the adapter that initDatas creates.
        initDatas();
        initViews();
        onRefresh();
        return root;
    }

    private void initViews() {
    }

    private void initDatas() {
        adapter = new SearchCarAdapter(R.layout.item_search_car, new ArrayList<>());
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = null;
                // Rows come from the adapter's own list, so the position stays valid across
                // setNewData and addData.
                SearchCarBean.DataBean dataBean = (SearchCarBean.DataBean) adapter.getData().get(position);
                // Status picks the detail screen, and any other status leaves intent null so the
                // tap does nothing. For example, "已寻到" opens the ending screen with isEnd false.
                if ("待付款".equals(dataBean.getStatus())) {
                    intent = new Intent(getContext(), PaySearchCarDetailsActivity.class);
                } else if ("寻车中".equals(dataBean.getStatus())) {
                    intent = new Intent(getContext(), SearchingCarDetailsActivity.class);
                } else if ("已结束".equals(dataBean.getStatus())) {
                    intent = new Intent(getContext(), EndingSearchCarDetailsActivity.class);
                    intent.putExtra("isEnd", true);
                } else if ("已寻到".equals(dataBean.getStatus())) {
                    intent = new Intent(getContext(), EndingSearchCarDetailsActivity.class);
                    intent.putExtra("isEnd", false);
                }
                if (intent != null) {
                    intent.putExtra("orderId", dataBean.getOrderid());
                    // The paybasic value is forwarded under the extra name "bean" for the detail
                    // screen.
                    intent.putExtra("bean", dataBean.getPaybasic());
                    startActivity(intent);
                }
            }
        });
        refresh.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onLoadMoreRequested() {
        // page_num is not changed here because setData already advanced it when the previous page
        // arrived.
        isRefresh = false;
        getList();
    }

    @Override
    public void onRefresh() {
        // Load-more is turned off during a refresh so a scroll can't start a page request while
        // page_num is being reset.
        adapter.setEnableLoadMore(false);
        page_num = 0;
        isRefresh = true;
        getList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        APIConnection.removeHandler(mHandler);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Created on the fragment's main thread, so handleMessage runs there and can update views.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Messages without a payload carry no reply and are ignored.
            if (msg.obj == null) {
                return;
            }
            JSONObject jo = (JSONObject) msg.obj;
            Log.e("AllShutingCarFragment", jo.toString());
            String json = jo.toString();
            // Only list and cancel replies for obj "user" are handled; other acts on the shared
            // connection are ignored.
            if (jo.s("obj").equals("user") && jo.s("act").equals("quicksrhlist")) {
                SearchCarBean shutingCarBean = baseGson.fromJson(json, SearchCarBean.class);
                // Replies whose content is another type belong to another list, and skipping them
                // keeps this page state untouched.
                if (type.equals(shutingCarBean.getContent())) {
                    setData(isRefresh, shutingCarBean.getData());
                }
            } else if (jo.s("obj").equals("user") && jo.s("act").equals("quicksrhcancel")) {
                // A cancel reply changes order statuses, so the list is reloaded from page 0.
                onRefresh();
            }
        }
    };


    /**
     * Fills the list and advances page_num. For example, a refresh reply sets page_num to 1 and a
     * later load-more reply sets it to 2.
     */
    private void setData(boolean isRefresh, List<SearchCarBean.DataBean> data) {
        // Skips the whole update, including page_num, when the views were unbound by
        // onDestroyView.
        if (refresh != null) {
            page_num = isRefresh ? 1 : page_num + 1;
            refresh.setRefreshing(false);
            int size = 0;
            // A null list counts as size 0, so a refresh with null data shows the empty view and
            // ends load-more.
            if (data != null) {
                size = data.size();
            }
            if (isRefresh) {
                adapter.setNewData(data);
                adapter.setEmptyView(emptyView);
            } else {
                if (size > 0) {
                    adapter.addData(data);
                }
            }
            // A short page means there is nothing left. A full page of 10 allows one more request,
            // and if that request returns 0 rows it ends load-more.
            if (size < 10) {
                adapter.loadMoreEnd();
            } else {
                adapter.loadMoreComplete();
            }
        }
    }

    /**
     * The what code mHandlerPay looks for on payment results.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandlerPay = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                        // Other subscribers, and this fragment through
                        // PulishSearchIngSuccessEvent, reload their lists when this event is
                        // posted.
                        EventBus.getDefault().post(new PulishSearchIngSuccessEvent());
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * payV2 blocks until payment ends, so it runs on a new thread and hands its result to
     * mHandlerPay with SDK_PAY_FLAG.
     */
    private void aliPay(final String s) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                Map<String, String> result = alipay.payV2(s, true);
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

    @Subscribe
    public void wxPaySuccessEvent(WxPaySuccessEvent wxPaySuccessEvent) {
        onRefresh();
    }
}
