/*
 * Shows car brands loaded from the server, grouped under upper-case letter keys, with a
 * pull-to-refresh header and a search box. initView wires the views and sends the first
 * "findbrandlist" request through getCarList. The reply arrives later in handleMessages, which
 * rebuilds the CarModel list and hands it to the adapter. A search from the keyboard opens
 * CarListActivity with "type" 0, and a brand picked in the adapter (onCarBrand) opens it with
 * "type" 1. Pulling the header and onRefresh both resend the same request.
 */
package com.jalnelia.template.car;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.utils.StringUtils;
import com.jalnelia.template.base.BaseFragment;
import com.jalnelia.template.index.adapter.CarModelNewAdapter;
import com.jalnelia.template.index.bean.CarModel;
import com.jalnelia.template.index.bean.SubCarModel;
import com.jalnelia.template.view.DefaultHeader;
import com.jalnelia.template.view.KJRefreshListener;
import com.jalnelia.template.view.SideBar;
import com.shizhefei.view.coolrefreshview.CoolRefreshView;
import com.shizhefei.view.coolrefreshview.SimpleOnPullListener;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FindCarFragment extends BaseFragment implements CarModelNewAdapter.OnCarItemSelect, KJRefreshListener {
	private TextView dialogTxt;
	private SideBar mSideBar;
	private ListView listview;
	CarModelNewAdapter carModelNewAdapter;
	private CoolRefreshView coolRefreshView;
	private EditText searchEdit;

	private String brand, subType;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.find_car_fragment_layout, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mSideBar = (SideBar) view.findViewById(R.id.sidrbar);
		listview = (ListView) view.findViewById(R.id.expandlistview);
		coolRefreshView = (CoolRefreshView) view.findViewById(R.id.scrollview);
		coolRefreshView.setBackgroundColor(Color.WHITE);
		// 添加onPullListner
		coolRefreshView.addOnPullListener(new SimpleOnPullListener() {
			@Override
			public void onRefreshing(CoolRefreshView refreshView) {
				getCarList();
			}
		});
		// 设置Header样式
		coolRefreshView.setPullHeader(new DefaultHeader());

		dialogTxt = (TextView) view.findViewById(R.id.dialog);
		searchEdit = (EditText) view.findViewById(R.id.car_model_search);

		mSideBar.setTextView(dialogTxt);

		// The side bar stays hidden until a non-empty brand list has been received and shown.
		mSideBar.setVisibility(View.GONE);
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
			}
		});

		// Passing this registers the fragment as the adapter's OnCarItemSelect, so brand picks
		// come back through onCarBrand.
		carModelNewAdapter = new CarModelNewAdapter(baseActivity, this, 3);
		listview.setAdapter(carModelNewAdapter);

		// Only sends the request; the list is filled asynchronously when the matching reply
		// reaches handleMessages.
		getCarList();

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = false;
				// Only the search action is consumed; returning false for any other action lets
				// the editor handle it normally.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					MyApplication.getInstance().hideInputMethod(baseActivity);
					Intent intent = new Intent(baseActivity, CarListActivity.class);
					intent.putExtra("type", 0);
					// "type" 0 marks a free-text search, as opposed to the brand/subtype lookup
					// sent with type 1 from onCarBrand.
					intent.putExtra("content", searchEdit.getText().toString());
					baseActivity.startActivity(intent);
					ret = true;
				}
				return ret;
			}
		});
	}

	/**
	 * Nothing is returned here; the reply is recognised in handleMessages by its "obj" and "act"
	 * values matching these.
	 */
	private void getCarList() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("obj", "user");
		params.put("act", "findbrandlist");
		APIConnection.send(new JSONObject(params));
	}

	@Override
	public void handleMessages(Message msg) {
		super.handleMessages(msg);
		// Only replies with what 102 whose obj/act are user/findbrandlist are handled here; other
		// messages reach only the base class.
		if (msg.what == 102) {
			JSONObject jo = (JSONObject) msg.obj;
			if (jo.optString("obj").equals("user")) {
				if (jo.optString("act").equals("findbrandlist")) {
					// Each element maps a key to an array of brands, for example {"b": [...]}. Key
					// "b" becomes sort key "B". Every key is read as an array; a brand without a
					// "subtype" array gets no subtypes.
					JSONArray cars = jo.optJSONArray("cartype");
					// If the array is absent or empty, the adapter, side bar and refresh indicator
					// are all left as they were.
					if (cars != null && cars.length() > 0) {
						List<CarModel> carModels = new ArrayList<>();
						for (int i = 0; i < cars.length(); i++) {
							JSONObject item = cars.optJSONObject(i);
							Iterator<String> iterator = item.keys();
							while (iterator.hasNext()) {
								String key = iterator.next();
								JSONArray data = item.optJSONArray(key);
								for (int j = 0; j < data.length(); j++) {
									CarModel carModel = new CarModel();
									JSONObject car = data.optJSONObject(j);
									carModel.setSortKey(key.toUpperCase());
									carModel.setOrder(car.optString("order"));
									carModel.setType(car.optString("type"));
									JSONArray subTypes = car.optJSONArray("subtype");
									List<SubCarModel> subs = new ArrayList<>();
									for (int m = 0; subTypes != null && m < subTypes.length(); m++) {
										SubCarModel mSubCarModel = new SubCarModel();
										JSONObject subItem = subTypes.optJSONObject(m);
										// A subtype is kept only when both "type" and "picture"
										// are non-empty; for picture "x.png" the image URL becomes
										// MyApplication.imagePah followed by "x.png".
										if (!StringUtils.isEmpty(subItem.optString("type"))
												&& !StringUtils.isEmpty(subItem.optString("picture"))) {
											mSubCarModel.setName(subItem.optString("type"));
											mSubCarModel.setImageUrl(MyApplication.imagePah + subItem.optString("picture"));
											subs.add(mSubCarModel);
										}
									}
									carModel.setSubType(subs);
									carModels.add(carModel);
								}
							}
						}
						// The adapter receives the whole rebuilt list on every reply, not pages
						// appended to earlier data.
						carModelNewAdapter.setData(carModels);
						mSideBar.setVisibility(View.VISIBLE);
						// Ends the refreshing state started by a pull on the header.
						coolRefreshView.setRefreshing(false);
					}
				}
			}
		}
	}

    /*
	* 选择车型器
	* */

	@Override
	public void onCarBrand(String brand, String subType) {
		// Called back by the adapter when a brand and subtype are chosen; both are forwarded
		// unchanged as extras.
		Intent intent = new Intent(baseActivity, CarListActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("carbrand", brand);
		intent.putExtra("cartype", subType);
		baseActivity.startActivity(intent);
	}

    /*
	* 处理上拉下拉 加载
	* */

	@Override
	public void onRefresh() {
		// Part of KJRefreshListener; it sends the same request as pulling the header.
		getCarList();
	}

	@Override
	public void onLoadMore() {

	}
}
