/*
 * Shows a paged list of requirement entries, ten per request through APIConnection, with
 * pull-to-refresh, load-more and a title-bar button that opens SendNeedActivity. onRefresh and
 * onLoadMoreRequested set the paging fields and call getDatas, and mHandler later parses the
 * drequirementlist reply and hands it to setData. The loadingMore and refreshPending flags keep a
 * refresh from overlapping a load-more that is in flight: the refresh waits for that reply, drops
 * it, and then sends page 0. A drequirementadd MessageEvent also triggers a refresh.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.adapter.RequirementAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.bean.MyDreRequirementBean;
import com.jalnelia.template.event.MessageEvent;
import com.jalrivia.car.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyNeedListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    RequirementAdapter adapter;
    /**
     * Placeholder set as the adapter's empty view on each refresh.
     */
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_list_layout);
        ButterKnife.bind(this);
        APIConnection.registerHandler(mHandler);
        EventBus.getDefault().register(this);
        // initViews runs first so emptyView exists; initDatas then builds the adapter and sends
        // the first request.
        initViews();
        initDatas();
    }

    /**
     * Delivered on the main thread; only the drequirementadd event type reloads the list, and
     * other types are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event != null) {
            Log.d("sdk-api", "MyNeedListActivity:" + event.getEventType() + "");
            if (event.getEventType().equals("drequirementadd")) {
                onRefresh();
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("我的需求");
        tvRight.setText("发起需求");
        tvRight.setVisibility(View.VISIBLE);
        emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.empty_view, null);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        adapter = new RequirementAdapter(R.layout.item_requirement_list_item, new ArrayList<>());
        recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.main_gray)
                .sizeResId(R.dimen.dp_10)
                .build());
        // The first page is requested only after the adapter exists, since onRefresh calls
        // setEnableLoadMore on it.
        onRefresh();
        refresh.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);
    }

    @OnClick({R.id.iv_back, R.id.tv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                //发起需求
                Intent intent = new Intent(this, SendNeedActivity.class);
                startActivity(intent);
                break;
        }
    }
    /**
     * A refresh replaces the rows and sets the empty view, while a load-more appends pages that
     * are not empty. page_num++ turns the 0 of a refresh into 1, so the next load-more asks for
     * page 1. Fewer than 10 items, null included, ends paging; exactly 10 lets the adapter request
     * another page, which matches page_size in getDatas.
     */
    private void setData(boolean isRefresh, List<MyDreRequirementBean.RequirementInfo> data) {
        page_num++;
        refresh.setRefreshing(false);
        int size = data == null ? 0 : data.size();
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

    /**
     * Page for the next request: reset to 0 by onRefresh and incremented once for each reply
     * applied by setData.
     */
    private int page_num = 0;
    /**
     * Read by mHandler when a reply arrives, to choose between replacing and appending.
     */
    protected boolean isRefresh = true;
    /**
     * True from onLoadMoreRequested until the next drequirementlist reply arrives.
     */
    private boolean loadingMore = false;
    /**
     * Set when onRefresh runs while loadingMore is true; the handler clears it on the next reply.
     */
    private boolean refreshPending = false;

    @Override
    public void onRefresh() {
        // A refresh restarts at page 0 and blocks load-more while the first page loads.
        // If a load-more request is still in flight, the refresh is sent once its response arrives.
        adapter.setEnableLoadMore(false);
        if (loadingMore) {
            refreshPending = true;
            return;
        }
        page_num = 0;
        isRefresh = true;
        getDatas();
    }

    @Override
    public void onLoadMoreRequested() {
        isRefresh = false;
        loadingMore = true;
        getDatas();
    }

    /**
     * Reuses the shared params map, clearing keys left by any earlier request, and sends the
     * current page_num; the reply comes back through mHandler.
     */
    private void getDatas() {
        params.clear();
        params.put("obj", "user");
        params.put("act", "drequirementlist");
        params.put("page_num", page_num + "");
        params.put("page_size", "10");
        APIConnection.send(params);
    }

    /**
     * Acts only on messages whose what is 102 and whose object is not null, and only on the
     * drequirementlist reply. Each such reply ends the load-more state. If a refresh was deferred,
     * the reply is discarded and onRefresh now sends page 0. For example, page 1 is loading, the
     * user pulls to refresh, the page-1 reply is dropped, and the page-0 reply then replaces the
     * list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 102 && msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();
                if (jo.s("obj").equals("user") && jo.s("act").equals("drequirementlist")) {
                    loadingMore = false;
                    if (refreshPending) {
                        refreshPending = false;
                        onRefresh();
                        return;
                    }
                    MyDreRequirementBean searchBean = baseGson.fromJson(json, MyDreRequirementBean.class);
                    setData(isRefresh, searchBean.getInfo());
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the handler and event subscription registered in onCreate.
        APIConnection.removeHandler(mHandler);
        EventBus.getDefault().unregister(this);
    }
}
