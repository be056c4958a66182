/*
 * Lists car brands and models for the user to pick, then hands the chosen configuration back to
 * the screen that started it. onCreate reads the "index" and "action" extras and builds the views.
 * sendRequest posts a "user"/"cartype" request through APIConnection, and handleMessages turns the
 * matching reply into CarModel rows for CarModelNewAdapter. When the adapter reports a pick
 * through onCarBrand, CarConfigActivity is started for a result. onActivityResult then forwards
 * carConfig, brand and subType with setResult and finishes. The brand and subType fields carry the
 * pick across that round trip.
 */
package com.jalnelia.template.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.utils.StringUtils;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.index.adapter.CarModelNewAdapter;
import com.jalnelia.template.index.bean.CarModel;
import com.jalnelia.template.index.bean.SubCarModel;
import com.jalnelia.template.view.SideBar;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectCarActivity extends BaseActivity implements CarModelNewAdapter.OnCarItemSelect {

	LinearLayout empty_layout;
	FrameLayout content_layout;

	CarModelNewAdapter carModelNewAdapter;
	private TextView dialogTxt;
	private SideBar mSideBar;
	/**
	 * Chooses the target class written into the result intent in onActivityResult; it is 0 when
	 * the launching intent has no "action" extra.
	 */
	private int action;
	/**
	 * Passed on in the result only when action is 0.
	 */
	private int index;
	private String brand;
	private String subType;
	private ListView listview;
	private EditText searchEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		index=getIntent().getIntExtra("index", 0);
		action = getIntent().getIntExtra("action", 0);
		initView();
	}
	
	private void initView() {
		initViewWithNoTitle(R.layout.car_model_layout);
		empty_layout = (LinearLayout) findViewById(R.id.empty_layout);
		content_layout =  (FrameLayout) findViewById(R.id.content_layout);
		mSideBar = (SideBar) findViewById(R.id.sidrbar);
		listview = (ListView) findViewById(R.id.expandlistview);
		dialogTxt = ((TextView) findViewById(R.id.dialog));
		searchEdit = (EditText) findViewById(R.id.car_model_search);
		mSideBar.setTextView(dialogTxt);
		// Kept hidden until a non-empty list has loaded, so the letter index is never used on an
		// empty adapter.
		mSideBar.setVisibility(View.GONE);

		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			public void onTouchingLetterChanged(String s)
			{
				// The adapter maps a letter to the first row of its section; -1 means that letter
				// has no section, and the list stays where it is.
				int position = SelectCarActivity.this.carModelNewAdapter.getPositionForSection(s);
				if (position != -1)
				{
					SelectCarActivity.this.listview.setSelection(position);
				}
			}
		});
		carModelNewAdapter = new CarModelNewAdapter(this, this);
		listview.setAdapter(carModelNewAdapter);

		// A null content sends the unfiltered list request.
		sendRequest(null);
	
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					result = true;
					// An empty query is refused with a toast instead of reloading the full list.
					if(!StringUtils.isEmpty(searchEdit.getText().toString().toString())){
						MyApplication.getInstance().hideInputMethod(SelectCarActivity.this);
						sendRequest(searchEdit.getText().toString().toString());
					}else {
						ToastUtil.showShortToast(context, "搜索内容不能为空!");
					}
				
				}
				return result;
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_serach).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_back:
			leftClick();
			break;
		case R.id.iv_serach:
			MyApplication.getInstance().hideInputMethod(this);
			// Unlike the keyboard search, the icon sends the text even when it is empty;
			// sendRequest then leaves out the content key, so an empty box reloads the full list.
			sendRequest(searchEdit.getText().toString().toString());
			break;

		default:
			break;
		}
	}


	private void sendRequest(String content) {
		// params is shared with the base class, and clearing it keeps keys from an earlier
		// request, such as a previous content, out of this one.
		params.clear();
		params.put("obj", "user");
		params.put("act", "cartype");
		if(!Util.isEmpty(content)){
			params.put("content", content);
		}
		APIConnection.send(new JSONObject(params));
	}
	
	@Override
	public void handleMessages(Message message) {
		super.handleMessages(message);
		// Only replies with what 102 whose obj and act echo this request are handled here; every
		// other message is left to the base class.
		if(message.what == 102){
			JSONObject java_obj = (JSONObject) message.obj;
			if(java_obj.optString("obj").equals("user") &&java_obj.optString("act").equals("cartype")){				  
				JSONArray jsonArray = java_obj.optJSONArray("cartype");
				if(jsonArray != null && jsonArray.length()>0){
					empty_layout.setVisibility(View.GONE);
					content_layout.setVisibility(View.VISIBLE);
					List<CarModel> carModels = new ArrayList<CarModel>();
					// This loop's index hides the field of the same name, so the field keeps the
					// value read in onCreate.
					for(int index = 0;index<jsonArray.length();index++){
						JSONObject json = jsonArray.optJSONObject(index);
						// Each object maps a section key to an array of models. For example
						// {"a":[{"order":"1","type":"X","subtype":["S1",""]}]} yields one CarModel
						// with sort key "A" and a single subtype "S1", because empty subtype names
						// are skipped.
						Iterator<String> iterator = json.keys();
						while (iterator.hasNext()){
							String key = iterator.next();
							JSONArray array = json.optJSONArray(key);
							for(int m=0;m<array.length();m++){
								CarModel carModel = new CarModel();
								JSONObject subitem = array.optJSONObject(m);
								carModel.setSortKey(key.toUpperCase());
								carModel.setOrder(subitem.optString("order"));
								carModel.setType(subitem.optString("type"));
								JSONArray jsonArray2 = subitem.optJSONArray("subtype");
								List<SubCarModel> subCarModels = new ArrayList<SubCarModel>();
								for(int k=0;jsonArray2 != null && k<jsonArray2.length();k++){
									SubCarModel subCarModel = new SubCarModel();
									if(!Util.isEmpty(jsonArray2.optString(k))){
										subCarModel.setName(jsonArray2.optString(k));
										subCarModels.add(subCarModel);
									}
								}

								carModel.setSubType(subCarModels);
								carModels.add(carModel);
							}
						}
					}
					carModelNewAdapter.setData(carModels);
					mSideBar.setVisibility(View.VISIBLE);

				}else {
					empty_layout.setVisibility(View.VISIBLE);
					content_layout.setVisibility(View.GONE);

				}
			}
		}
	}

	@Override
	public void onCarBrand(String brand, String subType) {
		Intent intent = new Intent(this, CarConfigActivity.class);
		this.brand = brand;
		this.subType = subType;
		intent.putExtra("brand", this.brand);
		intent.putExtra("subType", this.subType);
		// onActivityResult acts on any RESULT_OK reply without comparing the request code.
		startActivityForResult(intent, 12);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			String carConfig = data.getStringExtra("carConfig");
			Intent intent = new Intent();
			// Actions 3 and 5 both lead to PublishCarActivity. Any other value leaves the intent
			// without a class, but it still carries the three extras.
			if(action == 0){
				intent.setClass(this, i102CommonActivty.class);
				intent.putExtra("index", index);
			}else if(action == 1){
				intent.setClass(this, RefitActivity.class);
			}else if(action ==2){
				intent.setClass(this, OverseaActivity.class);
			}else if (action == 3){
				intent.setClass(this, PublishCarActivity.class);
			}else if (action == 4){
				intent.setClass(this, i321Activity.class);
			}else if (action == 5){
				intent.setClass(this, PublishCarActivity.class);
			}
			intent.putExtra("carConfig", carConfig);
			intent.putExtra("brand", brand);
			intent.putExtra("subType", subType);
			setResult(RESULT_OK,intent);
			// Finishing right after setResult returns the pick to the caller. A CarConfigActivity
			// that ends without RESULT_OK leaves this screen open.
			finish();
		}
		
	}
}
