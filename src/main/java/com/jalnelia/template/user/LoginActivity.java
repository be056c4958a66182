/*
 * Validates an 11-digit mobile number and a password, sends them with APIConnection.login, and on
 * a successful "person"/"login" reply saves them in SharepreferenceUserInfo, stores the user and
 * server info and opens MainActivity. Saved credentials are filled in when the view is built and,
 * when both exist, a login starts at once, so a returning user skips the form. Links open
 * RegisterActivity and ForgetPasswordActivity in their modes.
 */
package com.jalnelia.template.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.NetUtil;
import com.jalnelia.template.SharepreferenceUserInfo;
import com.jalnelia.template.utils.StringUtils;
import com.jalnelia.template.Util;
import com.jalnelia.template.activity.MainActivity;
import com.jalnelia.template.base.BaseActivity;
import com.jalrivia.car.R;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText userName;
	private EditText pwdText;
	String account;// 用户名
	String password;// 密码
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		initView();
	}

	/**
	 * Back from 注册, the login reply is for the registered account, which RegisterActivity stored;
	 * when it came while 注册 was still on top, the login goes on as that reply would.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		account = SharepreferenceUserInfo.getValue(this, "Account", "Uname");
		password = SharepreferenceUserInfo.getValue(this, "Account", "Passwd");
		if (APIConnection.is_logged_in()) {
			// As in a login reply, the image path is taken from server_info before the main screen
			// opens.
			MyApplication.imagePah = APIConnection.server_info.optString("download_path");
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	public void initView() {
		findViewById(R.id.login_confirm).setOnClickListener(this);
		userName = (EditText) findViewById(R.id.login_username);
		pwdText = (EditText) findViewById(R.id.login_password);
		ivBack = (ImageView)findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.login_reset).setOnClickListener(this);
		userName.setText(SharepreferenceUserInfo.getValue(getApplicationContext(), "Account", "Uname"));
		pwdText.setText(SharepreferenceUserInfo.getValue(getApplicationContext(), "Account", "Passwd"));
		// Auto-login starts only when both saved values are non-empty.
		if (!StringUtils.isEmpty(userName.getText().toString())
				&& !StringUtils.isEmpty(pwdText.getText().toString())) {
			requestLogin();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_confirm:
			requestLogin();
			break;
			case R.id.login_register:
				Intent intent = new Intent(this,RegisterActivity.class);
				// The action extras pick the mode: 0 for registration, 1 for
				// ForgetPasswordActivity's reset mode.
				intent.putExtra("action",0);
				startActivity(intent);
				break;
			case R.id.login_reset:
				Intent intent1 = new Intent(this,ForgetPasswordActivity.class);
				intent1.putExtra("action",1);
				startActivity(intent1);
				break;
		}
	}

	private void requestLogin() {

		// Values are trimmed, so the credentials saved on success are the trimmed ones.
		account = userName.getText().toString().trim();
		password = pwdText.getText().toString().trim();

		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			Toast.makeText(LoginActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
		} else if (!Util.isMobileNO(account) || account.length() != 11) {
			Toast.makeText(LoginActivity.this, "该手机号码无效", Toast.LENGTH_SHORT).show();
		} else {

			// The network check runs only after the input is valid.
			if (!NetUtil.isAvailable(LoginActivity.this)) {
				Toast.makeText(LoginActivity.this, "客户端没有网络连接", Toast.LENGTH_SHORT).show();
			} else {
				APIConnection.login(account, password);
			}
		}
	}

	@Override
	public void handleMessages(Message msg) {
		if (msg.what == 102) {
			JSONObject jo = (JSONObject) msg.obj;
			Log.d(TAG+",handleMessages",jo.toString());
			if (jo.optString("obj").equals("test") && jo.optString("act").equals("output1")) {
				Toast.makeText(LoginActivity.this, jo.s("data"), Toast.LENGTH_SHORT).show();
			} else if (jo.optString("obj").equals("person") && jo.optString("act").equals("login")) {

				// An error text wins over any user_info in the same reply.
				if (!TextUtils.isEmpty(jo.optString("error"))) {
					Toast.makeText(LoginActivity.this, jo.optString("error"), Toast.LENGTH_SHORT).show();
				} else if(jo.optJSONObject("user_info") != null && !TextUtils.isEmpty(jo.optJSONObject("user_info").optString("account_id"))){
					// Credentials are saved only here, so a failed attempt keeps the previously
					// saved pair that auto-login uses.
					SharepreferenceUserInfo.putValue(getApplicationContext(), "Account", "Uname", account);
					SharepreferenceUserInfo.putValue(getApplicationContext(), "Account", "Passwd", password);
					APIConnection.user_info = jo.optJSONObject("user_info");
					// server_info is optional; its download_path becomes MyApplication.imagePah,
					// the prefix ShopListFragment puts before ad image ids.
					if (jo.optJSONObject("server_info") != null) {
						APIConnection.server_info = jo.optJSONObject("server_info");
						MyApplication.imagePah = jo.optJSONObject("server_info").optString("download_path");
					}
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		} else if (msg.what == 101) {
		}
	}

	private void updateDevice() {
		// Clears the shared params map so only the device token fields are sent.
		params.clear();
		params.put("obj", "update");
		params.put("act", "devicetoken");
		// The token is read from the same Account store that holds the saved credentials.
		params.put("devicetoken", SharepreferenceUserInfo.getValue(context, "Account", "JPush_regId"));
		params.put("devicetype", "android");
		APIConnection.send(params);
	}
}
