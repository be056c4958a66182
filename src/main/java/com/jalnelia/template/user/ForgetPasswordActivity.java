/*
 * Serves both password reset and registration, picked by the "action" intent extra: 0 registers,
 * any other value resets, and LoginActivity opens it with 1. The code button asks the server for
 * an SMS code and starts a 120-second countdown that keeps the button disabled. The submit button
 * runs checkInput, which also stores the fields in members, then sends a resetLoginPwd request or
 * a registration. Replies come back through handleMessages, which shows the server's info or error
 * text, restores the code button on failure and finishes on success.
 */
package com.jalnelia.template.user;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.BaseActivity;
import com.jalrivia.car.R;

import java.util.HashMap;

public class ForgetPasswordActivity extends BaseActivity {


	EditText nameEdit;// 用户名
	EditText phoneEdit;// 手机号码
	EditText passEdit;// 密码
	EditText codeEdit;// 验证码

	private int action = 1; // 0注册账号 1忘记密码
	Button code_btn;//验证码
	private String userName;
	private String password;
	private String account;
	private String rePassword;
	private String verifyCode;

	private TextView tvTitle;
	private ImageView ivBack;

	Button submit_btn;

	CountDownTimer verifyTimer;
	 @Override
     protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
		 // The extra overrides the field's initial value; with no extra, action is 0, which is
		 // registration mode.
		 action = getIntent().getIntExtra("action", 0);
		 setContentView(R.layout.activity_forget);
            init();
     }

	private  void init(){
		tvTitle = (TextView)findViewById(R.id.tv_title);
		ivBack = (ImageView)findViewById(R.id.iv_back);
		// The title is the same in both modes.
		tvTitle.setText("忘记密码");
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submit_btn = findViewById(R.id.register_btn);
		// The activity is the listener for both buttons; onClick routes by view id.
		submit_btn.setOnClickListener(this);
        findViewById(R.id.register_get_code).setOnClickListener(this);
        code_btn = (Button)findViewById(R.id.register_get_code);
        phoneEdit = (EditText)findViewById(R.id.register_phone);
        codeEdit = (EditText)findViewById(R.id.register_code);
        passEdit = (EditText)findViewById(R.id.register_password);
        nameEdit = (EditText)findViewById(R.id.register_username);
	}
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.register_btn:
                if (action == 0) {
                    requestRegister();
                }else{
                    resetPassword();
                }
                break;
            case R.id.register_get_code:
                requestVerifyCode();
                break;

        }
    }
    /**
     * 请求验证码
     */
    private void requestVerifyCode(){
    	String account = phoneEdit.getText().toString();
    	if(Util.isEmpty(account)){
    		Toast.makeText(ForgetPasswordActivity.this, "请输入手机号码!", Toast.LENGTH_SHORT).show();
    	}else if (Util.isMobileNO(account) && account.length() == 11) {
            HashMap<String, Object> req = new HashMap<String, Object>();
            req.put("obj", "user");
            req.put("act", "getcode");
            req.put("login_name", account);
            // The code request carries xtype register in both modes.
            req.put("xtype", "register");
            APIConnection.send(req);
    		code_btn.setEnabled(false);
			code_btn.setText("120秒重发");
			// Cancels an earlier countdown so two timers never write to the same button.
			if (verifyTimer != null)
				verifyTimer.cancel();
			// Runs 120000 ms with a tick every 1000 ms; the label shows whole seconds left, e.g.
			// 119500 ms becomes "119秒".
			verifyTimer = new CountDownTimer(120000L, 1000L, new CountDownTimer.ICountDownTimerListener() {
				@Override
				public void onTick(long millisUntilFinished) {
					code_btn.setText(String.format("%1$d秒", millisUntilFinished / 1000));
                    code_btn.setBackgroundResource(R.drawable.shape_wait_vercode);
				}

				@Override
				public void onFinish() {
					code_btn.setEnabled(true);
					code_btn.setText("获取验证码");
                    code_btn.setBackgroundResource(R.drawable.shape_ver_code);
				}
			});
			verifyTimer.start();
    	}else{
    		Toast.makeText(ForgetPasswordActivity.this, "该手机号码无效", Toast.LENGTH_SHORT).show();
    	}
    }
    /**
     * 重置密码
     */
    private void resetPassword() {
    	if (checkInput()) {
    		
    		// params is the base class's shared map; clearing it keeps keys from an earlier
    		// request out of this one.
    		params.clear();
    		params.put("obj", "user");// 用户
			params.put("act", "resetLoginPwd");
			params.put("phone", account);
			params.put("code", verifyCode);
			params.put("login_passwd_new", password);
			// Both the new password and its confirmation are sent as the same value.
			params.put("login_passwd_new_confirm", password);
			APIConnection.send(params);
    	}
    }

    /**
     * 检查用户的输入
     */
    private boolean checkInput() {
		// Reads every field into members first; the submit methods and the registration reply
		// (credential(account, password)) use these stored values.
		account = phoneEdit.getText().toString();
		password = passEdit.getText().toString();
		userName = nameEdit.getText().toString();
		verifyCode = codeEdit.getText().toString();

        // Checks run in order and only the first failure is shown; the username field is required
        // only in registration mode.
        if (action == 0 && TextUtils.isEmpty(userName)) {
            Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password) ||  TextUtils.isEmpty(verifyCode)) {
			Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
		} else if(!Util.isMobileNO(account) || account.length()!=11){
			Toast.makeText(this, "该手机号码无效", Toast.LENGTH_SHORT).show();
		} else if (action != 0 && !password.equals(userName)) {
            Toast.makeText(this, "密码和确认密码不一致", Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6 || password.length() > 18 || !Util.isPassword(password)) {
            Toast.makeText(this, "密码只能为6-15位数字、 字母、下划线", Toast.LENGTH_SHORT).show();
        } else	return true;
        	return false;
    }

    private void requestRegister() {
    	if (checkInput()) {
            params.clear();
            params.put("display_name", userName);
            params.put("phone", account);
            params.put("login_passwd", password);
            params.put("login_passwd_ack", password);
            params.put("code", verifyCode);
            
            
            // Registration is only sent when no session is logged in; otherwise the user is asked
            // to log out first.
            if(!APIConnection.is_logged_in())
			{
				JSONObject jsonObject = new JSONObject(params);
				// The same JSON object is kept in APIConnection.registration before being passed
				// to register.
				APIConnection.registration = jsonObject;
				APIConnection.register(jsonObject);
				
			}else{
				Toast.makeText(this, "请先退出登录！", Toast.LENGTH_SHORT).show();
			}

        }
    }

	@Override
	public void handleMessages(Message msg) {
		super.handleMessages(msg);
		if(msg.what == 102)
		{
			JSONObject jo = (JSONObject) msg.obj;
			if (jo.optString("obj").equals("user")) {

				if (jo.optString("act").equals("getcode")) {
					// Success is judged only by a non-empty info field.
					if (!Util.isEmpty(jo.optString("info", ""))) {//只要有info就算
						Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(this, jo.optString("error"), Toast.LENGTH_SHORT).show();
						// onTick(0) then onFinish restore the code button at once so the user can
						// retry, and cancel stops the countdown so a later tick cannot disable it
						// again.
						verifyTimer.onTick(0);
						verifyTimer.onFinish();
						verifyTimer.cancel();
					}
				} else if (jo.optString("act").equals("resetLoginPwd")) {//修改信息
					if (!Util.isEmpty(jo.optString("info", ""))) {
						Toast.makeText(this, jo.optString("info"), Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(this, jo.optString("error"), Toast.LENGTH_SHORT).show();
						// 未在本页请求验证码时计时器为空
						if (verifyTimer != null) {
							verifyTimer.onTick(0);
							verifyTimer.onFinish();
							verifyTimer.cancel();
						}
					}
				}
			}else if (jo.optString("obj").equals("person")){
				if(jo.optString("act").equals("register")) {
					if (jo.has("error") && !Util.isEmpty(jo.optString("error"))) {
						Toast.makeText(this, jo.optString("error"), Toast.LENGTH_SHORT).show();
					} else if (jo.optJSONObject("user_info") != null && jo.optJSONObject("server_info") != null) {
						Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
						// Logs in with the account and password checkInput stored, then connects.
						APIConnection.credential(account, password);
						APIConnection.connect();
						finish();
					}
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	@Override
	protected void onPause() {
		super.onPause();

	}
	@Override
	protected void onDestroy() {
		// Stops the countdown started in requestVerifyCode before the activity goes away.
		if (verifyTimer != null) {
			verifyTimer.cancel();
		}
		super.onDestroy();
	}
}
