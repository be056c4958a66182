/*
 * Shows a car's details, read from the intent extra "detail", and lets the buyer enter contact
 * data, a quantity and a province and city picked in SelectProvinceActivity, then sends them as a
 * findcarrequest. onCreate reads carDetail before initView runs, because initView fills the labels
 * from its fields straight away. Clicks change buyNum and the deposit, and onActivityResult stores
 * the picked province and city. submitOrder checks the inputs and fills the inherited params map.
 * handleMessages opens PayActivity with the reply's fields and the quantity once a matching reply
 * has neither ustr nor error.
 */
package com.jalnelia.template.car;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.car.bean.OrderReturnInfo;
import com.jalnelia.template.index.bean.CarDetail;
import com.jalnelia.template.service.SelectProvinceActivity;
import com.jalrivia.car.R;

public class SubmitOrderActivity extends BaseActivity {

	private ImageView imageView;

	private TextView text1;// 购车品牌
	private TextView text2;// 车型
	private TextView text3;// 截止日期
	private TextView text4;// 配置
	private TextView text5;// 车价
	private TextView text6;// 经销商家
	private TextView text7;// 销量
	private TextView text8;// 发布日期
	private TextView text9;// 购买数量
	private TextView text10;
	private TextView text11;// 收车城市
	private TextView text12;
	private TextView text13;
	private TextView text14;// 定金

	private EditText edit1;// 姓名
	private EditText edit2;// 手机号码
	private EditText edit3;// 详细地址
	private EditText edit4;// 其它需求

	/**
	 * Starts at 1; the minus button can lower it to 0, and submitOrder refuses to send 0.
	 */
	private int buyNum = 1;
	/**
	 * Recomputed as buyNum × 1000 on each quantity change, e.g. 3 cars give 3000; submitOrder
	 * computes its own product for the request instead of reading this field.
	 */
	private int earnest;// 定金
	private CarDetail carDetail;
	/**
	 * Set only from the picker's result in onActivityResult; submitOrder requires province to be
	 * non-empty but sends cityName as it is.
	 */
	private String province,cityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		carDetail = (CarDetail) getIntent().getSerializableExtra("detail");
		initView();
	}

	private void initView() {

		initView("提交订单", R.layout.submit_main_layout);

		imageView = (ImageView) findViewById(R.id.car_image);

		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		text5 = (TextView) findViewById(R.id.text5);
		text6 = (TextView) findViewById(R.id.text6);
		text7 = (TextView) findViewById(R.id.text7);
		text8 = (TextView) findViewById(R.id.text8);
		text9 = (TextView) findViewById(R.id.text9);
		text10 = (TextView) findViewById(R.id.text10);
		text11 = (TextView) findViewById(R.id.text11);
		text12 = (TextView) findViewById(R.id.text12);
		text13 = (TextView) findViewById(R.id.text13);
		text14 = (TextView) findViewById(R.id.text14);

		text1.setText(carDetail.getName());
		text2.setText(carDetail.getCarsource());

		text3.setText(carDetail.getDeadline());
		text4.setText(carDetail.getColor());
		text5.setText(carDetail.getPrice() + "万");
		text6.setText(carDetail.getShopname());
		text7.setText("销量：" + carDetail.getSale());
		text8.setText(carDetail.getDate());
		// Both the log call and the image load use the first entry, so getCarImages() must hold at
		// least one image.
		Log.d("sdk-main", carDetail.getCarImages().get(0));
		MyApplication.getInstance().getImageLoader()
				.displayImage(carDetail.getCarImages().get(0), imageView);

		findViewById(R.id.i102_delete).setOnClickListener(this);
		findViewById(R.id.i102_add).setOnClickListener(this);
		findViewById(R.id.layout1).setOnClickListener(this);
		findViewById(R.id.layout2).setOnClickListener(this);
		findViewById(R.id.order).setOnClickListener(this);

		edit1 = (EditText) findViewById(R.id.edit1);
		edit2 = (EditText) findViewById(R.id.edit2);
		edit3 = (EditText) findViewById(R.id.edit3);
		edit4 = (EditText) findViewById(R.id.edit4);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.i102_delete:
			// The guard stops the count at 0, e.g. from 1 one tap gives quantity 0 and deposit 0,
			// and a second tap leaves both at 0.
			if (buyNum > 0) {
				buyNum--;
			}
			earnest = buyNum * 1000;
			text9.setText(String.valueOf(buyNum));
			text14.setText(String.valueOf(earnest));
			break;
		case R.id.i102_add:
			buyNum++;
			earnest = buyNum * 1000;
			text9.setText(String.valueOf(buyNum));
			text14.setText(String.valueOf(earnest));
			break;
		// Both rows open the same picker with type 1; request codes 18 and 19 are handled the same
		// way in onActivityResult.
		case R.id.layout1:
			intent = new Intent(this, SelectProvinceActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 18);
			break;
		case R.id.layout2:
			intent = new Intent(this, SelectProvinceActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 19);
			break;
		case R.id.order:
			submitOrder();
			break;
		}
	}

	private void submitOrder() {
		// Clearing first drops keys from an earlier attempt; an early return below leaves params
		// partly filled until the next call clears it again.
		params.clear();
		params.put("obj", "user");
		params.put("act", "findcarrequest");
		// Name, phone and address are checked after trimming, so spaces alone count as empty, but
		// the untrimmed text is what gets sent; the comment field may be left empty.
		if (TextUtils.isEmpty(edit1.getText().toString().trim())) {
			Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		params.put("name", edit1.getText().toString());
		if (TextUtils.isEmpty(edit2.getText().toString().trim())) {
			Toast.makeText(this, "请输入电话", Toast.LENGTH_SHORT).show();
			return;
		}
		params.put("phone", edit2.getText().toString());
		if (TextUtils.isEmpty(edit3.getText().toString().trim())) {
			Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show();
			return;
		}
		params.put("address", edit3.getText().toString());
		params.put("comment", edit4.getText().toString());
		if (TextUtils.isEmpty(province)) {
			Toast.makeText(this, "请选择省份城市", Toast.LENGTH_SHORT).show();
			return;
		}
		params.put("province", province);
		params.put("city", cityName);
		// Quantity can only reach 0 through the minus button, since it starts at 1.
		if (buyNum == 0) {
			Toast.makeText(this, "请选择购买数量", Toast.LENGTH_SHORT).show();
			return;
		}
		params.put("buynumber", buyNum);
		params.put("earnest", buyNum * 1000);
		params.put("type", "find");
		params.put("id", carDetail.getId());
		APIConnection.send(params);
	}

	@Override
	public void handleMessages(Message msg) {
		super.handleMessages(msg);
		// Only messages with what 102 whose obj and act equal the values submitOrder sends are
		// handled here; all other messages get only the base class handling.
		if (msg.what == 102) {
			JSONObject jo = (JSONObject) msg.obj;
			if (jo.optString("obj").equals("user")
					&& jo.optString("act").equals("findcarrequest")) {
				// A reply counts as success when both ustr and error are empty; its body, earnest,
				// id, subject and type are copied into OrderReturnInfo and passed on with the car
				// and quantity, and this screen is then closed.
				if (TextUtils.isEmpty(jo.optString("ustr"))
						&& TextUtils.isEmpty(jo.optString("error"))) {
					Intent intent = new Intent(this, PayActivity.class);
					intent.putExtra("detail", carDetail);
					
					OrderReturnInfo mOrderReturnInfo=new OrderReturnInfo();
					mOrderReturnInfo.setBody(jo.optString("body"));
					mOrderReturnInfo.setEarnest(jo.optString("earnest"));
					mOrderReturnInfo.setId(jo.optString("id"));
					mOrderReturnInfo.setSubject(jo.optString("subject"));
					mOrderReturnInfo.setType(jo.optString("type"));
					
					intent.putExtra("OrderReturnInfo",mOrderReturnInfo);
					intent.putExtra("buynumber", buyNum);
					startActivity(intent);
					finish();
				} else {
					// When both are present, ustr is shown rather than error.
					if (!TextUtils.isEmpty(jo.optString("ustr"))) {
						Toast.makeText(this, jo.optString("ustr"),
								Toast.LENGTH_SHORT).show();
					} else if (jo.has("error")) {
						Toast.makeText(this, jo.optString("error"),
								Toast.LENGTH_SHORT).show();
					}
				}
			} 
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the earlier province and city in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 18:
			case 19:
				province = data.getStringExtra("province");
				cityName = data.getStringExtra("city");
				text11.setText(province);
				text13.setText(cityName);
				break;
			}
		}
	}
}
