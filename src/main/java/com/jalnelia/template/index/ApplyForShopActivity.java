/*
 * Collects eight required fields for a shop application and submits them. sendRequest walks three
 * parallel arrays of prompts, request keys and inputs in the same order, so index i of each refers
 * to the same field. handleMessages gets the reply: on success it shows a dialog and schedules a
 * close five seconds later, and either that timer or the dialog's confirm button finishes the
 * screen.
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
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.view.NormalDialog;
import com.jalrivia.car.R;

/**
 * 申请开店: the shop application form, sent as user/shoprequest.
 */
public class ApplyForShopActivity extends BaseActivity {
    private EditText editText1, editText2, editText3, editText4, editText5, editText6, editText7, editText8;
    NormalDialog normalDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        initView("申请开店", R.layout.apply_for_shop_layout);
        editText1 = (EditText) findViewById(R.id.edit1);
        editText2 = (EditText) findViewById(R.id.edit2);
        editText3 = (EditText) findViewById(R.id.edit3);
        editText4 = (EditText) findViewById(R.id.edit4);
        editText5 = (EditText) findViewById(R.id.edit5);
        editText6 = (EditText) findViewById(R.id.edit6);
        editText7 = (EditText) findViewById(R.id.edit7);
        editText8 = (EditText) findViewById(R.id.edit8);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit:
                sendRequest();
                break;
            // confirm on the result dialog closes the screen before the delayed close
            case R.id.diaglog_confirm:
                finish();
                break;
        }
    }

    /**
     * Checks the fields in screen order and stops at the first blank one; nothing is sent unless
     * all are filled.
     */
    private void sendRequest() {
        String[] prompts = {"请输入负责人姓名", "请输入负责人电话", "请输入营业执照注册号", "请输入公司全称",
                "请输入公司电话", "请输入客服电话", "请输入客服邮箱", "请输入详细地址"};
        String[] keys = {"corname", "corphone", "number", "companyname",
                "companyphone", "servicephone", "servicemail", "address"};
        // The order has to match prompts and keys: edit1 is the manager's name and edit8 the
        // address.
        EditText[] edits = {editText1, editText2, editText3, editText4, editText5, editText6, editText7, editText8};
        // params is not declared here and is reused between submits, so it is cleared first to
        // drop keys from an earlier attempt.
        params.clear();
        params.put("obj", "user");
        params.put("act", "shoprequest");
        for (int i = 0; i < edits.length; i++) {
            // Blankness is judged on the trimmed text, but the untrimmed text is what gets sent.
            if (TextUtils.isEmpty(edits[i].getText().toString().trim())) {
                Toast.makeText(this, prompts[i], Toast.LENGTH_SHORT).show();
                // Returning here sends nothing, though keys already checked stay in params until
                // the next clear.
                return;
            }
            params.put(keys[i], edits[i].getText().toString());
        }
        APIConnection.send(params);
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        if (msg.what == 102) {
            JSONObject jo = (JSONObject) msg.obj;
            if (jo.optString("obj").equals("user") && jo.optString("act").equals("shoprequest")) {
                // A non-empty info is success; otherwise error is shown, or ustr when no error key
                // exists.
                if (!TextUtils.isEmpty(jo.optString("info"))) {
                    normalDialog = new NormalDialog(this, this, jo.optString("info"));
                    normalDialog.show();
                    // The delayed 1003 message comes back to this handler and closes the screen.
                    handler.sendEmptyMessageDelayed(1003, 5000);
                } else {
                    Toast.makeText(this, jo.has("error") ? jo.optString("error") : jo.optString("ustr"),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (msg.what == 1003) {
            // Skipped when the confirm button has already finished the screen.
            if (!isFinishing()) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so that a dialog still showing does not outlive the activity.
        if (normalDialog != null) {
            normalDialog.dismiss();
        }
    }
}
