/*
 * Collects a cooperation request from five text fields and submits it as the
 * user/cooperationrequest API call. A click on the submit view runs sendRequest, which checks the
 * fields in order and sends only when all are filled. The reply comes back through handleMessages,
 * which shows a NormalDialog on success or a toast with the error. The screen closes when the
 * dialog's confirm view is clicked or, if that does not happen first, when the delayed 1003
 * message arrives five seconds later.
 */
package com.jalnelia.template.index;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.view.NormalDialog;
import com.jalrivia.car.R;

/**
 * 合作加盟
 *
 */
public class i323Activity extends BaseActivity {
    /**
     * Filled in order as name, phone, company name, company location and comment, and sendRequest
     * validates them in that order.
     */
    private EditText editText1, editText2, editText3, editText4, editText5;
    /**
     * Created only after a successful reply, so it is null until then; both close paths dismiss
     * it.
     */
    NormalDialog normalDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        initView("合作加盟", R.layout.i323_main_layout);
        editText1 = (EditText) findViewById(R.id.edit1);
        editText2 = (EditText) findViewById(R.id.edit2);
        editText3 = (EditText) findViewById(R.id.edit3);
        editText4 = (EditText) findViewById(R.id.edit4);
        editText5 = (EditText) findViewById(R.id.edit5);
        findViewById(R.id.i102_text9).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.i102_text9:
                sendRequest();
                break;
            // The dialog's confirm view is routed here. Dismissing and finishing now means the
            // pending 1003 message later finds the activity finishing and does nothing.
            case R.id.diaglog_confirm:
                normalDialog.dismiss();
                finish();
                break;
        }
    }

    private void sendRequest() {
        // params is shared state inherited from BaseActivity, so it is cleared first. A failed
        // check returns with some fields already put, and nothing is sent until a later call
        // passes every check.
        params.clear();
        params.put("obj", "user");
        params.put("act", "cooperationrequest");
        // Emptiness is tested on trimmed text, so a field of only spaces counts as empty, but the
        // untrimmed text is what gets sent.
        if (TextUtils.isEmpty(editText1.getText().toString().trim())) {
            Toast.makeText(this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
        } else {
            params.put("name", editText1.getText().toString());
            if (TextUtils.isEmpty(editText2.getText().toString().trim())) {
                Toast.makeText(this, "请输入联系人电话", Toast.LENGTH_SHORT).show();
            } else {
                params.put("phone", editText2.getText().toString());
                if (TextUtils.isEmpty(editText3.getText().toString().trim())) {
                    Toast.makeText(this, "请填写物流公司名称", Toast.LENGTH_SHORT).show();
                } else {
                    params.put("companyname", editText3.getText().toString());
                    if (TextUtils.isEmpty(editText4.getText().toString().trim())) {
                        Toast.makeText(this, "请输入公司所在地", Toast.LENGTH_SHORT).show();
                    } else {
                        params.put("companyadd", editText4.getText().toString());
                        if (TextUtils.isEmpty(editText5.getText().toString().trim())) {
                            Toast.makeText(this, "请填写备注信息", Toast.LENGTH_SHORT).show();
                        } else {
                            params.put("comment", editText5.getText().toString());
                            APIConnection.send(params);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        if (msg.what == 102) {
            JSONObject jo = (JSONObject) msg.obj;
            // The echoed obj and act pick out the reply to this request among other replies
            // delivered with what 102; a non-empty info means success.
            if (jo.optString("obj").equals("user") && jo.optString("act").equals("cooperationrequest")) {
                if (!Util.isEmpty(jo.optString("info"))) {
                    normalDialog = new NormalDialog(this, this);
                    normalDialog.show();
                    // close the screen automatically after the dialog has been shown for a while
                    handler.sendEmptyMessageDelayed(1003, 5000);
                } else {
                    Toast.makeText(this, jo.optString("error"), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (msg.what == 1003) {
            // Skips the close if the confirm click already finished the activity, so dismiss and
            // finish run only once.
            if (!isFinishing()) {
                normalDialog.dismiss();
                finish();
            }
        }
    }
}
