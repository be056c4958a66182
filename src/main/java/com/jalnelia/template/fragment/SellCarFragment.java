/*
 * Shows one type of sell-car order as a paged list in a swipe-to-refresh RecyclerView, and opens
 * one of two detail screens by each row's status. A refresh (view creation, a swipe, a
 * CancelOrderEvent, or several server replies) resets page_num to 0. Load-more keeps page_num.
 * getList sends the request through APIConnection, and mHandler receives the reply. mHandler hands
 * "findselledcarlist" replies of the matching type to setData. It treats book-ack, cancel,
 * send-car and picture-set replies as reasons to reload, and it shows a toast for the cancel and
 * send-car replies when their ustr is empty.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.activity.SellCarFailureActivity;
import com.jalnelia.template.activity.WaitLiftSellCarActivity;
import com.jalnelia.template.adapter.AllSellAdapter;
import com.jalnelia.template.bean.SellCarBean;
import com.jalnelia.template.event.CancelOrderEvent;
import com.jalnelia.template.i052.ToastUtil;
import com.google.gson.Gson;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 *  卖车模块
 */
@SuppressLint("ValidFragment")
public class SellCarFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    Unbinder unbinder;
    private View root;
    private AllSellAdapter adapter;
    private View emptyView;
    private int page_num = 0;
    protected boolean isRefresh = true;
    /**
     * Sent as content and matched against each list reply's content, so only replies for this
     * list's type are applied.
     */
    private String type = "全部";
    private Gson baseGson = new Gson();

    public SellCarFragment() {
    }

    @SuppressLint("ValidFragment")
    public SellCarFragment(String type) {
        // Also stored in the arguments, which onCreate reads back after the system recreates the
        // fragment.
        this.type = type;
        // Kept in the arguments too, so a fragment the system restores gets its type back.
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    /**
     * Created on the main thread, so replies are handled there; it is registered in onCreate and
     * can receive replies while no view exists.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.obj == null) {
                return;
            }
            JSONObject jo = (JSONObject) msg.obj;
            Log.e("AllShutingCarFragment", jo.toString());
            String json = jo.toString();
            if (jo.s("obj").equals("user") && jo.s("act").equals("findselledcarlist")) {
                SellCarBean shutingCarBean = baseGson.fromJson(json, SellCarBean.class);
                if (type.equals(shutingCarBean.getContent())) {
                    setData(isRefresh, shutingCarBean.getData());
                }
            } else if (jo.s("obj").equals("user") && jo.s("act").equals("bookorderack")) {
                onRefresh();
            } else if (jo.s("act").equals("findcancel") && TextUtils.isEmpty(jo.s("ustr"))) {
                //取消订单
                ToastUtil.showShortToast(getContext(), "取消成功");
                onRefresh();
            } else if (jo.s("obj").equals("user") && jo.s("act").equals("findsendcar") && TextUtils.isEmpty(jo.s("ustr"))) {
                ToastUtil.showShortToast(getContext(), "操作成功");
                onRefresh();
            } else if (jo.s("obj").equals("user") && jo.s("act").equals("pollpicset") && TextUtils.isEmpty(jo.optString("ustr"))) {
                //刷新
                onRefresh();
            }
        }
    };

    /**
     * Requests one page of 10; setData relies on that size to decide whether more pages remain.
     */
    private void getList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "findselledcarlist");
        params.put("content", type);
        params.put("page_num", "" + page_num + "");
        params.put("page_size", "10");
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
        // Registered before any view exists, so replies may reach setData after unbind; its null
        // check on refresh covers that case.
        APIConnection.registerHandler(mHandler);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_all_shut_car, container, false);
        unbinder = ButterKnife.bind(this, root);
        emptyView = LayoutInflater.from(getActivity()).inflate(
                R.layout.no_order_view, null);
        initDatas();
        initViews();
        onRefresh();
        return root;
    }

    private void initViews() {
    }

    private void initDatas() {
        // Starts with an empty list; rows come only through setData.
        adapter = new AllSellAdapter(R.layout.item_all_shouting, new ArrayList<>());
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SellCarBean.DataBean bean = (SellCarBean.DataBean) adapter.getData().get(position);
                Intent intent = null;
                // Three statuses share the in-progress screen and two share the failure screen;
                // any other status does nothing on tap.
                if ("待提车".equals(bean.getStatus())) {
                    intent = new Intent(getContext(), WaitLiftSellCarActivity.class);
                } else if ("进行中".equals(bean.getStatus())) {
                    intent = new Intent(getContext(), WaitLiftSellCarActivity.class);
                } else if ("待付款".equals(bean.getStatus())) {
                    intent = new Intent(getContext(), WaitLiftSellCarActivity.class);
                } else if ("已关闭".equals(bean.getStatus())) {
                    intent = new Intent(getContext(), SellCarFailureActivity.class);
                } else if ("已完成".equals(bean.getStatus())) {
                    intent = new Intent(getContext(), SellCarFailureActivity.class);
                }
                if (intent != null) {
                    // Only the order id is passed, so the detail screen loads its own data.
                    intent.putExtra("id", bean.getId());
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
        // Nulls the bound views; setData checks refresh before touching them.
        unbinder.unbind();
    }

    @Override
    public void onLoadMoreRequested() {
        // page_num was already advanced by setData, so this requests the next page.
        isRefresh = false;
        getList();
    }

    @Override
    public void onRefresh() {
        // Load-more is turned off during the reset so no page request overlaps the reload of page
        // 0.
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

    private void setData(boolean isRefresh, List<SellCarBean.DataBean> data) {
        // page_num advances before the view check, so a reply that arrives after unbind still
        // moves the page. For example, a page 0 reply gives page_num 1.
        page_num = isRefresh ? 1 : page_num + 1;
        if (refresh != null) {
            refresh.setRefreshing(false);
            int size = 0;
            if (data != null) {
                size = data.size();
            }
            if (isRefresh) {
                adapter.setNewData(data);
                // The empty view is attached only on refresh, so a later empty load-more page does
                // not replace existing rows with it.
                adapter.setEmptyView(emptyView);
            } else {
                if (size > 0) {
                    adapter.addData(data);
                }
            }
            // Fewer than 10 rows, null included, ends load-more; exactly 10 allows one more
            // request.
            if (size < 10) {
                adapter.loadMoreEnd();
            } else {
                adapter.loadMoreComplete();
            }
        }
    }

    @Subscribe
    public void cancelOrderEvent(CancelOrderEvent event) {
        onRefresh();
    }
}
