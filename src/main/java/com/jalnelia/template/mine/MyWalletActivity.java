/*
 * Wallet screen that loads the balances and payout methods on start with a "user"/"mywallet"
 * request. The user picks a payout method in BankListActivity and then submits a withdrawal with a
 * "user"/"mywithdraw" request. Replies reach handleMessages and are told apart by their "act"
 * value. A withdrawal reply with non-empty "info" is shown and closes the screen; any other reply
 * shows its error text.
 */
package com.jalnelia.template.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.utils.StringUtils;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.index.BankListActivity;
import com.jalrivia.car.R;

import java.util.ArrayList;

public class MyWalletActivity extends BaseActivity {

	private TextView text1,text3,text7;
	private EditText edit1, edit2, edit3;
	/**
	 * Payout method names filled from the wallet reply's "receipt" array. It stays empty until
	 * that reply arrives, and the picker refuses to open while it is empty.
	 */
	private ArrayList<String> bankList = new ArrayList<String>();
	/**
	 * Payout method returned by the picker; submit refuses to send without it.
	 */
	String bank;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		initView("我的钱包", R.layout.mywallet_main_layout);
		text1 = (TextView) findViewById(R.id.text1);
		text3 = (TextView) findViewById(R.id.text3);
		text7 = (TextView) findViewById(R.id.text7);
		edit1 = (EditText) findViewById(R.id.edit1);
		edit2 = (EditText) findViewById(R.id.edit2);
		edit3 = (EditText) findViewById(R.id.edit3);
		findViewById(R.id.layout1).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		getMyWalletInfo();
	}

	/**
	 * 点击操作
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout1:
			if (bankList == null || bankList.size() == 0) {
				Toast.makeText(MyWalletActivity.this, "获取银行列表失败!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(MyWalletActivity.this,
					BankListActivity.class);
			intent.putExtra("type", 1);
			intent.putStringArrayListExtra("banks", bankList);
			// onActivityResult does not look at this request code 19: any RESULT_OK result sets
			// the payout method from its "bank" extra.
			startActivityForResult(intent, 19);
			break;
		case R.id.submit:
			submit();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			bank = data.getStringExtra("bank");
			text3.setText(bank);
		}
	}

	/**
	 * 处理返回消息
	 */
	@Override
	public void handleMessages(Message msg) {
		super.handleMessages(msg);
		if (msg.what == 102) {// 接收服务器返回的消息
			final JSONObject jo = (JSONObject) msg.obj;
			if (jo.optString("act").equals("mywallet")) {
				if (TextUtils.isEmpty(jo.optString("error"))) {
					// "money_all" is shown as the total balance and "money" as the withdrawable
					// amount.
					text1.setText(jo.optString("money_all") + "(元)");
					text7.setText("可提取金额" + jo.optString("money") + "元");
					JSONArray banks = jo.optJSONArray("receipt");
					// The null check is part of the loop condition, so a reply without a "receipt"
					// array adds nothing.
					for (int i = 0; banks != null && i < banks.length(); i++) {
						bankList.add(banks.optString(i));
					}
				} else {
					Toast.makeText(MyWalletActivity.this, jo.optString("error"),
							Toast.LENGTH_SHORT).show();
				}
			} else if (jo.optString("act").equals("mywithdraw")) {
				// Success is signalled only by a non-empty "info". Otherwise the toast shows
				// "error" when that key is present, or "ustr" if not.
				if (!TextUtils.isEmpty(jo.optString("info"))) {
					Toast.makeText(MyWalletActivity.this, jo.optString("info"),
							Toast.LENGTH_SHORT).show();
					this.finish();
				} else {
					Toast.makeText(
							MyWalletActivity.this,
							jo.has("error") ? jo.optString("error") : jo.optString("ustr"),
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	}

	/**
	 * 获取钱包信息
	 */
	private void getMyWalletInfo() {
		params.clear();
		params.put("obj", "user");
		params.put("act", "mywallet");
		APIConnection.send(params);// 发送到服务器
	}

	/**
	 * 提交服务器
	 */
	private void submit() {
		// The fields are checked in order: payout method, name, account, amount. The first missing
		// one shows a toast and returns before anything is sent.
		params.clear();
		params.put("obj", "user");
		params.put("act", "mywithdraw");
		if (StringUtils.isEmpty(bank)) {
			Toast.makeText(MyWalletActivity.this, "请选择收款方式!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		params.put("way",bank);
		if (StringUtils.isEmpty(edit1.getText().toString().trim())) {
			Toast.makeText(MyWalletActivity.this, "请输入姓名!", Toast.LENGTH_SHORT).show();
			return;
		}
		// The check uses the trimmed text but the untrimmed text is sent, so " Li " passes and
		// goes out with its spaces.
		params.put("name", edit1.getText().toString());
		if (StringUtils.isEmpty(edit2.getText().toString().trim())) {
			Toast.makeText(MyWalletActivity.this, "请输入账号!", Toast.LENGTH_SHORT).show();
			return;
		}
		params.put("number", edit2.getText().toString());
		if (StringUtils.isEmpty(edit3.getText().toString().trim())) {
			Toast.makeText(MyWalletActivity.this, "请输入提取金额!", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		params.put("money", edit3.getText().toString());
		APIConnection.send(params);// 发送到服务器
	}

}
