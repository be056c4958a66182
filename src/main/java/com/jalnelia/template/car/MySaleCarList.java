/*
 * Lists the cars the user has sold, one page at a time for each status filter, and handles the
 * per-order actions raised by the list adapter. Tapping a filter either shows that filter's cached
 * orders from orderMap or calls getMyCarList, which sends a findselledcarlist request for the page
 * stored in pageNumMap (0 when absent). handleMessages turns list replies into OrderInfo objects,
 * moves the filter's page on only after a full page, and appends them through setList. Order
 * actions open the payment, shipping or refund screens, or query logistics; the logistics dialog
 * then submits a findsendcar request for curOrderId.
 */
package com.jalnelia.template.car;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.car.adapter.CarListAdapter;
import com.jalnelia.template.car.adapter.FilterAdapter;
import com.jalnelia.template.car.bean.OrderInfo;
import com.jalnelia.template.view.KJListView;
import com.jalnelia.template.view.KJRefreshListener;
import com.jalnelia.template.view.LogisticsDialog;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我卖的车列表界面
 */
public class MySaleCarList extends BaseActivity implements KJRefreshListener,CarListAdapter.OnItemTextClick,LogisticsDialog.OnSubmitListen {
   
    /**
     * Shown in place of the list when the first page of the current filter comes back empty; its
     * text child retries the load through onClick.
     */
    LinearLayout emptyLayout;
    
    private KJListView mKJListView;
    private ListView listView;
    CarListAdapter mCarListAdapter;
    LogisticsDialog mLogisticsDialog;
    /**
     * Rows requested per call, and also the end-of-data test: a reply with fewer rows than this
     * turns load-more off.
     */
    int pageSize = 10;
    /**
     * Orders loaded so far for each filter string, in page order, so switching back to a filter
     * reuses them without a new request.
     */
    private Map<String,List<OrderInfo>> orderMap = new HashMap<>();
    /**
     * Next page number to request for each filter. A missing key means page 0, and it also means
     * no full page has arrived since the last refresh.
     */
    private Map<String,Integer> pageNumMap = new HashMap<>();
    /**
     * Key into both maps and the content value sent with each list request, so it must match the
     * strings the filter adapter returns.
     */
    private String curFilter = "全部";
    FilterAdapter filterAdapter;

    /**
     * Set by onRefund and read later by the findrefundrequest reply and by onSubmit; onQuery does
     * not change it.
     */
    private String curOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**初始化布局*/
    private void initView() {
        // Sets the screen title and content layout through the base class before any findViewById
        // below.
        initView("我卖的车", R.layout.mygarage_mian_layout);

        listView = (ListView) findViewById(R.id.listview1);
        mKJListView = (KJListView) findViewById(R.id.expandlistview);

        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        // The empty view's text reloads the current filter from its stored page.
        findViewById(R.id.text).setOnClickListener(this);

        mCarListAdapter = new CarListAdapter(this,this);
        mKJListView.setAdapter(mCarListAdapter);

        mKJListView.setOnRefreshListener(this);
        mKJListView.setPullLoadEnable(true);
        mKJListView.setPullRefreshEnable(true);


        filterAdapter = new FilterAdapter(this,2);
        listView.setAdapter(filterAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                String filter = (String) listView.getItemAtPosition(position);
                // The highlight moves even when the same filter is tapped again, but nothing
                // reloads in that case.
                filterAdapter.changeSelected(position);
                if(!curFilter.equals(filter)){
                    curFilter = filter;
                    // Cleared first so rows from the previous filter never mix with the new one
                    // while its request is pending.
                    mCarListAdapter.clear();
                    if(orderMap.containsKey(filter)){
                        mCarListAdapter.setDatas(orderMap.get(filter));
                        Integer nextPage = pageNumMap.get(filter);
                        // Load-more stays on only if the cache holds exactly nextPage full pages;
                        // for example, 20 rows with next page 2 gives 20 == 2*10, so it stays on,
                        // while 15 rows with next page 1 means a short last page, so it turns off.
                        mKJListView.setPullLoadEnable(orderMap.get(filter).size() == (nextPage == null ? 0 : nextPage) * pageSize);
                        mKJListView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }else {
                        // No cache for this filter yet: the adapter stays empty until the reply
                        // arrives, and the current filter's page is 0 unless an earlier full page
                        // set it.
                        getMyCarList();
                    }
                }


            }
        });

        getMyCarList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.text :
                getMyCarList();
                break;
        }
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // Only messages with what 102 whose JSONObject has obj "user" are handled here, then split
        // by act.
        if (msg.what == 102) {
            JSONObject jo = (JSONObject) msg.obj;

            if(jo.optString("obj").equals("user")) {

                if (jo.optString("act").equals("findselledcarlist")) {
                    // A reply to a request sent for another filter is not applied to this one.
                    if (!curFilter.equals(jo.optString("content"))) {
                        mKJListView.stopLoadMore();
                        mKJListView.stopPullRefresh();
                        return;
                    }

                    if (TextUtils.isEmpty(jo.optString("error"))) {
                        JSONArray data = jo.optJSONArray("data");
                        // A missing or empty data array goes to the else branch, which tells a
                        // first empty page apart from the end of paging.
                        if ((data != null) && (data.length() > 0)) {
                            emptyLayout.setVisibility(View.GONE);
                            mKJListView.setVisibility(View.VISIBLE);
                            List<OrderInfo> orderInfoList = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {

                                JSONObject item = data.optJSONObject(i);
                                OrderInfo orderInfo = new OrderInfo();
                                orderInfo.setAdd(item.optString("add"));
                                orderInfo.setCarsource(item.optString("carsource"));
                                orderInfo.setBody(item.optString("body"));
                                orderInfo.setSubject(item.optString("subject"));
                                orderInfo.setCarName(item.optString("carname"));
                                orderInfo.setId(item.optString("id"));
                                orderInfo.setEarnest(item.optString("earnest"));
                                orderInfo.setBuynumber(item.optString("buynumber"));
                                orderInfo.setName(item.optString("name"));
                                orderInfo.setPay(item.optString("pay"));
                                orderInfo.setPrice(item.optString("price"));
                                orderInfo.setRefund(item.optString("refund"));
                                orderInfo.setRefundname(item.optString("refundname"));
                                orderInfo.setSeckill(item.optString("seckill"));
                                orderInfo.setTraffic(item.optString("traffic"));
                                orderInfo.setTime(item.optString("time"));
                                orderInfo.setStatus(item.optString("status"));
                                orderInfo.setShopname(item.optString("shopname"));
                                orderInfo.setType(item.optString("type"));
                                // Stores a full image reference by prefixing
                                // MyApplication.imagePah to the returned pictureid.
                                orderInfo.setPictureid(MyApplication.imagePah + item.optString("pictureid"));
                                orderInfo.setColor(item.optString("color"));
                                orderInfo.setDeadline(item.optString("deadline"));
                                orderInfo.setSale(item.optString("sale"));
                                orderInfo.setPhone(item.optString("phone"));
                                orderInfoList.add(orderInfo);
                            }

                            int curPageNo;
                            if(pageNumMap.containsKey(curFilter)){
                                curPageNo = pageNumMap.get(curFilter);
                            }else {
                                curPageNo = 0;
                            }
                            // Page 0 means a fresh load or a refresh, so the old cached list is
                            // dropped and setList starts a new one instead of appending
                            // duplicates.
                            if(curPageNo == 0){
                                orderMap.remove(curFilter);
                            }
                            // Exactly pageSize rows counts as more data: with 10 rows the counter
                            // moves, for example from 0 to 1, and a later empty page 1 is handled
                            // by the else branch below.
                            if (orderInfoList.size() < pageSize) {
                                //已到尽头，没有下一页
                                mKJListView.setPullLoadEnable(false);
                            } else {
                                //不是尽头则为下一页加载
                                mKJListView.setPullLoadEnable(true);
                                // Only a full page moves the counter on, so a short page leaves
                                // the next request pointing at the same page.
                                curPageNo ++;
                                pageNumMap.put(curFilter,curPageNo);
                            }
                            setList(orderInfoList);
                        } else {
                            //没有加载到更多
                            if(!pageNumMap.containsKey(curFilter)){
                                // No stored page means this was the first page, so the list is
                                // hidden and the empty view shown. With a stored page, the rows
                                // already loaded stay and only load-more is turned off.
                                orderMap.remove(curFilter);
                                emptyLayout.setVisibility(View.VISIBLE);
                                mKJListView.setVisibility(View.GONE);
                            }
                            mKJListView.setPullLoadEnable(false);

                        }
                    } else {
                        // On a server error, load-more is turned off and the error text is shown;
                        // the cached rows are left as they are.
                        mKJListView.setPullLoadEnable(false);
                        Toast.makeText(this, jo.optString("error"), Toast.LENGTH_SHORT).show();
                    }


                    // Both spinners stop for every list reply to the current filter; replies for
                    // another filter stop them at the early return.
                    mKJListView.stopLoadMore();
                    mKJListView.stopPullRefresh();
                }else if (jo.optString("act").equals("findrefundrequest")) {
                    // A non-empty info means success: the list is reloaded from page 0 and the
                    // refund screen opens for the order saved by onRefund.
                    if(!TextUtils.isEmpty(jo.optString("info"))){
                        Toast.makeText(this,jo.optString("info"), Toast.LENGTH_SHORT).show();
                        onRefresh();
                        Intent intent = new Intent(this,RefundActivity.class);
                        intent.putExtra("orderId",curOrderId);
                        startActivity(intent);
                    }else{
                        Toast.makeText(this,jo.optString("error"), Toast.LENGTH_SHORT).show();
                    }
                }else if (jo.optString("act").equals("findreadtraffic")) {
                    // The list is reloaded, then a logistics dialog shows company, name, number
                    // and phone; its submit comes back through onSubmit.
                    onRefresh();
                    Object[] strs = new Object[4];
                    strs[0]  = jo.optString("company");
                    strs[1]  = jo.optString("name");
                    strs[2]  = jo.optString("number");
                    strs[3]  = jo.optString("phone");
                    mLogisticsDialog = new LogisticsDialog(this, this,strs);
                    mLogisticsDialog.show();
                }else if (jo.optString("act").equals("findsendcar")) {
                    if(!TextUtils.isEmpty(jo.optString("info"))){
                        Toast.makeText(this,jo.optString("info"), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(this,jo.optString("error"), Toast.LENGTH_SHORT).show();
                    }
                }

            }

        }
    }

    /**添加列表*/
    private void setList(List<OrderInfo> list){
        // Appends in place to the cached list, then hands that same list object to the adapter, so
        // the cache and the adapter see the same rows.
        if(orderMap.containsKey(curFilter)){
            List<OrderInfo> oldList = orderMap.get(curFilter);
            oldList.addAll(list);
            orderMap.put(curFilter,oldList);
        }else {
            orderMap.put(curFilter,list);
        }
        mCarListAdapter.setDatas(orderMap.get(curFilter));
    }

    @Override
    public void onRefresh() {
        // Dropping the page number makes getMyCarList ask for page 0, and the page-0 reply then
        // replaces the cached list.
        pageNumMap.remove(curFilter);
        getMyCarList();
    }

    @Override
    public void onLoadMore() {
        // Requests the page stored after the last full page; the reply appends through setList.
        getMyCarList();
    }

    @Override
    public void onPay(OrderInfo orderInfo) {
        // Opens payment with type 1 and no action extra, so PayActivity takes its car-order path
        // and rebuilds its data from this OrderInfo.
        Intent intent = new Intent(this,PayActivity.class);
        intent.putExtra("orderInfo",orderInfo);
        intent.putExtra("type",1);
        startActivity(intent);
    }

    @Override
    public void onRefund(OrderInfo orderInfo) {
        // Kept for the replies and requests that follow: findrefundrequest and onSubmit use it.
        curOrderId = orderInfo.getId();
        // The action label picks the target: "发货" opens i157Activity with the order, the two
        // refund labels open RefundActivity for the order id, and any other label only saves the
        // id.
        String name = orderInfo.getRefundname();
        if(name.equals("发货")){
            Intent intent = new Intent(this,i157Activity.class);
            intent.putExtra("orderInfo",orderInfo);
            startActivity(intent);
        }else if(name.equals("查看退款") || name.equals("退款中")){
            Intent intent = new Intent(this,RefundActivity.class);
            intent.putExtra("orderId",curOrderId);
            startActivity(intent);
        }
    }

    @Override
    public void onQuery(String orderId) {
        // params is shared with every request, so it is cleared first to keep keys from an earlier
        // call out of this one.
        params.clear();
        params.put("obj", "user");
        params.put("act", "findreadtraffic");
        params.put("id", orderId);
        APIConnection.send(params);
    }

    /**获取我卖的车列表*/
    private void getMyCarList() {
        // The page comes from pageNumMap, and the filter is sent as content so the reply can be
        // matched against curFilter.
        int pageNum;
        if(pageNumMap.containsKey(curFilter)){
            pageNum = pageNumMap.get(curFilter);
        }else {
            pageNum = 0;
        }
        params.clear();
        params.put("obj","user");
        params.put("act","findselledcarlist");
        params.put("page_num",pageNum);
        params.put("page_size",pageSize);
        params.put("content",curFilter);
        APIConnection.send(params);
    }

    @Override
    public void onSubmit(HashMap<String, Object> param) {
        // Entries from the dialog are added last, so any key it supplies that also appears above,
        // such as id, replaces that value.
        mLogisticsDialog.dismiss();
        params.clear();
        params.put("obj", "user");
        params.put("act", "findsendcar");
        params.put("id", curOrderId);
        params.putAll(param);
        APIConnection.send(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The logistics dialog exists only after a findreadtraffic reply, so it is checked before
        // being dismissed with the activity.
        if(mLogisticsDialog != null){
            mLogisticsDialog.dismiss();
        }

    }
}
