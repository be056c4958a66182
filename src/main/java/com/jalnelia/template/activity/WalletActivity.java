/*
 * Shows the user's wallet: a balance and a paged list of trade records, loaded through
 * APIConnection. Requests go out from getMyWalletInfo and getDatas, and their replies come back as
 * JSONObject messages to mHandler, which sends mywallet replies to the balance text and bank list
 * and tradelist replies to setData. Paging state lives in page_num and isRefresh; onRefresh and
 * onLoadMoreRequested set it before each request, and it is read again when the reply arrives. A
 * mywithdraw event from EventBus reloads both the balance and the list.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.adapter.TradelistAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.TradeBean;
import com.jalnelia.template.event.MessageEvent;
import com.jalrivia.car.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p>钱包</p>
 */
public class WalletActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.text1)
    TextView moneyText;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    /**
     * Holds the trade rows; it is created in initDatas, so it is null before that.
     */
    private TradelistAdapter adapter;
    /**
     * Page index sent with the next tradelist request; onRefresh resets it to 0 and setData
     * advances it.
     */
    private int page_num = 0;
    /**
     * mHandler reads this when a tradelist reply arrives, not when the request left, so a reply
     * counts as refresh or load-more according to whichever request was made last.
     */
    protected boolean isRefresh = true;
    /**
     * The adapter shows this when a refresh returns no rows.
     */
    private View emptyView;
    /**
     * Receipt entries from the last mywallet reply that had a money value; passed to
     * TakeMoneyActivity as the banks extra.
     */
    private ArrayList<String> bankList = new ArrayList<>();

    /**
     * APIConnection delivers replies here once onCreate registers the handler; only what 102 with
     * a JSONObject payload is handled, and its obj and act fields decide the branch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 102: {
                    if (msg.obj != null) {
                        JSONObject jo = (JSONObject) msg.obj;
                        Log.e(TAG, jo.toString());
                        String json = jo.toString();
                        if (jo.s("obj").equals("user") && jo.s("act").equals("tradelist")) {
                            // Gson parses the whole reply into TradeBean, and its info list
                            // becomes the page.
                            TradeBean mTradeBean = baseGson.fromJson(json, TradeBean.class);
                            setData(isRefresh, mTradeBean.getInfo());
                        } else if (jo.s("obj").equals("user") && jo.s("act").equals("mywallet")) {
                            // A non-empty error is shown as a toast; without an error, an empty
                            // money value leaves both the balance text and bankList as they were.
                            if (TextUtils.isEmpty(jo.optString("error"))) {
                                if(!TextUtils.isEmpty(jo.optString("money"))){
                                    // Up to two decimals with no trailing zeros: 100 shows as 100,
                                    // 12.5 as 12.5, and 3.14159 as 3.14.
                                    NumberFormat nf = new DecimalFormat("#0.##");
                                     Double d = Double.parseDouble(jo.optString("money"));
                                    String str=nf.format(d);
                                    moneyText.setText(str);
                                    JSONArray banks = jo.optJSONArray("receipt");

                                    // Cleared first so entries from an earlier reply do not
                                    // remain; a missing receipt array leaves the list empty.
                                    bankList.clear();
                                    for (int i = 0; banks != null && i < banks.length(); i++){
                                        bankList.add(banks.optString(i));
                                    }
                                }
                            }else{
                                Toast.makeText(context,jo.optString("error"),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet_layout);
        // Views must be bound before initViews touches them, and the handler must be registered
        // before initDatas sends its first requests so that their replies reach it.
        ButterKnife.bind(this);
        APIConnection.registerHandler(mHandler);
        initViews();
        initDatas();
        EventBus.getDefault().register(this);
    }

    /**
     * A mywithdraw event reloads the balance and restarts the list from page 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if(event != null && event.getEventType().equals("mywithdraw")){
            getMyWalletInfo();
            onRefresh();
        }
    }

    private void getMyWalletInfo() {
        // params is the map inherited from BaseActivity; clearing it drops keys left by any
        // earlier request.
        params.clear();
        params.put("obj", "user");
        params.put("act", "mywallet");
        APIConnection.send(params);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // From Lollipop on, content is laid out under a transparent status bar, and the title bar
        // is made transparent to match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        layoutTitle.setBackgroundColor(Color.TRANSPARENT);
        ivRight.setVisibility(View.INVISIBLE);
        tvTitle.setText("钱包");
        // Inflated without a parent so the adapter can attach it later as its empty view.
        emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.empty_view, null);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // Starts with an empty list; rows arrive only through setData.
        adapter = new TradelistAdapter(R.layout.item_trade_layout, new ArrayList<TradeBean.TradeIngo>());
        recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this)
                        .colorResId(R.color.main_gray)
                        .sizeResId(R.dimen.dp_9)
                        .build());
        // Both first requests go out before the refresh and load-more listeners are attached.
        getMyWalletInfo();
        onRefresh();
        refresh.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);
    }

    @OnClick({R.id.iv_back, R.id.text1, R.id.text2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Opens the withdrawal screen with the bank list from the latest mywallet reply, which
            // is empty if no reply has arrived yet.
            case R.id.text2:
                Intent intent = new Intent(this, TakeMoneyActivity.class);
                intent.putStringArrayListExtra("banks", bankList);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here so that replies and events stop reaching a destroyed activity.
        APIConnection.removeHandler(mHandler);
        EventBus.getDefault().unregister(this);
    }

    private void setData(boolean isRefresh, List<TradeBean.TradeIngo> data) {
        // Counted per response, whether or not it held rows. A refresh asks for page 0, its answer
        // sets page_num to 1, and the next load-more asks for page 1.
        page_num = isRefresh ? 1 : page_num + 1;
        // Ends the pull-to-refresh spinner for either kind of reply.
        refresh.setRefreshing(false);
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            // A refresh replaces every row; null or empty data leaves the empty view showing.
            adapter.setNewData(data);
            adapter.setEmptyView(emptyView);
        } else {
            if (size > 0) {
                adapter.addData(data);
            }
        }

        // Pages hold up to 10 rows, matching page_size, so fewer than 10 marks the last page. A
        // reply of 7 rows ends loading; exactly 10 allows one more request, which ends loading if
        // it returns nothing.
        if (size < 10) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }


    @Override
    public void onRefresh() {
        // Load-more is turned off while page 0 is requested.
        adapter.setEnableLoadMore(false);
        page_num = 0;
        isRefresh = true;
        getDatas();
    }

    @Override
    public void onLoadMoreRequested() {
        // page_num stays as the last reply set it, so this asks for the next page.
        isRefresh = false;
        getDatas();
    }

    private void getDatas() {
        // A local map, separate from the inherited params, so this request shares no keys with
        // getMyWalletInfo.
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "tradelist");
        // Both paging values are sent as strings.
        params.put("page_num", page_num + "");
        params.put("page_size", "10");
        APIConnection.send(new JSONObject(params));
    }
}
