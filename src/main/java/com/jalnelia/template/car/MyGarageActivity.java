/*
 * Lists the user's car orders page by page under a selectable filter, keeps the loaded pages for
 * each filter, and starts per-order actions such as paying, refunds, shipping and a logistics
 * query. Choosing a filter switches curFilter and either shows the cached list from orderMap or
 * calls getMyCarList, which requests the next page recorded in pageNumMap. handleMessages parses
 * each reply, appends it through setList and advances the page counter only after a full page.
 * onRefund records curOrderId before opening a dialog, and the two onSubmit overloads later send
 * requests tied to that id. Every request first clears the shared params map and then refills it.
 */
package com.jalnelia.template.car;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.jalnelia.template.view.RefundDialog;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGarageActivity extends BaseActivity implements
		KJRefreshListener, CarListAdapter.OnItemTextClick, RefundDialog.OnSubmitListen,
		com.jalnelia.template.view.LogisticsDialog.OnSubmitListen {

	/**
	 * Set in onRefund and read by both onSubmit overloads and the refund reply, so it has to be
	 * set before either dialog can submit.
	 */
	private String curOrderId;
	private ListView listView;
	private KJListView mKJListView;
	LinearLayout emptyLayout;
	FilterAdapter filterAdapter;
	CarListAdapter mCarListAdapter;

	/**
	 * A page holding fewer than this many orders is treated as the last one.
	 */
	int pageSize = 10;

	/**
	 * Orders loaded so far, keyed by the filter text that is also sent as "content".
	 */
	private Map<String, List<OrderInfo>> orderMap = new HashMap<>();
	/**
	 * For each filter, the number of full pages loaded, which is also the next page_num to
	 * request; a missing entry means 0. After two pages of 10 it holds 2.
	 */
	private Map<String, Integer> pageNumMap = new HashMap<>();

	/**
	 * Sent verbatim as "content", and compared with the value the server echoes back to decide
	 * whether a reply still applies.
	 */
	private String curFilter = "全部";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	RefundDialog mRefundDialog;

	private void initView() {
		initView("我的车库", R.layout.mygarage_mian_layout);

		listView = (ListView) findViewById(R.id.listview1);
		mKJListView = (KJListView) findViewById(R.id.expandlistview);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
		// Clicking this view resends the request for the current filter and page (see onClick).
		findViewById(R.id.text).setOnClickListener(this);
		mCarListAdapter = new CarListAdapter(this, this);
		mKJListView.setAdapter(mCarListAdapter);
		mKJListView.setOnRefreshListener(this);
		// Load-more is switched on or off later, depending on the size of each reply.
		mKJListView.setPullLoadEnable(true);
		mKJListView.setPullRefreshEnable(true);
		filterAdapter = new FilterAdapter(this, 0);
		listView.setAdapter(filterAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView listView = (ListView) parent;
				String str = (String) listView.getItemAtPosition(position);
				filterAdapter.changeSelected(position);
				Log.d(TAG, str);
				// Clicking the filter that is already selected only moves the highlight.
				if (!curFilter.equals(str)) {
					curFilter = str;
					// Clears the old filter's rows before showing the cache or waiting for the new
					// reply.
					mCarListAdapter.clear();
					if (orderMap.containsKey(str)) {
						mCarListAdapter.setDatas(orderMap.get(str));
						// Load-more stays on only if the cached count equals full pages times
						// pageSize: 20 orders with count 2 gives true, while 13 orders with count
						// 1 gives false because the last page was short.
						mKJListView.setPullLoadEnable(orderMap.get(str).size() == (pageNumMap
								.containsKey(str) ? pageNumMap.get(str) : 0) * pageSize);
						mKJListView.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
					} else {
						// Nothing is cached for this filter, so it requests the page recorded in
						// pageNumMap, or 0 if there is none.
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
		case R.id.text:
			getMyCarList();
			break;
		}
	}

	@Override
	public void handleMessages(Message msg) {
		super.handleMessages(msg);
		if (msg.what == 102) {
			JSONObject jo = (JSONObject) msg.obj;
			if (jo.optString("obj").equals("user")) {
				if (jo.optString("act").equals("findmycarlist")) {
					// A reply to a request sent for another filter is not applied to this one.
					if (!curFilter.equals(jo.optString("content"))) {
						// Indicators are stopped even when a reply is discarded, so the list is
						// not left in a loading state.
						mKJListView.stopLoadMore();
						mKJListView.stopPullRefresh();
						return;
					}
					if (TextUtils.isEmpty(jo.optString("error"))) {
						JSONArray data = jo.optJSONArray("data");
						if (data != null && data.length() > 0) {
							emptyLayout.setVisibility(View.GONE);
							mKJListView.setVisibility(View.VISIBLE);
							List<OrderInfo> orderInfoList = new ArrayList<>();
							for (int i = 0; i < data.length(); i++) {
								JSONObject item = data.optJSONObject(i);
								OrderInfo orderInfo = new OrderInfo();
								orderInfo.setAdd(item.optString("add"));
								orderInfo
										.setCarsource(item
												.optString("carsource"));
								orderInfo.setBody(item.optString("body"));
								orderInfo.setSubject(item.optString("subject"));
								orderInfo.setCarName(item.optString("carname"));
								orderInfo.setId(item.optString("id"));
								orderInfo.setEarnest(item.optString("earnest"));
								orderInfo.setBuynumber(item
										.optString("buynumber"));
								orderInfo.setName(item.optString("name"));
								orderInfo.setPay(item.optString("pay"));
								orderInfo.setPrice(item.optString("price"));
								orderInfo.setRefund(item.optString("refund"));
								orderInfo.setRefundname(item
										.optString("refundname"));
								orderInfo.setSeckill(item.optString("seckill"));
								orderInfo
										.setTraffic(item.optString("traffic"));
								orderInfo.setTime(item.optString("time"));
								orderInfo.setStatus(item.optString("status"));
								orderInfo.setShopname(item
										.optString("shopname"));
								orderInfo.setType(item.optString("type"));
								orderInfo.setPictureid(MyApplication.imagePah
										+ item.optString("pictureid"));
								orderInfo.setColor(item.optString("color"));
								orderInfo.setDeadline(item
										.optString("deadline"));
								orderInfo.setSale(item.optString("sale"));
								orderInfo.setPhone(item.optString("phone"));
								orderInfoList.add(orderInfo);
							}
							int curPageNo;
							if (pageNumMap.containsKey(curFilter)) {
								curPageNo = pageNumMap.get(curFilter);
							} else {
								curPageNo = 0;
							}
							// A page-0 reply replaces the cache, so setList does not add the
							// refreshed rows on top of the old ones.
							if (curPageNo == 0) {
								orderMap.remove(curFilter);
							}
							// A full page of 10 moves the counter from 0 to 1 and allows loading
							// more; a following page of 4 leaves it at 1 and turns load-more off.
							if (orderInfoList.size() < pageSize) {
								mKJListView.setPullLoadEnable(false);
							} else {
								mKJListView.setPullLoadEnable(true);
								curPageNo++;
								pageNumMap.put(curFilter, curPageNo);
							}
							setList(orderInfoList);
						} else {
							// An empty reply shows the empty layout only when no full page has
							// been loaded for this filter; otherwise the rows already shown stay
							// and only load-more is turned off.
							if (!pageNumMap.containsKey(curFilter)) {
								orderMap.remove(curFilter);
								emptyLayout.setVisibility(View.VISIBLE);
								mKJListView.setVisibility(View.GONE);
							}
							mKJListView.setPullLoadEnable(false);
						}
					} else {
						// A non-empty "error" string turns load-more off and is shown to the user.
						mKJListView.setPullLoadEnable(false);
						Toast.makeText(this, jo.optString("error"),
								Toast.LENGTH_SHORT).show();
					}
					mKJListView.stopLoadMore();
					mKJListView.stopPullRefresh();
				} else if (jo.optString("act").equals("findrefundrequest")) {
					if (!TextUtils.isEmpty(jo.optString("info"))) {
						// After a successful refund request the list reloads from page 0 and the
						// refund screen opens for curOrderId.
						onRefresh();
						Toast.makeText(this, jo.optString("info"),
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(this,
								RefundActivity.class);
						intent.putExtra("orderId", curOrderId);
						startActivity(intent);
					} else {
						Toast.makeText(this, jo.optString("error"),
								Toast.LENGTH_SHORT).show();
					}
				} else if(jo.optString("act").equals("findreadtraffic")){
					// Reloads the list from page 0 and shows the returned shipping details in a
					// LogisticsDialog built from these values.
					onRefresh();
					// The dialog receives these four values in this order: company, name, phone,
					// number.
					Object[] strs = new Object[]{jo.optString("company"),jo.optString("name"),jo.optString("phone"),jo.optString("number")};
					mLogisticsDialog = new LogisticsDialog(this, this, strs);
					mLogisticsDialog.show();
				}else if(jo.optString("act").equals("findsendcar")){
					if (!TextUtils.isEmpty(jo.optString("info"))) {
						Toast.makeText(this, jo.optString("info"),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, jo.optString("error"),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Appends the page to the cached list for curFilter, or stores it as a new entry, then hands
	 * the whole cached list to the adapter.
	 */
	private void setList(List<OrderInfo> list) {
		if (orderMap.containsKey(curFilter)) {
			List<OrderInfo> oldList = orderMap.get(curFilter);
			oldList.addAll(list);
			orderMap.put(curFilter, oldList);
		} else {
			orderMap.put(curFilter, list);
		}
		mCarListAdapter.setDatas(orderMap.get(curFilter));
	}

	@Override
	public void onRefresh() {
		// Removing the page count makes the next request ask for page 0, and the reply then clears
		// the cache.
		pageNumMap.remove(curFilter);
		getMyCarList();
	}

	@Override
	public void onLoadMore() {
		// Uses the stored page count, which was advanced after the last full page.
		getMyCarList();
	}

	@Override
	public void onPay(OrderInfo orderInfo) {
		Intent intent = new Intent(this, PayActivity.class);
		intent.putExtra("orderInfo", orderInfo);
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	com.jalnelia.template.view.LogisticsDialog mLogisticsDialog;

	@Override
	public void onRefund(OrderInfo orderInfo) {
		curOrderId = orderInfo.getId();
		String name = orderInfo.getRefundname();
		// The server-supplied button label decides the action: the refund-request label opens the
		// refund dialog, the ship label opens the shipping dialog, and three other labels open
		// RefundActivity. Any other label does nothing.
		if (name.equals("申请退款")) {
			mRefundDialog = new RefundDialog(this, this);
			mRefundDialog.show();
		} else if (name.equals("拒绝退款")) {
			Intent intent = new Intent(this, RefundActivity.class);
			intent.putExtra("orderId", curOrderId);
			startActivity(intent);
		} else if (name.equals("发货")) {
			// Built without values, unlike the one made for the logistics reply; its submit
			// reaches onSubmit(HashMap), which sends findsendcar.
			mLogisticsDialog = new com.jalnelia.template.view.LogisticsDialog(this, this);
			mLogisticsDialog.show();
		} else if (name.equals("查看退款") || name.equals("退款中")) {
			Intent intent = new Intent(this, RefundActivity.class);
			intent.putExtra("orderId", curOrderId);
			startActivity(intent);
		}
	}
	
	@Override
	public void onQuery(String orderId){
		// Sends the given orderId directly and does not change curOrderId.
		params.clear();
		params.put("obj", "user");
		params.put("act", "findreadtraffic");
		params.put("id", orderId);
		APIConnection.send(params);		
	}

	private void getMyCarList() {
		int pageNo;
		if (pageNumMap.containsKey(curFilter)) {
			pageNo = pageNumMap.get(curFilter);
		} else {
			pageNo = 0;
		}
		// params is shared by all requests, so it is cleared to keep keys from the previous
		// request out of this one.
		params.clear();
		params.put("obj", "user");
		params.put("act", "findmycarlist");
		params.put("page_num", pageNo);
		params.put("page_size", pageSize);
		params.put("content", curFilter);
		APIConnection.send(params);
	}

	@Override
	public void onSubmit(String text1, String text2) {
		// Callback from the refund dialog: text1 is sent as "comment" and text2 as "money".
		mRefundDialog.dismiss();
		params.clear();
		params.put("obj", "user");
		params.put("act", "findrefundrequest");
		params.put("id", curOrderId);
		params.put("comment", text1);
		params.put("money", text2);
		APIConnection.send(params);
	}

	@Override
	public void onSubmit(HashMap<String, Object> param) {
		mLogisticsDialog.dismiss();
		params.clear();
		params.put("obj", "user");
		params.put("act", "findsendcar");
		params.put("id", curOrderId);
		// The dialog's entries are added last, so any with the same keys replace the obj, act or
		// id set above.
		params.putAll(param);
		APIConnection.send(params);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so that no dialog window is left open after the activity is destroyed.
		if (mLogisticsDialog != null) {
			mLogisticsDialog.dismiss();
		}
		if (mRefundDialog != null) {
			mRefundDialog.dismiss();
		}
	}

}
