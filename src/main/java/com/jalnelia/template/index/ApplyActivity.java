package com.jalnelia.template.index;

import android.content.Intent;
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
import com.jalnelia.template.view.NormalDialog;
import com.jalrivia.car.R;

/**
 * 仓储申请: a storage company applies to be listed under a city of the 仓储 tabs. The fields are
 * the ones a storelist row shows (company, city, scope, phone) plus the contact name.
 */
public class ApplyActivity extends BaseActivity {
    private EditText editText1, editText2, editText3, editText4;
    private TextView cityText;
    private String city;
    NormalDialog normalDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        initView("仓储申请", R.layout.apply_store_layout);
        editText1 = (EditText) findViewById(R.id.edit1);
        editText2 = (EditText) findViewById(R.id.edit2);
        editText3 = (EditText) findViewById(R.id.edit3);
        editText4 = (EditText) findViewById(R.id.edit4);
        cityText = (TextView) findViewById(R.id.city);
        cityText.setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.city:
                // Action 5 is this screen's case in CnCityFragment.onSelect, which returns "city".
                Intent intent = new Intent(this, SelectCityActivity.class);
                intent.putExtra("action", 5);
                startActivityForResult(intent, 20);
                break;
            case R.id.submit:
                sendRequest();
                break;
            // confirm on the result dialog closes the screen before the delayed close
            case R.id.diaglog_confirm:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the previous city.
        if (resultCode == RESULT_OK && requestCode == 20 && data != null) {
            city = data.getStringExtra("city");
            cityText.setText(city);
        }
    }

    /**
     * Checks the fields in screen order and stops at the first missing one; nothing is sent unless
     * all are filled.
     */
    private void sendRequest() {
        params.clear();
        params.put("obj", "user");
        params.put("act", "storerequest");
        if (TextUtils.isEmpty(editText1.getText().toString().trim())) {
            Toast.makeText(this, "请输入公司名称", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(city)) {
            Toast.makeText(this, "请选择所在城市", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(editText2.getText().toString().trim())) {
            Toast.makeText(this, "请输入业务范围", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(editText3.getText().toString().trim())) {
            Toast.makeText(this, "请输入联系人姓名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(editText4.getText().toString().trim())) {
            Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT).show();
        } else {
            params.put("company", editText1.getText().toString());
            params.put("city", city);
            params.put("scope", editText2.getText().toString());
            params.put("name", editText3.getText().toString());
            params.put("phone", editText4.getText().toString());
            APIConnection.send(params);
        }
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        if (msg.what == 102) {
            JSONObject jo = (JSONObject) msg.obj;
            if (jo.optString("obj").equals("user") && jo.optString("act").equals("storerequest")) {
                // A non-empty info is success; anything else shows the error text.
                if (!TextUtils.isEmpty(jo.optString("info"))) {
                    normalDialog = new NormalDialog(this, this, jo.optString("info"));
                    normalDialog.show();
                    handler.sendEmptyMessageDelayed(1003, 5000);
                } else {
                    Toast.makeText(this, jo.optString("error"), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (msg.what == 1003) {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (normalDialog != null) {
            normalDialog.dismiss();
        }
    }
}
