/*
 * Lists the user's collected cars page by page, with pull-to-refresh and load-more. Requests go
 * out through getDatas with the current page_num and a page size of 10. Replies arrive on
 * mHandler, which was registered with APIConnection, and pass into setData. setData either
 * replaces the list or appends to it, depending on isRefresh. A refresh marks every reply still in
 * flight as stale so it is dropped on arrival. An EventBus "carcollection" event triggers the same
 * refresh. Tapping a row opens NewCarDetailsActivity with that car's id.
 */
package com.jalnelia.template.mine;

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
import com.jalnelia.template.activity.NewCarDetailsActivity;
import com.jalnelia.template.adapter.i149ListAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.CollectBean;
import com.jalnelia.template.event.MessageEvent;
import com.jalrivia.car.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class i149Activity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.recycler)
    RecyclerView recycler;

    private i149ListAdapter adapter;

    /**
     * page_num is not read from the reply. It is raised by one for each reply accepted since the
     * last refresh, and is sent as the page index of the next request.
     */
    private int page_num = 0;
    /**
     * isRefresh is read when a reply arrives, not when the request was sent, so it holds whichever
     * mode the most recent refresh or load-more set.
     */
    protected boolean isRefresh = true;
    /**
     * Requests sent whose replies have not yet arrived, and how many of those a later refresh
     * has made out of date.
     */
    private int pendingReplies = 0;
    private int staleReplies = 0;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_i149_main_layout);
        ButterKnife.bind(this);
        // The handler is registered before initDatas. initDatas calls onRefresh, which sends the
        // first request, so its reply has a listener to reach.
        APIConnection.registerHandler(mHandler);
        initViews();
        initDatas();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) {
            return;
        }
        // Any other event type is ignored.
        if (event.getEventType().equals("carcollection")) {
            onRefresh();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        ivRight.setVisibility(View.INVISIBLE);
        tvTitle.setText("我的收藏");
        // The empty view is inflated with no parent and attached to the adapter only when a
        // refresh reply is set.
        emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.empty_view, null);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        adapter = new i149ListAdapter(R.layout.item_i149_layout, new ArrayList<CollectBean.CollectInfo>());
        recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.main_gray)
                .sizeResId(R.dimen.dp_10)
                .build());
        // The first page is requested here, before the refresh and load-more listeners are set.
        onRefresh();
        refresh.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getApplicationContext(), NewCarDetailsActivity.class);
                // The clicked row's carid is passed as the "id" extra.
                intent.putExtra("id", ((CollectBean.CollectInfo) adapter.getItem(position)).getCarid());
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    @OnClick({R.id.iv_back, R.id.iv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                break;
        }
    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();
                if (jo.s("obj").equals("user") && jo.s("act").equals("mycollectlist")) {
                    // Every matching reply lowers the pending count, whether or not it is stale.
                    if (pendingReplies > 0) {
                        pendingReplies--;
                    }
                    // Stale replies are dropped before parsing. Because only counts are kept, the
                    // first replies to arrive after a refresh are the ones dropped. Example: a
                    // load-more is in flight (pending 1), then the user refreshes, so stale
                    // becomes 1 and pending becomes 2. The first reply takes pending to 1 and
                    // stale to 0 and is discarded. The second takes pending to 0 and is shown.
                    if (staleReplies > 0) {
                        staleReplies--;
                        return;
                    }
                    CollectBean searchBean = baseGson.fromJson(json, CollectBean.class);
                    setData(isRefresh, searchBean.getInfo());
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the handler and unregistering from EventBus keep replies and events from
        // reaching a destroyed screen.
        APIConnection.removeHandler(mHandler);
        EventBus.getDefault().unregister(this);
    }

    private void setData(boolean isRefresh, List<CollectBean.CollectInfo> data) {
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
        // A page shorter than 10 ends paging. For example, 7 rows calls loadMoreEnd. A full 10
        // calls loadMoreComplete, so the next scroll requests the next page, which may come back
        // empty and end paging then.
        if (size < 10) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off during a refresh so a scroll cannot send a next-page request
        // at the same moment.
        adapter.setEnableLoadMore(false);
        page_num = 0;
        isRefresh = true;
        // Every request still awaiting a reply is now out of date, because the list is about to be
        // replaced from page 0.
        staleReplies = pendingReplies;
        getDatas();
    }

    @Override
    public void onLoadMoreRequested() {
        isRefresh = false;
        getDatas();
    }

    private void getDatas() {
        params.clear();
        params.put("obj", "user");
        params.put("act", "mycollectlist");
        params.put("page_num", page_num);
        params.put("page_size", 10);//默认一页10条
        pendingReplies++;
        APIConnection.send(params);
    }
}
