/*
 * Launch screen that logs in again with saved credentials and then opens MainActivity. If the
 * saved user name or password is empty, it goes to MainActivity after one second. Otherwise it
 * waits 600 ms, then logs in if the network is available and takes the same delayed exit if not.
 * The login reply arrives in handleMessages: success stores the user and server info and opens
 * MainActivity at once, while an error or a reply without an account_id takes the delayed exit.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.NetUtil;
import com.jalnelia.template.SharepreferenceUserInfo;
import com.jalnelia.template.utils.StringUtils;
import com.jalnelia.template.base.BaseActivity;
import com.jalrivia.car.R;

public class WelcomeActivity extends BaseActivity {

    /**
     * Saved credentials read in onCreate and written back unchanged after a successful login.
     */
    private String userName;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        userName = SharepreferenceUserInfo.getValue(getApplicationContext(), "Account", "Uname");
        password = SharepreferenceUserInfo.getValue(getApplicationContext(), "Account", "Passwd");
        // Default image prefix, so image loads have one before or without a successful login: the
        // setting download_url (the system property download.url wins). A successful login replaces
        // it with download_path.
        MyApplication.imagePah = System.getProperty("download.url", getString(R.string.download_url));

        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(password)) {
            Log.e("hjy","stringutil");
            handleFinish();

        } else {
            // Login starts 600 ms after the screen is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestLogin();
                }
            }, 600);

        }
    }

    private void requestLogin() {
        if (!NetUtil.isAvailable(this)) {
            handleFinish();
            Log.e("hjy","netutil");
        } else {
            APIConnection.login(userName,password);
        }
    }


    /**
     * Used by every failure path and by the test/output1 reply: MainActivity opens one second
     * later and this screen closes.
     */
    private void handleFinish() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                Log.e("hjy","handleFinish");
                finish();
            }
        },1000);
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // Only what 102 replies are examined, and their obj and act fields pick the case.
        if (msg.what == 102) {
            JSONObject jo = (JSONObject) msg.obj;
            if (jo.optString("obj").equals("test") && jo.optString("act").equals("output1")) {
                handleFinish();
                Log.e("hjy","output");
            }else if (jo.optString("obj").equals("person") && jo.optString("act").equals("login")) {
                if (!TextUtils.isEmpty(jo.optString("error"))) {
                    handleFinish();
                    Log.e("hjy","error");
                } else {
                    // Success requires a non-empty account_id. Only then are the credentials
                    // rewritten and user_info (and server_info, when the reply holds it) stored on
                    // APIConnection.
                    if (jo.optJSONObject("user_info") != null && !TextUtils.isEmpty(jo.optJSONObject("user_info").optString("account_id"))) {
                        SharepreferenceUserInfo.putValue(getApplicationContext(), "Account", "Uname", userName);
                        SharepreferenceUserInfo.putValue(getApplicationContext(), "Account", "Passwd", password);

                        APIConnection.user_info = jo.optJSONObject("user_info");
                        if (jo.optJSONObject("server_info") != null) {
                            APIConnection.server_info = jo.optJSONObject("server_info");
                            MyApplication.imagePah = jo.optJSONObject("server_info").optString("download_path");
                        }

                        // On success, MainActivity opens without the one-second delay.
                        Intent intent = new Intent();
                        intent.setClass(WelcomeActivity.this, MainActivity.class);
                        startActivity(intent);
                        Log.e("hjy","login success");
                        finish();
                    }else{
                        handleFinish();
                        Log.e("hjy","login else");
                    }
                }
            }
        }
    }
}
