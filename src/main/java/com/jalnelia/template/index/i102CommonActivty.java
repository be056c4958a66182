/*
 * A loan, bank-order, purchase-loan and insurance application form shares one layout, and the
 * integer "action" extra picks which version is shown. onCreate reads the action and init sets the
 * title, hides the sections that version does not use and binds its inputs and dropdowns. Car,
 * bank and multi-car choices come back from picker activities through onActivityResult and are
 * stored in fields. sendApply checks the fields in a fixed order and stops at the first missing
 * one with a toast; otherwise it fills the inherited params map and sends it through
 * APIConnection. handleMessages then matches the reply by its obj and act values, shows a dialog
 * on success and closes the screen five seconds later.
 */
package com.jalnelia.template.index;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.index.adapter.SelectListAdapter;
import com.jalnelia.template.index.bean.CarBrand;
import com.jalnelia.template.view.MyListView;
import com.jalnelia.template.view.NormalDialog;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class i102CommonActivty extends BaseActivity {
	
	/**
	 * Mode selector from the intent: 100 (also the default), 102, 104 or 106. Any other value gets
	 * only the shared views and sends no act value.
	 */
	private int action;
	private EditText areaEdit;
	private EditText numEdit;
	private EditText priceEdit;
	private EditText totalEdit;
	private EditText nameEdit;
	private EditText phoneEdit;
	private MyListView listView1;
	private MyListView listView2;
	private MyListView listView3;
	private String name;
	private String phone;
	private TextView brandText;
	private TextView numText;
	/**
	 * brand, subType and carConfig hold the last car chosen by either picker request (11 or 13);
	 * in mode 102 each row's choice is also copied into carConfigParams.
	 */
	private String brand;
	private String subType;
	private String carConfig;
	private String area;
	private String total;
	private String num;
	private String price;
	NormalDialog normalDialog;
	private TextView infoText;
	private TextView desText;
	private String type1;
	SelectListAdapter adapter;
	private TextView type1Text;
	private TextView type2Text;
	LinearLayout configLayout;
	/**
	 * Parallel with views: entry i holds the car, count and price for the row at views index i, so
	 * both lists must always change together.
	 */
	List<CarBrand> carConfigParams = new ArrayList<CarBrand>();
	List<View> views = new ArrayList<View>();
	/**
	 * Number of config rows currently present, counting the default row.
	 */
	int size = 0;
	private TextView type3Text;
	private String type2;
	private String type3;
	private String bank;
	private TextView bankText;
	private TextView areaText;
	private LinearLayout headLayout;
	/**
	 * list1 holds the insurance types, list2 the companies for the chosen type, and list3 the loan
	 * types.
	 */
	private List<String> list1;
	private List<String> list2;
	private List<String> list3;
	SelectListAdapter adapter1;
	SelectListAdapter adapter2;
	/**
	 * Position last picked in listView1. It starts at 0 and decides whether a chosen company must
	 * be cleared.
	 */
	int lastType;
	private List<String> company1;
	private List<String> company2;
	TypedArray typedArray1;
	TypedArray typedArray2;
	int removeIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no extra, the screen opens in mode 100.
		action = getIntent().getIntExtra("action", 100);
		init();
	}
	
	private void init(){
		// Each mode sets its title. Modes 104 and 106 also build their option lists here, because
		// the adapters created further down read them.
		if (action == 100) {
			initView(R.string.i102_title_text,
					R.layout.index_tab1_common_layout);
		} else if (action == 102) {
			initView(R.string.index_text1_2_text,
					R.layout.index_tab1_common_layout);
		} else if (action == 104) {
			initView(R.string.index_text1_3_text,
					R.layout.index_tab1_common_layout);
			list3 = new ArrayList<String>();
			list3.add("个人贷款");
			list3.add("企业贷款");
		}else if (action == 106) {
			initView(R.string.index_text1_4_text,
					R.layout.index_tab1_common_layout);
			list1 = new ArrayList<String>();
			list1.add("商业保险");
			list1.add("质保保险");
			
			// The array holds string resource ids, and each is resolved to its text. getResourceId
			// returns 0 for an entry that is not a resource reference.
			typedArray1 = resources.obtainTypedArray(R.array.company_list1);
			company1 = new ArrayList<String>();
			for(int i = 0; i < typedArray1.length(); i++){
				company1.add(resources.getString(typedArray1.getResourceId(i, 0)));
			}
			// The TypedArray is recycled once read; the field still points to it, so it must not
			// be read again.
			typedArray1.recycle();
			typedArray2 = resources.obtainTypedArray(R.array.company_list2);
			company2 = new ArrayList<String>();
			for(int i = 0; i < typedArray2.length(); i++){
				company2.add(resources.getString(typedArray2.getResourceId(i, 0)));
			}
			typedArray2.recycle();
			// Company list starts empty and is only filled after an insurance type is picked.
			list2 = new ArrayList<String>();
		}
		headLayout = (LinearLayout) findViewById(R.id.common_head_layout);
		desText = (TextView) findViewById(R.id.i102_des_text);
		infoText = (TextView) findViewById(R.id.textView3);
		findViewById(R.id.i102_text1).setOnClickListener(this);
		findViewById(R.id.i102_text9).setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.i102_name);
		phoneEdit = (EditText) findViewById(R.id.i102_phone);
		areaEdit = (EditText) findViewById(R.id.i102_address);
		areaText = (TextView) findViewById(R.id.i102_text11);
		// Mode 102 uses the per-row car selector and price field inside each config row, so the
		// single price field and car selector are bound only for the other modes.
		if (action != 102) {
			priceEdit = (EditText) findViewById(R.id.i102_price);
			brandText = (TextView) findViewById(R.id.i102_carconfig);
			brandText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(i102CommonActivty.this, SelectCarActivity.class);
					// Request 11 returns a single car, which onActivityResult stores in brand,
					// subType and carConfig.
					startActivityForResult(intent, 11);
				}
			});
		}
		totalEdit = (EditText) findViewById(R.id.i102_account);
		findViewById(R.id.i102_config_layout).setOnClickListener(this);
		findViewById(R.id.i102_bank_layout).setOnClickListener(this);
		if (action == 100){
			areaText.setText("地区:");
			findViewById(R.id.i102_type1_layout).setVisibility(View.GONE);
			findViewById(R.id.i102_type2_layout).setVisibility(View.GONE);
			findViewById(R.id.add_car_config_layout).setVisibility(View.GONE);
			findViewById(R.id.i102_type3_layout).setVisibility(View.GONE);
			findViewById(R.id.i102_bank_layout).setVisibility(View.GONE);
		}else if (action == 102) {
			desText.setText(R.string.i103_text1_text);
			infoText.setText(R.string.i103_text2_text);
			findViewById(R.id.i102_config_layout).setVisibility(View.GONE);
			findViewById(R.id.i102_type1_layout).setVisibility(View.GONE);
			findViewById(R.id.i102_type2_layout).setVisibility(View.GONE);
			findViewById(R.id.i102_type3_layout).setVisibility(View.GONE);
			findViewById(R.id.i102_bank_layout).setVisibility(View.GONE);
			findViewById(R.id.i102_type4_layout).setVisibility(View.GONE);
			// configLayout hosts the car rows; mode 102 is the only one that keeps it visible.
			configLayout = (LinearLayout) findViewById(R.id.add_car_config_layout);
			configLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.i102_add).setOnClickListener(this);
			numEdit = (EditText) findViewById(R.id.i102_car_num);
			priceEdit = (EditText) findViewById(R.id.i102_car_price);
			brandText = (TextView) findViewById(R.id.i102_add_carconfig);
			brandText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(i102CommonActivty.this, SelectCarActivity.class);
					// Index 0 is the default row's slot in views; the picker returns it so the
					// result updates that row.
					intent.putExtra("index", 0);
					startActivityForResult(intent, 13);
				}
			});
			// The default row is registered with an empty CarBrand, so views and carConfigParams
			// start aligned at length 1.
			views.add(findViewById(R.id.default_config));
			carConfigParams.add(new CarBrand());
			size++;
		} else if (action == 104){
			areaText.setText("地区:");
			desText.setText(R.string.i104_text1_text);
			infoText.setText(R.string.i104_text2_text);
			findViewById(R.id.i102_type1_layout).setVisibility(View.GONE);
			findViewById(R.id.i102_type2_layout).setVisibility(View.GONE);
			findViewById(R.id.add_car_config_layout).setVisibility(View.GONE);
			bankText = (TextView) findViewById(R.id.i102_bank);
			listView3 = (MyListView) findViewById(R.id.i102_type3_listview);
			// Loan-type dropdown; a tap stores the type in type3, shows it and collapses the list.
			adapter = new SelectListAdapter(this, list3);
			listView3.setAdapter(adapter);
			listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					type3 = list3.get(position);
					type3Text.setText(type3);
					listView3.setVisibility(View.GONE);
				}
			});
			type3Text = (TextView) findViewById(R.id.i102_type3);
			type3Text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tap on the label toggles the inline list between shown and hidden.
					if (listView3.getVisibility() == View.GONE) {
						listView3.setVisibility(View.VISIBLE);
					} else if (listView3.getVisibility() == View.VISIBLE) {
						listView3.setVisibility(View.GONE);
					}
				}
			});
		}else if (action == 106) {
			areaText.setText("地区:");
			headLayout.setVisibility(View.GONE);
			findViewById(R.id.add_car_config_layout).setVisibility(View.GONE);
			findViewById(R.id.i102_type3_layout).setVisibility(View.GONE);
			findViewById(R.id.i102_bank_layout).setVisibility(View.GONE);
			findViewById(R.id.i102_type5_layout).setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins come from dimension resources and are converted to pixels by truncation.
			params.setMargins((int)resources.getDimension(R.dimen.twenty), (int)resources.getDimension(R.dimen.sixty), (int)resources.getDimension(R.dimen.forty), 0);
			LinearLayout name_layout = (LinearLayout) findViewById(R.id.name_layout);
			name_layout.setLayoutParams(params);
			listView1 = (MyListView) findViewById(R.id.i102_type1_listview);
			adapter1 = new SelectListAdapter(this, list1);
			listView1.setAdapter(adapter1);
			listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					type1 = list1.get(position);
					type1Text.setText(type1);
					listView1.setVisibility(View.GONE);
					// The company list is cleared and refilled rather than replaced, then handed
					// to adapter2. Position 0 loads company1 and position 1 loads company2.
					if (list2 == null)
						list2 = new ArrayList<String>();
					list2.clear();
					if (position == 0) {
						list2.addAll(company1);
					} else if (position == 1) {
						list2.addAll(company2);
					}
					// A chosen company is reset only when the type actually changes. Example:
					// lastType 0 with a company chosen, then picking position 1 clears type2 and
					// restores the hint; picking 0 again keeps it.
					if (lastType != position && !TextUtils.isEmpty(type2)) {
						type2 = null;
						type2Text.setText(R.string.slect_type2_text);
					}
					adapter2.setData(list2);
					lastType = position;
				}
			});
			type1Text = (TextView) findViewById(R.id.i102_type1);
			type1Text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listView1.getVisibility() == View.GONE) {
						listView1.setVisibility(View.VISIBLE);
					} else if (listView1.getVisibility() == View.VISIBLE) {
						listView1.setVisibility(View.GONE);
					}
				}
			});
			listView2 = (MyListView) findViewById(R.id.i102_type2_listview);
			adapter2 = new SelectListAdapter(this, list2);
			listView2.setAdapter(adapter2);
			listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					type2 = list2.get(position);
					type2Text.setText(type2);
					listView2.setVisibility(View.GONE);
				}
			});
			type2Text = (TextView) findViewById(R.id.i102_type2);
			type2Text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The company list is empty until a type is picked, so the user is asked to
					// pick a type first.
					if (TextUtils.isEmpty(type1)) {
						Toast.makeText(i102CommonActivty.this, R.string.slect_type1_text, Toast.LENGTH_SHORT).show();
					} else {
						if (listView2.getVisibility() == View.GONE) {
							listView2.setVisibility(View.VISIBLE);
						} else if (listView2.getVisibility() == View.VISIBLE) {
							listView2.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Base class handling runs before the ids below are checked.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.i102_text1:
				Intent intent = new Intent(this, LimitActivity.class);
				startActivity(intent);
				break;
			case R.id.i102_text9:
				sendApply();
				break;
			case R.id.i102_config_layout:
				Intent intent1 = new Intent(this, SelectCarActivity.class);
				startActivityForResult(intent1, 11);
				break;
			// The success dialog in handleMessages is built with this activity as its second
			// argument, and this id finishes the screen without waiting for the delayed close.
			case R.id.diaglog_confirm:
				finish();
				break;
			case R.id.i102_bank_layout:
				Intent intent2 = new Intent(this, BankListActivity.class);
				startActivityForResult(intent2, 12);
				break;
			case R.id.i102_add:
				addView();
				break;
			default:
				break;
		}
	}
	
	private void addView(){
		// curIndex is fixed when the row is created and counts the default row. The row sends
		// its current position in views, which shifts as earlier rows are deleted.
		final int curIndex = ++size;
		
		// The row is inflated without a parent and then appended to the end of configLayout, views
		// and carConfigParams, keeping all three in the same order.
		final View view = inflater.inflate(R.layout.config_list_item_layout, null);
		configLayout.addView(view);
		views.add(view);
		carConfigParams.add(new CarBrand());
		TextView brand = (TextView) view.findViewById(R.id.i102_add_carconfig);
		brand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(i102CommonActivty.this, SelectCarActivity.class);
				// The position is looked up at click time so it matches carConfigParams even after
				// earlier rows were removed.
				int index = views.indexOf(view);
				Log.d(TAG, "index:" + index);
				intent.putExtra("index", index);
				startActivityForResult(intent, 13);
			}
		});
		// Each row's add button appends another row at the end, not after itself.
		view.findViewById(R.id.i102_add).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addView();
			}
		});
		view.findViewById(R.id.i102_delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				configLayout.removeView(view);
				// The position is found before removal so the same index is dropped from both
				// parallel lists.
				int pos = views.indexOf(view);
				carConfigParams.remove(pos);
				views.remove(pos);
				// Remembered as the position of the most recently removed row.
				removeIndex = pos;
				size--;
			}
		});
	}
	
	private void sendApply(){
		// params is reused across attempts; clearing it drops keys such as loantype left over from
		// an earlier try.
		params.clear();
		name = nameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, R.string.user_hint_text, Toast.LENGTH_SHORT).show();
			return;
		}
		params.put("name", name);
		
		phone = phoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, R.string.phone_hint_text, Toast.LENGTH_SHORT).show();
			return;
		} else {
			// A phone number must pass Util.isMobileNO and be exactly 11 characters long.
			if (!Util.isMobileNO(phone) || phone.length() != 11) {
				Toast.makeText(this, "该手机号码无效", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		params.put("phone", phone);
		
		area = areaEdit.getText().toString().trim();
		if (TextUtils.isEmpty(area)) {
			Toast.makeText(this, "请输入地区!", Toast.LENGTH_SHORT).show();
			return;
		}
		params.put("region", area);
		
		if (action == 102) {
			// Rows are checked in order and the first incomplete one stops the send. Each row's
			// count and price are written into its CarBrand so the loop below can read them.
			for(int i = 0; i < views.size(); i++){
				if (TextUtils.isEmpty(carConfigParams.get(i).getCarconfig())) {
					Toast.makeText(this, R.string.slect_car_text, Toast.LENGTH_SHORT).show();
					return;
				}
				EditText numEdit = (EditText)views.get(i).findViewById(R.id.i102_car_num);
				num = numEdit.getText().toString().trim();
				
				if (TextUtils.isEmpty(num)) {
					Toast.makeText(this, R.string.input_car_num_hint, Toast.LENGTH_SHORT).show();
					return;
				}
				carConfigParams.get(i).setCarnumber(num);
				
				EditText priceEdit = (EditText)views.get(i).findViewById(R.id.i102_car_price);
				price = priceEdit.getText().toString().trim();
				if (TextUtils.isEmpty(price)) {
					Toast.makeText(this, R.string.price2_hint_text, Toast.LENGTH_SHORT).show();
					return;
				}
				carConfigParams.get(i).setPrice(price);
			}
			// Five parallel arrays, with element i of each taken from row i. Two rows give five
			// arrays of length 2.
			JSONArray brands = new JSONArray();
			JSONArray cartypes = new JSONArray();
			JSONArray carconfigs = new JSONArray();
			JSONArray prices = new JSONArray();
			JSONArray nums = new JSONArray();
			for(int i = 0; i < carConfigParams.size(); i++){
				try {
					brands.put(i, carConfigParams.get(i).getCarbrand());
					cartypes.put(i, carConfigParams.get(i).getCartype());
					carconfigs.put(i, carConfigParams.get(i).getCarconfig());
					prices.put(i, carConfigParams.get(i).getPrice());
					nums.put(i, carConfigParams.get(i).getCarnumber());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			params.put("carbrand", brands);
			params.put("cartype", cartypes);
			params.put("carconfig", carconfigs);
			params.put("carnumber", nums);
			params.put("price", prices);
		} else {
			// Only the configuration is checked; brand and subType are sent as the picker last
			// returned them.
			if (TextUtils.isEmpty(carConfig)) {
				Toast.makeText(this, R.string.slect_car_text, Toast.LENGTH_SHORT).show();
				return;
			}
			params.put("carbrand", brand);
			params.put("cartype", subType);
			params.put("carconfig", carConfig);
			
			price = priceEdit.getText().toString().trim();
			if (TextUtils.isEmpty(price)) {
				Toast.makeText(this, R.string.price2_hint_text, Toast.LENGTH_SHORT).show();
				return;
			}
			params.put("price", price);
		}
		
		// Mode 104 also requires a loan type and a bank.
		if (action == 104){
			if(TextUtils.isEmpty(type3)){
				Toast.makeText(this, R.string.slect_type_text, Toast.LENGTH_SHORT).show();
				return;
			}
			params.put("loantype", type3);
			if (TextUtils.isEmpty(bank)) {
				Toast.makeText(this, R.string.select_bank_text, Toast.LENGTH_LONG).show();
				return;
			}
			params.put("loanbank", bank);
		}
		
		// Mode 106 sends the insurance type and company instead of a loan amount; every other mode
		// requires the loan total.
		if (action == 106){
			if(TextUtils.isEmpty(type1)){
				Toast.makeText(this, R.string.slect_type1_text, Toast.LENGTH_SHORT).show();
				return;
			}
			params.put("instype", type1);
			if(TextUtils.isEmpty(type2)){
				Toast.makeText(this, R.string.slect_type2_text, Toast.LENGTH_SHORT).show();
				return;
			}
			params.put("inscompany", type2);
		}else{
			total = totalEdit.getText().toString().trim();
			if (TextUtils.isEmpty(total)) {
				Toast.makeText(this, R.string.price1_hint_text, Toast.LENGTH_SHORT).show();
				return;
			}
			params.put("loan", total);
		}
		
		
		// handleMessages matches these obj and act values in the reply.
		params.put("obj", "user");
		if (action == 100) {
			params.put("act", "carloanrequest");
		} else if (action == 102) {
			params.put("act", "carbankrequest");
		} else if (action == 104) {
			params.put("act", "carpurchaserequest");
		} else if (action == 106) {
			params.put("act", "carinsurancerequest");
		}
		
		// The reply arrives later through handleMessages.
		APIConnection.send(params);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers return no data and are ignored.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
				case 11:
					brand = data.getStringExtra("brand");
					subType = data.getStringExtra("subType");
					carConfig = data.getStringExtra("carConfig");
					brandText.setTextColor(resources.getColor(R.color.six_content));
					brandText.setText(carConfig);
					break;
				case 12:
					bank = data.getStringExtra("bank");
					// bankText is bound only in mode 104, the only mode that shows the bank row.
					bankText.setText(bank);
					bankText.setTextColor(resources.getColor(R.color.six_content));
					break;
				case 13:
					brand = data.getStringExtra("brand");
					subType = data.getStringExtra("subType");
					carConfig = data.getStringExtra("carConfig");
					// The index is the row's position in views when its picker was opened.
					int index = data.getIntExtra("index", 0);
					// The row's label and its CarBrand both get the picked values, so sendApply
					// sees them.
					TextView textView = (TextView) views.get(index).findViewById(R.id.i102_add_carconfig);
					textView.setTextColor(resources.getColor(R.color.six_content));
					textView.setText(carConfig);
					carConfigParams.get(index).setCarbrand(brand);
					carConfigParams.get(index).setCartype(subType);
					carConfigParams.get(index).setCarconfig(carConfig);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void handleMessages(Message msg) {
		super.handleMessages(msg);
		// Messages with what 102 carry the parsed JSONObject reply, and replies for other objects
		// or acts are ignored.
		if (msg.what == 102){
			JSONObject jo = (JSONObject) msg.obj;
			if (jo.optString("obj").equals("user")){
				String act = jo.optString("act");
				if (act.equals("carloanrequest") || act.equals("carbankrequest") || act.equals("carpurchaserequest") || act.equals("carinsurancerequest")){
					// A non-empty info field counts as success: the dialog opens and message 1003
					// is queued to close the screen 5000 ms later. Otherwise the error text is
					// shown.
					if (!Util.isEmpty(jo.optString("info"))){
						normalDialog = new NormalDialog(this, this);
						normalDialog.show();
						handler.sendEmptyMessageDelayed(1003, 5000);
					}else{
						Toast.makeText(this, jo.optString("error"), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		else if (msg.what == 1003){
			// The check skips a second finish when the dialog's confirm button already closed the
			// screen.
			if (!isFinishing())
				finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed here because the screen may finish while it is still showing.
		if (normalDialog != null && normalDialog.isShowing())
			normalDialog.dismiss();
	}
}
