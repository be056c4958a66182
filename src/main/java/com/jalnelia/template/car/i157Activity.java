/*
 * Shows an order read from the intent extra "orderInfo" and collects the logistics company, driver
 * name, driver phone and plate number, then sends them with the order id as a findsendcar request.
 * initView fills the labels from orderInfo, and a click on the submit view calls sendCar.
 * handleMessages shows the reply's info text as a toast, or its error text when info is empty. The
 * screen stays open after the reply.
 */
package com.jalnelia.template.car;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.car.bean.OrderInfo;
import com.jalrivia.car.R;

public class i157Activity extends BaseActivity{
	
	private OrderInfo orderInfo;
	private TextView text4;//订单号
	private TextView text5;//车商名字
	private TextView text6;//预定时间
	private TextView text7;//车型
	private TextView text8;//车价/定金
	private TextView text9;//联系人
	private TextView text11;//发货地址
	
	private EditText edit1;//物流公司名称
	private EditText edit2;//司机姓名
	private EditText edit3;//司机电话
	private EditText edit4;//车牌号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
		initView();
	}

	private void initView() {
		
		initView("发货", R.layout.i157_main_layout);
		
		edit1 = (EditText) findViewById(R.id.edit1);
		edit2 = (EditText) findViewById(R.id.edit2);
		edit3 = (EditText) findViewById(R.id.edit3);
		edit4 = (EditText) findViewById(R.id.edit4);
		
		text4 = (TextView) findViewById(R.id.text4);
		text5 = (TextView) findViewById(R.id.text5);
		text6 = (TextView) findViewById(R.id.text6);
		text7 = (TextView) findViewById(R.id.text7);
		text8 = (TextView) findViewById(R.id.text8);
		text9 = (TextView) findViewById(R.id.text9);
		text11 = (TextView) findViewById(R.id.text11);
		findViewById(R.id.submit).setOnClickListener(this);
		
		// The id is shown with a prefix, and text8 joins price in 万 and deposit in 元, e.g. 12 and
		// 2000 give 车价/定金：12万/2000元.
		text4.setText("订单号：" + orderInfo.getId());
		text5.setText(orderInfo.getShopname());
		text6.setText(orderInfo.getTime());
		text7.setText(orderInfo.getCarName() + "(" + orderInfo.getCarsource()
				+ ")");
		text8.setText("车价/定金：" + orderInfo.getPrice() + "万" + "/"
				+ orderInfo.getEarnest() + "元");
		text9.setText(orderInfo.getName() + ":" + orderInfo.getPhone());
		text11.setText(orderInfo.getAdd());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.submit:
			sendCar();
			break;
		}
	}
	
	private void sendCar(){
		params.clear();
		// Fields are checked in form order and the first empty one stops the request with a toast;
		// the text is not trimmed here, so a field holding only spaces passes.
		if (TextUtils.isEmpty(edit1.getText().toString())) {
			Toast.makeText(this, "请填写物流公司名称!", Toast.LENGTH_SHORT).show();
			return;
		}
		params.put("company", edit1.getText().toString());
		if (TextUtils.isEmpty(edit2.getText().toString())) {
			Toast.makeText(this, "请填写司机姓名!", Toast.LENGTH_SHORT).show();
			return;
		}
		params.put("name", edit2.getText().toString());
		if (TextUtils.isEmpty(edit3.getText().toString())) {
			Toast.makeText(this, "请填写司机电话!", Toast.LENGTH_SHORT).show();
			return;
		}
		params.put("phone", edit3.getText().toString());
		if (TextUtils.isEmpty(edit4.getText().toString())) {
			Toast.makeText(this, "请填写车牌号!", Toast.LENGTH_SHORT).show();
			return;
		}
		params.put("number", edit4.getText().toString());
		// obj and act are added only after all four fields pass; handleMessages picks out replies
		// by these same two values.
		params.put("obj", "user");
		params.put("act", "findsendcar");
		params.put("id", orderInfo.getId());
		APIConnection.send(params);
	}

	@Override
	public void handleMessages(Message msg) {
		super.handleMessages(msg);
		if(msg.what == 102){
			JSONObject jo = (JSONObject) msg.obj;
			if(jo.optString("obj").equals("user") && jo.optString("act").equals("findsendcar")){
				// A non-empty info is treated as the result to show; otherwise the error value is
				// shown as it is.
				if(!TextUtils.isEmpty(jo.optString("info"))){
					Toast.makeText(this, jo.optString("info"), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, jo.optString("error"), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
