/*
 * Shows a paged list of car entries, ten per request through APIConnection, with pull-to-refresh,
 * load-more and two filter popups, one over audit-status labels and one over stock-type labels.
 * getList sends requests and the replies arrive later in mHandler, which passes carcenterlist
 * replies to setData. The paging fields page_num and isRefresh are shared between the request side
 * and that handler. Picking a filter stores its label in status or deadline and reloads from page
 * 0. A carupdown reply or a PartnerModifyEvent also reloads the list, and the handler and event
 * bus registrations made in onCreate are removed in onDestroy.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.adapter.MyGarageAdapter;
import com.jalnelia.template.adapter.StockStateAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.bean.MyGarageBean;
import com.jalnelia.template.bean.StockStatusBean;
import com.jalnelia.template.event.PartnerModifyEvent;
import com.example.zhouwei.library.CustomPopWindow;
import com.jalrivia.car.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/*
 * 我的车库
 */
public class MyGarageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_state)
    ImageView ivState;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.layout_state)
    LinearLayout layoutState;
    @BindView(R.id.iv_stock_state)
    ImageView ivStockState;
    @BindView(R.id.tv_stock_state)
    TextView tvStockState;
    @BindView(R.id.layout_stock_state)
    LinearLayout layoutStockState;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    /**
     * Created in initViews with an empty list; rows are put into it only by setData.
     */
    private MyGarageAdapter adapter;
    /**
     * Read from the hideWatch intent extra, false when absent, and handed to the adapter in
     * initViews.
     */
    private boolean hideWatch;//是否隐藏

    /**
     * Options for the audit-status popup; each popup adapter is built over this same list, so the
     * selected flag survives closing and reopening the popup.
     */
    private List<StockStatusBean> auditStatusBeans = new ArrayList<>();
    /**
     * Options for the stock-type popup, shared with its popup adapter in the same way.
     */
    private List<StockStatusBean> stockStatusBean = new ArrayList<>();
    /**
     * Popup height in pixels: the second value of getScreenWidthAndHeight less the status bar
     * height, computed in onCreate.
     */
    private int popHeigh;
    /**
     * Label strings used only to build auditStatusBeans and stockStatusBean in initDatas.
     */
    private List<String> mAuditList = new ArrayList<>();
    private List<String> mStockList = new ArrayList<>();
    /**
     * Placeholder the adapter shows when a refresh returns no rows.
     */
    private View emptyView;
    /**
     * Stock-type filter sent as the deadline parameter; it holds the chosen label text itself and
     * starts at 所有, matching the option preselected in initDatas.
     */
    private String deadline = "所有";
    /**
     * Audit-status filter sent as the status parameter, set the same way from the audit popup.
     */
    private String status = "所有";
    /**
     * Page for the next request: 0 for a refresh, then advanced by setData after every list reply.
     */
    private int page_num = 0;
    /**
     * Tells mHandler whether to replace or append the next list reply; it is read when the reply
     * arrives, not stored with the request.
     */
    protected boolean isRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_garage);
        ButterKnife.bind(this);
        // The handler is registered before getList so the first list reply has a receiver.
        APIConnection.registerHandler(mHandler);
        EventBus.getDefault().register(this);
        // Inflated once and reused as the adapter's empty view on every refresh.
        emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.empty_view, null);
        initDatas();
        tvRight.setVisibility(View.VISIBLE);
        // Must be read before initViews, which passes it to the adapter.
        hideWatch = getIntent().getBooleanExtra("hideWatch", false);
        popHeigh = MyApplication.getScreenWidthAndHeight()[1] - MyApplication.getStatusBarHeight();
        initViews();
        // The first load uses page 0 with both filters at 所有, and isRefresh starts true, so
        // setData replaces the list.
        getList();
    }

    /**
     * Builds the carcenterlist request from the current filter and page fields; mHandler matches
     * the reply by its obj and act values, not by a request id, and page_size 10 is the same
     * number setData uses to decide whether more pages exist.
     */
    private void getList() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "carcenterlist");
        params.put("status", status);
        params.put("deadline", deadline);
        params.put("page_num", page_num + "");
        params.put("page_size", "10");
        APIConnection.send(new JSONObject(params));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops API replies and bus events from reaching this activity after it
        // is destroyed.
        APIConnection.removeHandler(mHandler);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        mAuditList.add("所有");
        mAuditList.add("待审核");
        mAuditList.add("上架");
        mAuditList.add("下架");
        mAuditList.add("审核拒绝");
        for (String name : mAuditList) {
            StockStatusBean bean = new StockStatusBean(name);
            if ("所有".equals(bean.getText())) {
                bean.setSelect(true);
            }
            auditStatusBeans.add(bean);
        }
        mStockList.add("所有");
        mStockList.add("现货");
        mStockList.add("到港");
        mStockList.add("期货");
        for (String name : mStockList) {
            StockStatusBean bean = new StockStatusBean(name);
            if ("所有".equals(bean.getText())) {
                bean.setSelect(true);
            }
            stockStatusBean.add(bean);
        }

    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("我的车库");
        adapter = new MyGarageAdapter(R.layout.item_my_garage, new ArrayList<>());
        adapter.setHideWatch(hideWatch);
        recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(0xFFF8F8F8)
                .sizeResId(R.dimen.dp_10)
                .build());
        // Pull-to-refresh and load-more both route back to this activity's onRefresh and
        // onLoadMoreRequested.
        refresh.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);
    }

    @OnClick({R.id.iv_back, R.id.layout_state, R.id.layout_stock_state})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_state:
                // The arrow is turned up after the popup opens and back down by the popup's
                // dismiss listener or item click.
                popState();
                ivState.setImageResource(R.mipmap.up_pop);
                break;
            case R.id.layout_stock_state:
                popStockState();
                ivStockState.setImageResource(R.mipmap.up_pop);
                break;
        }
    }

    /**
     * Opens the stock-type popup below layoutState. A new adapter is made on each open, but it is
     * built over the shared stockStatusBean list, so the previous choice still shows as selected.
     * Choosing an item clears every selected flag, marks the clicked one, closes the popup, stores
     * its label in deadline and tvStockState, and calls onRefresh.
     */
    private void popStockState() {
        //处理popWindow 显示内容
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_stock_state, null, false);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        StockStateAdapter adapter = new StockStateAdapter(R.layout.item_stock_state, stockStatusBean);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(0xffe5e5e5)
                .sizeResId(R.dimen.smallheight)
                .marginResId(R.dimen.dp_8, R.dimen.dp_12)
                .build());
        //创建并显示popWindow
        final CustomPopWindow mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, popHeigh)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Both arrows are reset, so this listener works whichever popup's icon was
                        // turned up.
                        ivState.setImageResource(R.mipmap.down_pop);
                        ivStockState.setImageResource(R.mipmap.down_pop);
                    }
                })
                .setOutsideTouchable(false)
                .create()
                .showAsDropDown(layoutState, 0, 0);
        // The listener is attached after the popup is shown and reaches it through the final
        // mCustomPopWindow captured here.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                for (StockStatusBean bean : stockStatusBean) {
                    bean.setSelect(false);
                }
                // position indexes stockStatusBean directly because the adapter shows that same
                // list in the same order.
                stockStatusBean.get(position).setSelect(true);
                adapter.notifyDataSetChanged();
                mCustomPopWindow.dissmiss();
                deadline = stockStatusBean.get(position).getText();
                tvStockState.setText(deadline);
                ivState.setImageResource(R.mipmap.down_pop);
                ivStockState.setImageResource(R.mipmap.down_pop);
                // Resets page_num to 0 so the filtered results replace the current rows instead of
                // being appended.
                onRefresh();
            }
        });
    }

    /**
     * Same flow as popStockState for the audit options: it uses auditStatusBeans, writes the
     * chosen label to status and tvState, and is anchored below layoutState with the same popHeigh
     * height.
     */
    private void popState() {
        //处理popWindow 显示内容
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_stock_state, null, false);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        StockStateAdapter adapter = new StockStateAdapter(R.layout.item_stock_state, auditStatusBeans);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(0xffe5e5e5)
                .sizeResId(R.dimen.smallheight)
                .marginResId(R.dimen.dp_8, R.dimen.dp_12)
                .build());
        //创建并显示popWindow
        final CustomPopWindow mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, popHeigh)
                .setOutsideTouchable(false)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        ivState.setImageResource(R.mipmap.down_pop);
                        ivStockState.setImageResource(R.mipmap.down_pop);
                    }
                })
                .create()
                .showAsDropDown(layoutState, 0, 0);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                for (StockStatusBean bean : auditStatusBeans) {
                    bean.setSelect(false);
                }
                auditStatusBeans.get(position).setSelect(true);
                adapter.notifyDataSetChanged();
                mCustomPopWindow.dissmiss();
                // The label text itself becomes the filter value, e.g. choosing 上架 sends status 上架
                // on the next getList.
                status = auditStatusBeans.get(position).getText();
                tvState.setText(status);
                ivState.setImageResource(R.mipmap.down_pop);
                ivStockState.setImageResource(R.mipmap.down_pop);
                onRefresh();
            }
        });
    }

    /**
     * Called once per list response. A refresh response sets page_num to 1 and a load-more response
     * moves it up by one, so after a refresh (page 0) the next load-more asks for page 1. A page
     * with fewer than 10 items, including a null or
     * empty one, ends load-more; a full page of 10 allows another request. That threshold must
     * match the page_size sent in getList.
     */
    private void setData(boolean isRefresh, List<MyGarageBean.CarinfoBean> data) {
        page_num = isRefresh ? 1 : page_num + 1;
        refresh.setRefreshing(false);
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            adapter.setNewData(data);
            // The empty view is set after the new data, so a refresh that returns nothing shows
            // the placeholder.
            adapter.setEmptyView(emptyView);
        } else {
            // A load-more that returns no rows adds nothing, and the size check below then ends
            // paging.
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
    public void onLoadMoreRequested() {
        isRefresh = false;
        getList();
    }

    @Override
    public void onRefresh() {
        adapter.setEnableLoadMore(false);
        page_num = 0;
        isRefresh = true;
        getList();
    }

    /**
     * Receives API replies delivered to registered handlers; a message with no object is ignored.
     * Replies are told apart by their obj and act fields: a carcenterlist reply is parsed with
     * baseGson into MyGarageBean and its car list goes to setData, while a carupdown reply reloads
     * the list and posts a PartnerModifyEvent on the default bus.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();
                if (jo.s("obj").equals("user") && jo.s("act").equals("carcenterlist")) {
                    MyGarageBean homeInfoBean = baseGson.fromJson(json, MyGarageBean.class);
                    setData(isRefresh, homeInfoBean.getCarinfo());
                } else if (jo.s("obj").equals("user") && jo.s("act").equals("carupdown")) {
                    onRefresh();
                    EventBus.getDefault().post(new PartnerModifyEvent());
                }
            }
        }
    };

    @Subscribe
    public void partnerModifyEvent(PartnerModifyEvent event) {
        onRefresh();
    }

    @OnClick(R.id.tv_right)
    public void onViewClicked() {
        startActivity(new Intent(getApplicationContext(), PulishCarActivity.class));
    }
}
