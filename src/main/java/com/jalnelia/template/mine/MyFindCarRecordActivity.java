/*
 * Shows the user's car-search records as a paged, pull-to-refresh list, filtered by a label picked
 * in a side ListView. Each filter label keeps its own cached records in orderMap and its next page
 * number in pageNumMap. getMyCarList sends a "user"/"mysearchlist" request for the current filter
 * and page. handleMessages turns the reply into SearchCarBean items, decides whether another page
 * exists, and appends the items through setList. Pull-to-refresh resets the filter's page, so the
 * next reply replaces its cache. CarListAdapter item actions open either the record detail screen
 * or PayActivity.
 */
package com.jalnelia.template.mine;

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
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.car.PayActivity;
import com.jalnelia.template.car.adapter.FilterAdapter;
import com.jalnelia.template.index.bean.SearchCarBean;
import com.jalnelia.template.mine.adapter.CarListAdapter;
import com.jalnelia.template.view.KJListView;
import com.jalnelia.template.view.KJRefreshListener;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的寻车记录
 *
 */
public class MyFindCarRecordActivity extends BaseActivity implements KJRefreshListener, CarListAdapter.OnItemTextClick{

    private KJListView mKJListView;
    private ListView listView;
    CarListAdapter mCarListAdapter;
    FilterAdapter filterAdapter;
    LinearLayout emptyLayout;
    /**
     * Page size sent to the server; a reply with fewer items than this is treated as the last
     * page.
     */
    int pageSize = 10;
    /**
     * Per filter label, the records accumulated across pages; the adapter is handed this same list
     * object.
     */
    private Map<String, List<SearchCarBean>> orderMap = new HashMap<String, List<SearchCarBean>>();
    /**
     * Per filter label, the next page index to request. A missing entry means page 0, and the
     * value grows only after a full page arrives.
     */
    private Map<String, Integer> pageNumMap = new HashMap<String, Integer>();
    /**
     * Current filter label. It is sent as "content" and compared with the reply's "content" to
     * tell which filter a reply belongs to.
     */
    private String curFilter = "全部";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    private void initView() {
        initView("我的寻车", R.layout.my_searchcar_list_layout);
        listView = (ListView) findViewById(R.id.listview1);
        mKJListView = (KJListView) findViewById(R.id.expandlistview);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        // Tapping this view reloads the current filter at its stored page (see onClick).
        findViewById(R.id.text).setOnClickListener(this);
        
        mCarListAdapter = new CarListAdapter(this,this);
        mKJListView.setAdapter(mCarListAdapter);
        mKJListView.setOnRefreshListener(this);
        mKJListView.setPullLoadEnable(true);
        mKJListView.setPullRefreshEnable(true);

        filterAdapter = new FilterAdapter(this, 1);
        listView.setAdapter(filterAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                String str = (String) listView.getItemAtPosition(position);
                // The selection highlight moves even when the same label is tapped again; only a
                // different label triggers a reload.
                filterAdapter.changeSelected(position);
                if (!curFilter.equals(str)) {
                    curFilter = str;
                    mCarListAdapter.clear();
                    if (orderMap.containsKey(str)) {
                        mCarListAdapter.setDatas(orderMap.get(str));
                        // Load-more stays on only if the cached count equals pages × pageSize,
                        // meaning the last page came back full. With 2 pages and pageSize 10, 20
                        // cached items enable it and 17 disable it.
                        mKJListView.setPullLoadEnable(orderMap.get(str).size() == (pageNumMap
                                .containsKey(str) ? pageNumMap.get(str) : 0) * pageSize);
                        mKJListView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    }else {
                        // With no cache for this label, the page stored in pageNumMap is fetched,
                        // or page 0 if there is none.
                        getMyCarList();
                    }
                }
            }
        });
        // Initial load, for the default "全部" filter.
        getMyCarList();
    }

    
    @Override
    public void onClick(View v) {
    	super.onClick(v);
    	switch (v.getId()) {
		case R.id.text:
			getMyCarList();
			break;

		default:
			break;
		}
    };

    /**
     * 处理返回消息
     */
    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        if (msg.what == 102) {// 接收服务器返回的消息
            final JSONObject jo = (JSONObject) msg.obj;
            // A reply to a request sent for another filter than curFilter is dropped.
            if (jo.optString("obj").equals("user") && jo.optString("act").equals("mysearchlist")) {
                if (!curFilter.equals(jo.optString("content"))) {
                    // Both spinners are still stopped, so the list is not left stuck in a loading
                    // state.
                    mKJListView.stopLoadMore();
                    mKJListView.stopPullRefresh();
                    return;
                }
                if (TextUtils.isEmpty(jo.optString("error"))) {
                    JSONArray data = jo.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        mKJListView.setVisibility(View.VISIBLE);

                        List<SearchCarBean> orderInfoList = new ArrayList<SearchCarBean>();
                        for (int i = 0; i < data.length(); i++) {
                            SearchCarBean mSearchCarBean = new SearchCarBean();
                            JSONObject item = data.optJSONObject(i);
                            mSearchCarBean.setCarsource(item.optString("carsource"));
                            mSearchCarBean.setName(item.optString("name"));
                            mSearchCarBean.setEarnest(item.optString("earnest"));
                            mSearchCarBean.setId(item.optString("id"));
                            mSearchCarBean.setStatus(item.optString("status"));
                            mSearchCarBean.setTime(item.optString("time"));
                            mSearchCarBean.setColor(item.optString("color"));
                            mSearchCarBean.setFlag(item.optString("flag"));
                            mSearchCarBean.setBody(item.optString("body"));
                            mSearchCarBean.setSubject(item.optString("subject"));
                            mSearchCarBean.setRegion(item.optString("region"));
                            orderInfoList.add(mSearchCarBean);
                        }
                        // curPageNo is the page this reply answers; page 0 means a first load or a
                        // refresh.
                        int curPageNo = 0;
                        if (pageNumMap.containsKey(curFilter)) {
                            curPageNo = pageNumMap.get(curFilter);
                        }

                        if (curPageNo == 0) {
                            // On page 0 the old cache is dropped, so setList starts a fresh list
                            // instead of appending to stale items.
                            orderMap.remove(curFilter);
                        }

                        // A short page disables load-more and leaves the counter unchanged. A full
                        // page advances it. For example, page_num 0 returning 10 items stores 1,
                        // so the next request asks for page_num 1.
                        if (orderInfoList.size() < pageSize) {
                            mKJListView.setPullLoadEnable(false);
                        } else {
                            mKJListView.setPullLoadEnable((true));
                            curPageNo++;
                            pageNumMap.put(curFilter, curPageNo);
                        }

                        setList(orderInfoList);
                    } else {
                        // An empty first page clears the cache and shows the empty layout. An
                        // empty later page keeps the items already shown and only stops paging.
                        if (!pageNumMap.containsKey(curFilter)) {
                            orderMap.remove(curFilter);
                            emptyLayout.setVisibility(View.VISIBLE);
                            mKJListView.setVisibility(View.GONE);
                        }
                        mKJListView.setPullLoadEnable(false);
                    }

                } else {
                    mKJListView.setPullLoadEnable(false);
                    Toast.makeText(this, jo.optString("error"), Toast.LENGTH_SHORT).show();
                    // On error, the empty layout is shown only if nothing is cached for this
                    // filter; otherwise the existing records stay visible.
                    if (!orderMap.containsKey(curFilter)) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        mKJListView.setVisibility(View.GONE);
                    }
                }

                // The spinners are stopped after every handled reply for this filter, whether it
                // succeeded, came back empty or failed.
                mKJListView.stopLoadMore();
                mKJListView.stopPullRefresh();
            }
        }

    }

    /**
     * Appends to the cached list in place when one exists, otherwise stores the new list, then
     * gives the adapter the whole accumulated list.
     */
    private void setList(List<SearchCarBean> list) {
        if (orderMap.containsKey(curFilter)) {
            List<SearchCarBean> oldList = orderMap.get(curFilter);
            oldList.addAll(list);
            orderMap.put(curFilter, oldList);
        } else {
            orderMap.put(curFilter, list);
        }
        mCarListAdapter.setDatas(orderMap.get(curFilter));
    }



    @Override
    public void onRefresh() {
        // Removing the counter makes the request ask for page 0; the cache is then replaced when
        // that reply arrives.
        pageNumMap.remove(curFilter);
        getMyCarList();
    }

    @Override
    public void onLoadMore() {
        // Requests the page stored for the current filter, which was advanced by the last full
        // reply.
        getMyCarList();
    }

    private void getMyCarList() {

        int i = 0;
        if (pageNumMap.containsKey(curFilter)) {
            i = pageNumMap.get(curFilter);
        }
        // params is an inherited field reused by every request, so it is cleared first to drop
        // keys from earlier calls.
        params.clear();
        params.put("obj", "user");
        params.put("act", "mysearchlist");
        params.put("page_num", i);
        params.put("page_size", pageSize);
        params.put("content", curFilter);
        APIConnection.send(params);//发送到服务器
    }

	@Override
	public void onPay(SearchCarBean mSearchCarBean, String type) {
		Intent intent = new Intent();
    	if ("look".equals(type)) {
			intent.setClass(MyFindCarRecordActivity.this, SearchCarDetailActivity.class);
			intent.putExtra("id", mSearchCarBean.getId());
		}else if ("pay".equals(type)) {
			intent.setClass(MyFindCarRecordActivity.this, PayActivity.class);
    		intent.putExtra("action", 1);
    		intent.putExtra("type", 1);
    		intent.putExtra("searchInfo", mSearchCarBean);
		}
		startActivity(intent);
	}

}
