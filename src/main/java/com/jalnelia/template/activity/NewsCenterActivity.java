/*
 * Shows a paged news list. Creation registers mHandler with APIConnection, builds the adapter and
 * sends a refresh request for page 0 with a page size of 10. Replies come back asynchronously
 * through mHandler, which keeps only user/toplinelist replies, parses them into NewsBean and hands
 * the items to setData. setData replaces or appends rows and updates page_num and the load-more
 * state. Swipe-to-refresh and the adapter's load-more callback both go through getDatas and differ
 * only by isRefresh, which is read when the reply arrives, not when the request is sent.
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
import com.jalnelia.template.adapter.NewsListAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.NewsBean;
import com.jalrivia.car.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsCenterActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    NewsListAdapter adapter;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;

    //数据分页
    private int page_num = 0;
    //判断是刷新还是获取更多
    protected boolean isRefresh = true;
    /**
     * Inflated once in initViews and attached to the adapter only after a refresh reply.
     */
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_center);
        ButterKnife.bind(this);
        // Registered before initDatas sends the first request, so that reply has a listener.
        APIConnection.registerHandler(mHandler);
        initViews();
        initDatas();
    }


    @Override
    protected void initViews() {
        super.initViews();
        ivRight.setVisibility(View.INVISIBLE);
        tvTitle.setText("宜车宝头条");
        // Inflated without a parent and handed to the adapter later, in setData.
        emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.empty_view, null);
    }

    @Override
    protected void initDatas() {
        super.initDatas();

        // The adapter starts with an empty list, which the first refresh reply replaces through
        // setNewData.
        adapter = new NewsListAdapter(R.layout.item_news_content, new ArrayList<>());
        recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.main_gray).sizeResId(R.dimen.dp_10).build());
        // Loads the first page directly, without a swipe gesture, before the refresh and load-more
        // listeners are attached.
        onRefresh();
        refresh.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getApplicationContext(), NewsDetailActivity.class);
                // The clicked item is cast to NewsBean.NewsInfo, and the detail screen receives
                // its id together with the action "toplinedetail".
                intent.putExtra("id", ((NewsBean.NewsInfo) adapter.getItem(position)).getId());
                intent.putExtra("action", "toplinedetail");
                startActivity(intent);
            }
        });
    }


    @OnClick({R.id.iv_back, R.id.iv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies that carry no object are ignored.
            if (msg.obj == null) return;
            JSONObject jo = (JSONObject) msg.obj;
            Log.e(TAG, jo.toString());
            String json = jo.toString();
            // The handler is registered with APIConnection and sees every reply, so only user
            // toplinelist replies are taken.
            if (jo.s("obj").equals("user") && jo.s("act").equals("toplinelist")) {
                NewsBean searchBean = baseGson.fromJson(json, NewsBean.class);
                setData(isRefresh, searchBean.getInfo());
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared APIConnection from delivering replies to this activity once it is
        // destroyed.
        APIConnection.removeHandler(mHandler);
    }

    private void setData(boolean isRefresh, List<NewsBean.NewsInfo> data) {
        // A null list counts as zero items.
        final int size = data == null ? 0 : data.size();
        // A refresh sends page 0 and its reply sets page_num to 1, however many refreshes overlap;
        // each load-more reply advances it, so the next load-more asks for the following page.
        page_num = isRefresh ? 1 : page_num + 1;
        refresh.setRefreshing(false);
        if (isRefresh) {
            adapter.setNewData(data);
            adapter.setEmptyView(emptyView);
        } else {
            if (size > 0) {
                adapter.addData(data);
            }
        }
        // A page shorter than the page size of 10 ends paging. For example, 7 items call
        // loadMoreEnd, while exactly 10 call loadMoreComplete and allow another request, which may
        // return 0 items and then end.
        if (size < 10) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void onRefresh() {
        // Load-more stays off while the refresh is pending, so scrolling cannot send a page
        // request that would reset isRefresh before this reply arrives.
        adapter.setEnableLoadMore(false);
        page_num = 0;
        isRefresh = true;
        getDatas();
    }

    @Override
    public void onLoadMoreRequested() {
        // page_num is left unchanged because the previous reply already advanced it to the next
        // page.
        isRefresh = false;
        getDatas();
    }

    private void getDatas() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "toplinelist");
        // Both paging values are sent as strings.
        params.put("page_num", page_num + "");
        params.put("page_size", "10");
        // The call does not return the result; the reply arrives later through mHandler.
        APIConnection.send(new JSONObject(params));
    }
}
