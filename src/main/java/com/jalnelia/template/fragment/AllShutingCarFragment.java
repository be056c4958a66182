/*
 * Shows a paged list of booking orders of one type, requested through APIConnection and filled
 * from the replies that reach mHandler. onRefresh and onLoadMoreRequested set isRefresh and call
 * getList, which sends a bookorderlist request with the current page_num and a page size of 10.
 * The list reply is parsed with Gson and passed to setData only when its type equals this
 * fragment's type, so instances built for different types ignore each other's replies. Replies for
 * order acceptance and cancellation, a payment reply with an empty ustr, and a CancelOrderEvent on
 * EventBus each start a full refresh. Tapping a row opens a detail activity picked by the order's
 * status.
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
import com.jalnelia.template.activity.PaymentAuditGoodsActivity;
import com.jalnelia.template.activity.ShuntCloseGoodsActivity;
import com.jalnelia.template.activity.ShuntFinshGoodsActivity;
import com.jalnelia.template.activity.WaitPayGoodsActivity;
import com.jalnelia.template.adapter.AllShoutingAdapter;
import com.jalnelia.template.bean.ShutingCarBean;
import com.jalnelia.template.event.CancelOrderEvent;
import com.google.gson.Gson;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint("ValidFragment")
public class AllShutingCarFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    private View root;
    Unbinder unbinder;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    private AllShoutingAdapter adapter;
    /**
     * Page index sent with each request: onRefresh resets it to 0 and setData moves it to 1 once
     * the first page arrives, so the next load-more asks for page 1, then page 2 after that reply,
     * and so on.
     */
    private int page_num = 0;
    /**
     * Read by mHandler when a list reply arrives, to choose between replacing and appending; it
     * holds the most recent request's kind, not that of the request the reply answers.
     */
    protected boolean isRefresh = true;
    private View emptyView;

    /**
     * Default list type, kept only by an instance made with the no-argument constructor; it is
     * sent as the type parameter and compared with each reply's type.
     */
    private String type = "全部";
    private Gson baseGson = new Gson();
    /**
     * Dispatches APIConnection replies by their obj and act fields, and receives them only between
     * registerHandler in onCreateView and removeHandler in onDestroy.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages without an object are ignored.
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e("AllShutingCarFragment", jo.toString());
                String json = jo.toString();
                if (jo.s("obj").equals("user") && jo.s("act").equals("bookorderlist")) {
                    ShutingCarBean shutingCarBean = baseGson.fromJson(json, ShutingCarBean.class);
                    // A list reply of another type is dropped without touching the rows, the page
                    // counter or the refresh spinner.
                    if (type.equals(shutingCarBean.getType())) {
                        setData(isRefresh, shutingCarBean.getInfo());
                    }
                } else if (jo.s("obj").equals("user") && jo.s("act").equals("bookorderack")) {
                    //司机确认接单
                    onRefresh();
                } else if (jo.s("act").equals("bookordercancel")) {
                    //取消订单
                    onRefresh();
                } else if (jo.s("obj").equals("user") && jo.s("act").equals("ycbcarpay")){
                    // A payment reply refreshes only when ustr is empty; with a non-empty ustr the
                    // list stays as it is.
                    if (TextUtils.isEmpty(jo.s("ustr"))) {
                        //订单支付成功
                        onRefresh();
                    }
                }
            }
        }
    };

    public AllShutingCarFragment() {
    }

    @SuppressLint("ValidFragment")
    public AllShutingCarFragment(String type) {
        // type keeps its field default unless this constructor sets it, and it selects which list
        // replies are accepted. The arguments keep it for a fragment the system restores.
        this.type = type;
        Bundle args = new Bundle();
        args.putString("type", type);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the no-argument constructor has no arguments and keeps the default
        // type.
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
        // Stays registered until onDestroy, so a CancelOrderEvent still sends a request while the
        // view is gone.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_all_shut_car,container, false);
        unbinder = ButterKnife.bind(this, root);
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.no_order_view, null);
        // Registered before onRefresh below sends the first request, so its reply can be received;
        // initDatas must also run before onRefresh because onRefresh uses the adapter.
        APIConnection.registerHandler(mHandler);
        initDatas();
        initViews();
        onRefresh();
        return root;
    }

    private void initViews() {

    }

    private void initDatas() {
        adapter = new AllShoutingAdapter(R.layout.item_all_shouting, new ArrayList<>());
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ShutingCarBean.InfoBean bean = (ShutingCarBean.InfoBean) adapter.getData().get(position);
                // Each listed status opens its own detail screen; a status not in the list leaves
                // intent null, and the tap does nothing.
                Intent intent = null;
                if ("待付款".equals(bean.getStatus())) { //待付款
                    intent = new Intent(getContext(), WaitPayGoodsActivity.class);
                } else if ("支付审核中".equals(bean.getStatus())) { //支付审核中
                    intent = new Intent(getContext(), PaymentAuditGoodsActivity.class);
                    // The pay extra sets this case apart from the two later statuses that open the
                    // same activity, one with no extra and one with a state extra.
                    intent.putExtra("pay", true);
                } else if ("已完成".equals(bean.getStatus())) { //已完成
                    intent = new Intent(getContext(), ShuntFinshGoodsActivity.class);
                } else if ("已关闭".equals(bean.getStatus())) { //已关闭
                    intent = new Intent(getContext(), ShuntCloseGoodsActivity.class);
                } else if ("待发货".equals(bean.getStatus())) { //待发货
                    intent = new Intent(getContext(), PaymentAuditGoodsActivity.class);
                } else if ("待收货".equals(bean.getStatus())) { //待收货
                    intent = new Intent(getContext(), PaymentAuditGoodsActivity.class);
                    intent.putExtra("state", "待收货");
                }
                if (intent != null) {
                    intent.putExtra("id", bean.getId());
                    startActivity(intent);
                }
            }
        });
        refresh.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);      //下拉刷新和上拉刷新
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound recycler and refresh views.
        unbinder.unbind();
    }

    @Override
    public void onLoadMoreRequested() {
        // page_num is left as the last reply set it, so this request asks for the next page.
        isRefresh = false;
        getList();
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off while the first page is fetched, and page_num goes back to 0
        // for that request.
        adapter.setEnableLoadMore(false);
        page_num = 0;
        isRefresh = true;
        getList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both registrations are dropped here; after this no reply or event reaches the fragment.
        APIConnection.removeHandler(mHandler);
        EventBus.getDefault().unregister(this);
    }

    private void setData(boolean isRefresh, List<ShutingCarBean.InfoBean> data) {
        // refresh is null once onDestroyView has unbound the views, so a reply arriving after that
        // changes nothing, page_num included.
        if (refresh != null) {
            // A refresh reply sets it to 1 and each accepted load-more reply advances it.
            page_num = isRefresh ? 1 : page_num + 1;
            refresh.setRefreshing(false);
            // A null list counts as zero rows.
            int size = 0;
            if (data != null) {
                size = data.size();
            }
            if (isRefresh) {
                adapter.setNewData(data);
                adapter.setEmptyView(emptyView);  //emptyview  表示空的页面
            } else {
                // An empty load-more page adds no rows but has still advanced page_num above.
                if (size > 0) {
                    adapter.addData(data);
                }
            }
            // A page shorter than the 10 rows requested is taken as the last one: 10 rows keep
            // load-more open, 7 rows end it, and 0 rows after a refresh leave emptyView showing.
            if (size < 10) {
                adapter.loadMoreEnd();           //不加判断的话loadingView一直都会被展示着
            } else {
                adapter.loadMoreComplete();
            }
        }
    }

    private void getList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "bookorderlist");
        params.put("type", type);
        // Sent as a string, like the fixed page size.
        params.put("page_num", "" + page_num);
        params.put("page_size", "10");
        JSONObject jo = new JSONObject(params);
        APIConnection.send(jo);
    }

    @Subscribe
    public void cancelOrderEvent(CancelOrderEvent event) {  //通过eventbus接收取消订单事件
        onRefresh();
    }

}
