/*
 * Shows a profile header and a paged list of finished orders, both filled from one API reply with
 * obj "user" and act "dreamercenter". onRefresh and onLoadMoreRequested set isRefresh and
 * page_num, then getDreamcenterInfo sends the request through APIConnection. The reply comes back
 * to mHandler as message 102; the handler fills the header, builds FinishOrderInfo items and
 * passes them to setData, which updates the adapter and page_num. Because the request and the
 * reply share page_num and isRefresh, the reply is read in whatever mode the flag holds when it
 * arrives. EventBus events, onResume and pull-to-refresh all restart from page 0.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.SharepreferenceUserInfo;
import com.jalnelia.template.adapter.FinishOrderAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.bean.FinishOrderInfo;
import com.jalnelia.template.event.MessageEvent;
import com.jalnelia.template.i052.CircleImageView;
import com.lzy.imagepicker.ImagePicker;
import com.jalrivia.car.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DreamCenterActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.headview)
    CircleImageView headImage;
    @BindView(R.id.name)
    TextView nameText;
    @BindView(R.id.year)
    TextView yearText;
    @BindView(R.id.address)
    TextView addressText;
    @BindView(R.id.need_num)
    TextView need_numText;
    @BindView(R.id.order_num)
    TextView order_numText;
    @BindView(R.id.end_order_num)
    TextView end_order_numText;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.layout_title)
    RelativeLayout head_layout;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    private View emptyView;
    /**
     * Page index sent with the next request: onRefresh resets it to 0, and setData moves it
     * forward only after a successful reply.
     */
    private int page_num = 0;
    //true:刷新，false：加载更多
    protected boolean isRefresh = true;
    FinishOrderAdapter adapter;
    PopupWindow popWindow = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is registered before initDatas sends the first request, so that request's
        // reply can be delivered to it.
        APIConnection.registerHandler(mHandler);
        setContentView(R.layout.activity_dream_center_layout);
        // Binding has to come before initDatas and initViews, which use recycler, refresh and the
        // title views.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        ImagePicker.getInstance().setCrop(false);
        initDatas();
        initViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent mentity) {
        if (mentity != null) {
            Log.d("sdk-api", "DreamCenterActivity:" + mentity.getEventType());
            // Adding a requirement or an order elsewhere posts one of these two event types, and
            // either one reloads the list from page 0.
            if (mentity.getEventType().equals("drequirementadd")||mentity.getEventType().equals("dorderadd")) {
                //刷新列表
                onRefresh();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also refreshes, so on first start one request is sent from initDatas and a
        // second from here.
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        // Balances the EventBus registration made in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // Lets the content draw under the status bar; with a transparent bar and title layout,
            // the header shows through at the top.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        head_layout.setBackgroundColor(Color.TRANSPARENT);
        tvTitle.setVisibility(View.GONE);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.mipmap.btn_more);
        // Inflated with no parent; setData attaches it to the adapter after each refresh, so it
        // shows when page 0 returns no rows.
        emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.empty_view, null);
        TextView tv_title = (TextView) emptyView.findViewById(R.id.tv_title);
        tv_title.setText("暂无交易记录");
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        adapter = new FinishOrderAdapter(R.layout.item_finish_order_item, new ArrayList<FinishOrderInfo>());
        recycler.setLayoutManager(new LinearLayoutManager(
                getApplicationContext()));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.main_gray).sizeResId(R.dimen.dp_10).build());
        // Sends the page-0 request before the refresh and load-more listeners are attached.
        onRefresh();
        refresh.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is cast to FinishOrderInfo, and its id is passed to the detail screen
                // under the key "orderId".
                FinishOrderInfo finishOrderInfo = (FinishOrderInfo) adapter.getItem(position);
                Intent intent=new Intent(context,TradeDetailActivity.class);
                intent.putExtra("orderId",finishOrderInfo.getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 获取 梦想中心 信息
     */
    private void getDreamcenterInfo() {
        params.put("obj", "user");
        params.put("act", "dreamercenter");
        params.put("page_num", page_num + "");
        // The page size of 10 matches the threshold in setData that decides whether more pages may
        // exist.
        params.put("page_size", 10 + "");
        APIConnection.send(params);
    }

    private void setData(boolean isRefresh, List<FinishOrderInfo> data) {
        // A refresh reply sets page_num to 1 and each load-more reply advances it. A refresh sends
        // page 0 and its reply moves page_num to 1, so the next two load-more requests ask for pages 1 and 2.
        page_num = isRefresh ? 1 : page_num + 1;
        refresh.setRefreshing(false);
        // A null list counts as zero rows, so it ends paging just as an empty one does.
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            // Replaces the whole list, and the empty view is set again after each refresh.
            adapter.setNewData(data);
            adapter.setEmptyView(emptyView);
        } else {
            // An empty load-more page adds nothing but still ends paging below.
            if (size > 0) {
                adapter.addData(data);
            }
        }
        // A short page marks the end: 7 rows calls loadMoreEnd, while 10 rows calls
        // loadMoreComplete. If the last page holds exactly 10 rows, one more request returns 0
        // rows and ends paging.
        if (size < 10) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void onRefresh() {
        // Turns off load-more so a page request cannot start while the page-0 refresh is pending.
        adapter.setEnableLoadMore(false);
        page_num = 0;
        isRefresh = true;
        getDreamcenterInfo();
    }

    @Override
    public void onLoadMoreRequested() {
        // page_num is left unchanged here; it already holds the value that setData advanced after
        // the previous reply.
        isRefresh = false;
        getDreamcenterInfo();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 102 is handled, and a reply with no obj is dropped.
            if (msg.what == 102) {
                if (msg.obj == null) {
                    return;
                }
                JSONObject jo = (JSONObject) msg.obj;
                // The handler may receive replies to other requests, so only the obj/act pair this
                // screen sent is processed.
                if (jo.s("obj").equals("user") && jo.s("act").equals("dreamercenter")) {
                    // An empty ustr is the only case handled. With any other value, setData is not
                    // called, so page_num and the list stay as they were; the indicators are stopped.
                    if (TextUtils.isEmpty(jo.optString("ustr"))) {
                        // Assumes info is present whenever ustr is empty.
                        JSONObject info = jo.optJSONObject("info");
                        JSONArray list = info.optJSONArray("list");
                        // The avatar path comes from the stored "Account" preference rather than
                        // from the reply, joined to the application's image base path.
                        MyApplication.getInstance().getImageLoader().displayImage(MyApplication.imagePah
                                + SharepreferenceUserInfo.getValue(DreamCenterActivity.this.context, "Account", "headFid"), headImage);
                        addressText.setText(info.optString("address"));
                        yearText.setText(info.optString("years") + "年经验");
                        nameText.setText(info.optString("corname"));
                        need_numText.setText(info.optString("drequirement"));
                        order_numText.setText(info.optString("dorder"));
                        // Puts the done count into the "已完成…单" text through the %1$s placeholder.
                        end_order_numText.setText(String.format("已完成%1$s单", info.optString("done")));
                        List<FinishOrderInfo> finishOrderInfos = new ArrayList<>();
                        // A missing or empty list gives an empty item list, which setData treats
                        // as the last page.
                        if (list != null && list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                FinishOrderInfo finishOrderInfo = new FinishOrderInfo();
                                finishOrderInfo.setCarbrand(list.optJSONObject(i).optString("carbrand"));
                                finishOrderInfo.setCorname(list.optJSONObject(i).optString("corname"));
                                finishOrderInfo.setId(list.optJSONObject(i).optString("id"));
                                finishOrderInfo.setTime(list.optJSONObject(i).optString("time"));
                                finishOrderInfos.add(finishOrderInfo);
                            }
                        }
                        // Passes the flag as it stands now, so a refresh that started after a
                        // load-more request turns this reply into a refresh.
                        setData(isRefresh, finishOrderInfos);
                    } else {
                        // Stops both the pull-to-refresh spinner and the load-more footer, so the
                        // user can try again.
                        refresh.setRefreshing(false);
                        adapter.loadMoreFail();
                    }
                }
            }
        }
    };


    @OnClick({R.id.iv_back, R.id.iv_right, R.id.need_layout, R.id.order_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                //更多
                if (popWindow != null) {
                    popWindow.dismiss();
                }
                showAddPop();
                break;

            case R.id.need_layout:
                //梦想需求
                Intent intent = new Intent(this, MyNeedListActivity.class);
                startActivity(intent);
                break;
            case R.id.order_layout:
                //梦想订单
                Intent intent1 = new Intent(this, MyDreamOrderActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * 显示添加
     */
    public void showAddPop() {
        View contentView = getLayoutInflater().inflate(R.layout.popwindow_dream_more, null);
        // The PopupWindow is built on the first call only and reused after that.
        if (popWindow == null) {
            popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popWindow.setFocusable(true);
        popWindow.setTouchable(true);// 设置好参数之后再show
        // Focusable together with outside-touchable lets a tap outside the popup or the back key
        // close it.
        popWindow.setOutsideTouchable(true);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismiss, the animation style is set to 0 for the next time the popup is
                // shown.
                popWindow.setAnimationStyle(0);
            }
        });
        popWindow.update();
        popWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popWindow.getContentView().getMeasuredWidth();
        // Anchored to the window's top-right corner with offsets of 40 and 150 pixels; ivRight
        // only supplies the window token.
        popWindow.showAtLocation(ivRight, Gravity.RIGHT | Gravity.TOP, 40, 150);
        contentView.findViewById(R.id.create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //发布需求
                Intent intent = new Intent(context, SendNeedActivity.class);
                // Opens the screen for publishing a new requirement.
                startActivity(intent);
            }
        });
        contentView.findViewById(R.id.add_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //添加订单
                Intent intent = new Intent(context, AddDreamOrderActivity.class);
                // Opens the screen for adding a new dream order.
                startActivity(intent);
            }
        });
    }
}
