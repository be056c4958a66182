/*
 * Drives one screen that either registers a new account or resets a password, chosen by the
 * "action" intent extra. A tap on the code button checks the phone number, sends a getcode request
 * and locks the button behind a 120-second countdown. A tap on submit runs checkInput, which
 * copies the form into fields, then sends either a registration or a reset request. Server replies
 * arrive through handleMessages, which matches them on their obj and act keys and reports errors
 * in toasts. On a successful registration it saves the phone and password, logs in and closes the
 * screen.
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
import com.jalnelia.template.SharepreferenceUserInfo;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.BaseActivity;
import com.jalrivia.car.R;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity {

    EditText phoneEdit;
    EditText codeEdit;
    EditText passEdit;
    EditText nameEdit;
    Button submit_btn;
    Button code_btn;
    /**
     * Always set equal to password by checkInput, since the form has no separate confirmation box;
     * sent as the confirm value of a reset.
     */
    private String rePassword;
    /**
     * Null until the first code request; cancelled and replaced on each new request and cancelled
     * on destroy.
     */
    CountDownTimer verifyTimer;
    private TextView tvTitle;
    private ImageView ivBack;
    private String verifyCode;
    private String account;
    private String password;
    private String userName;
    /**
     * 0 means register and any other value means reset password; onClick and checkInput both
     * branch on it.
     */
    private int action = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views are built so later clicks see the mode; a missing extra defaults
        // to 0, registration.
        action = getIntent().getIntExtra("action", 0);
        setContentView(R.layout.activity_register);
        init();
    }

    private void init() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle.setText("注册");
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        submit_btn = (Button) findViewById(R.id.register_btn);
        // The activity itself listens to both buttons; onClick tells them apart by view id.
        submit_btn.setOnClickListener(this);
        findViewById(R.id.register_get_code).setOnClickListener(this);
        code_btn = (Button) findViewById(R.id.register_get_code);
        phoneEdit = (EditText) findViewById(R.id.register_phone);
        codeEdit = (EditText) findViewById(R.id.register_code);
        passEdit = (EditText) findViewById(R.id.register_password);
        nameEdit = (EditText) findViewById(R.id.register_username);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.register_btn:
                if (action == 0) {
                    requestRegister();
                } else {
                    resetPassword();
                }
                break;
            case R.id.register_get_code:
                requestVerifyCode();
                break;
        }
    }


    /**
     * 获取验证码
     */
    private void requestVerifyCode() {
        String account = phoneEdit.getText().toString();
        if (Util.isEmpty(account)) {
            Toast.makeText(this, "请输入手机号码!", Toast.LENGTH_SHORT).show();
            return;
        } else if (!Util.isMobileNO(account) || account.length() != 11) {
            Toast.makeText(this, "该手机号码无效", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("obj", "user");
        req.put("act", "getcode");
        req.put("login_name", account);
        // The code type is "register" in both modes of this screen.
        req.put("xtype", "register");
        APIConnection.send(req);

        // The button is locked before the timer starts, so a second tap can't send another request
        // during the 120 seconds.
        code_btn.setEnabled(false);
        code_btn.setText("120秒重发");
        // Cancelling the earlier timer keeps two countdowns from writing to the same button.
        if (verifyTimer != null)
            verifyTimer.cancel();
        // Runs for 120,000 ms in 1,000 ms steps; each tick shows the whole seconds left, e.g.
        // 45,300 ms left shows 45秒, and onFinish restores the button.
        verifyTimer = new CountDownTimer(120 * 1000, 1000, new CountDownTimer.ICountDownTimerListener() {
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
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        // Nothing is sent when checkInput fails, since it has already shown a toast.
        if (checkInput()) {
            // params is the inherited shared map, so it is cleared to drop keys left by an earlier
            // request.
            params.clear();
            params.put("obj", "user");
            params.put("act", "resetLoginPwd");
            params.put("phone", account);
            params.put("code", verifyCode);
            params.put("login_passwd_new", password);
            params.put("login_passwd_new_confirm", rePassword);
            APIConnection.send(params);
        }
    }

    /**
     * Returns true only when every check passes; it reloads account, password, rePassword,
     * userName and verifyCode from the form on every call, even a failing one, and the
     * registration reply later reads account and password.
     */
    private boolean checkInput() {
        boolean result = false;
        account = phoneEdit.getText().toString();
        password = passEdit.getText().toString();
        rePassword = password;
        userName = nameEdit.getText().toString();
        verifyCode = codeEdit.getText().toString();
        // The name is required only when registering; in reset mode an empty name is ignored.
        if (action == 0 && TextUtils.isEmpty(userName)) {
            Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(account)
                && !TextUtils.isEmpty(password)
                && !TextUtils.isEmpty(verifyCode)) {
            if (!Util.isMobileNO(account) || account.length() != 11) {
                Toast.makeText(this, "该手机号码无效", Toast.LENGTH_SHORT).show();
            } else if (password.length() < 6 || password.length() > 18 || !Util.isPassword(password)) {
                Toast.makeText(this, "密码只能为6-15位数字、 字母、下划线", Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        } else {
            Toast.makeText(this, "输入不能为空", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    private void requestRegister() {
        if (checkInput()) {
            params.clear();
            params.put("display_name", userName);
            params.put("phone", account);
            params.put("login_passwd", password);
            params.put("login_passwd_ack", password);
            params.put("code", verifyCode);
            // Registration is sent only when no session is active; otherwise the user is told to
            // log out first.
            if (!APIConnection.is_logged_in()) {
                JSONObject jsonObject = new JSONObject(params);
                APIConnection.registration = jsonObject;
                APIConnection.register(jsonObject);
            } else {
                Toast.makeText(this, "请先退出登录！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // Only messages with what 102 are handled here; the payload is read as a JSON reply and
        // routed by its obj and act values.
        if (msg.what == 102) {
            JSONObject jo = (JSONObject) msg.obj;
            if (jo.optString("obj").equals("user")) {
                if (jo.optString("act").equals("getcode")) {
                    // A non-empty info field counts as success; otherwise the server's error text
                    // is shown.
                    if (!Util.isEmpty(jo.optString("info", ""))) {
                        Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, jo.optString("error"), Toast.LENGTH_SHORT).show();
                        // Calling onTick(0) and onFinish by hand resets the button at once, and
                        // cancel stops the pending ticks, so the user can ask for a new code
                        // straight away.
                        verifyTimer.onTick(0);
                        verifyTimer.onFinish();
                        verifyTimer.cancel();
                    }
                } else if (jo.optString("act").equals("resetLoginPwd")) {
                    if (!Util.isEmpty(jo.optString("info", ""))) {
                        Toast.makeText(this, jo.optString("info"),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(this, jo.optString("error"), Toast.LENGTH_SHORT).show();
                        // 未请求过验证码时计时器为空
                        if (verifyTimer != null) {
                            verifyTimer.onTick(0);
                            verifyTimer.onFinish();
                            verifyTimer.cancel();
                        }
                    }
                }
            } else if (jo.optString("obj").equals("person")) {
                if (jo.optString("act").equals("register")) {
                    // A non-empty error is reported first; success needs both user_info and
                    // server_info, and a reply lacking either shows nothing.
                    if (jo.has("error") && !Util.isEmpty(jo.optString("error"))) {
                        Toast.makeText(this, jo.optString("error"),
                                Toast.LENGTH_SHORT).show();
                    } else if (jo.optJSONObject("user_info") != null && jo.optJSONObject("server_info") != null) {
                        Toast.makeText(this, "注册成功",
                                Toast.LENGTH_SHORT).show();
                        // Logs in with the phone and password captured by the last checkInput(),
                        // kept as the last login.
                        SharepreferenceUserInfo.putValue(this, "Account", "Uname", account);
                        SharepreferenceUserInfo.putValue(this, "Account", "Passwd", password);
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
        // Stops the countdown so it no longer updates the button once the activity is destroyed.
        if (verifyTimer != null) {
            verifyTimer.cancel();
        }
        super.onDestroy();
    }
}
