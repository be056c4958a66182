/*
 * Places a fast-shipping order for cars. The route, car details, price, count, cooperation id and
 * coordinates arrive as Intent extras and are shown as a summary. The user adds a contact name and
 * phone, and sendRequest submits everything as user/carfastrequest. On a reply with non-empty
 * info, a CommonDialog shows the info, and a 1003 message one second later posts a carfastrequest
 * MessageEvent on the default EventBus and finishes. On failure the dialog shows the error and the
 * screen stays open. The dialog's confirm view does the same post and finish at once.
 */
package com.jalnelia.template.index;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.event.MessageEvent;
import com.jalnelia.template.view.CommonDialog;
import com.jalrivia.car.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 快运下单
 *
 */
public class i332Activity extends BaseActivity {
    private TextView text1, text2, text3;
    private String from, to;
    private EditText editText1, editText2;

    private String brand;
    private String subType;
    private String carConfig;
    private String method;
    private String price;
    private String num;
    private String cooperationid;
    private String latitude, longitude;
    CommonDialog commonDialog;
    RelativeLayout layoutTitle;
    TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each extra read here is null when the caller did not supply it.
        from = getIntent().getStringExtra("from");
        to = getIntent().getStringExtra("to");

        brand = getIntent().getStringExtra("brand");
        subType = getIntent().getStringExtra("subType");
        carConfig = getIntent().getStringExtra("carConfig");
        method = getIntent().getStringExtra("method");
        price = getIntent().getStringExtra("price");
        num = getIntent().getStringExtra("num");
        cooperationid = getIntent().getStringExtra("cooperationid");
        latitude = getIntent().getStringExtra("latitude");
        longitude = getIntent().getStringExtra("longitude");
        initView();
    }

    private void initView() {
        initViewWithNoTitle(R.layout.i332_main_layout);

        text1 = (TextView) findViewById(R.id.from);
        text2 = (TextView) findViewById(R.id.to);
        text3 = (TextView) findViewById(R.id.text3);

        text1.setText(from);
        text2.setText(to);
        // Builds a one-line summary from the configuration, the count followed by its unit, and
        // the transport method, separated by runs of spaces.
        text3.setText(carConfig + "   " +num+"辆    " + method);
        findViewById(R.id.text9).setOnClickListener(this);

        editText1 = (EditText) findViewById(R.id.edit1);
        editText2 = (EditText) findViewById(R.id.edit2);
        tv_title = (TextView) findViewById(R.id.tv_title);
        layoutTitle = (RelativeLayout) findViewById(R.id.layout_title);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // draw the layout behind a transparent status bar
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            // LAYOUT_FULLSCREEN lets the layout extend under the status bar, and LAYOUT_STABLE
            // keeps its insets steady. Together with the transparent status bar and title
            // background, this lets the content show behind both.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        layoutTitle.setBackgroundColor(Color.TRANSPARENT);
        tv_title.setText("快运下单");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.text9:
                sendRequest();
                break;
            case R.id.diaglog_confirm:
                // Same post and finish as the delayed close in handleMessages. Finishing here
                // first makes that later 1003 message skip its own post.
                EventBus.getDefault().post(new MessageEvent("carfastrequest"));
                finish();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        if (msg.what == 102) {
            JSONObject jo = (JSONObject) msg.obj;
            if (jo.optString("obj").equals("user") && jo.optString("act").equals("carfastrequest")) {
                if (!Util.isEmpty(jo.optString("info"))) {
                    commonDialog = new CommonDialog(this, jo.optString("info"), true);
                    commonDialog.show();
                    // Closes the screen one second after the success dialog appears, unless the
                    // confirm view is clicked first.
                    handler.sendEmptyMessageDelayed(1003, 1000);
                } else {
                    commonDialog = new CommonDialog(this, jo.optString("error"), false);
                    commonDialog.show();
                }
            }
        } else if (msg.what == 1003) {
            // The finishing check keeps the event from being posted twice when the confirm click
            // has already finished the activity.
            if (!isFinishing()) {
                EventBus.getDefault().post(new MessageEvent("carfastrequest"));
                finish();
            }
        }
    }

    private void sendRequest() {
        // params is inherited shared state, cleared and then filled with the order fields before
        // the contact checks. A failed check sends nothing, and the next attempt starts from a
        // cleared map.
        params.clear();
        params.put("obj", "user");
        params.put("act", "carfastrequest");
        params.put("source", from);
        params.put("destination", to);
        params.put("carbrand", brand);
        params.put("cartype", subType);
        params.put("carconfig", carConfig);
        params.put("trantype", method);
        params.put("carprice", price);
        params.put("carnumber", num);
        params.put("cooperationid", cooperationid);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        // Name and phone are checked on trimmed text but sent untrimmed, and the phone is checked
        // only after the name passes.
        if (TextUtils.isEmpty(editText1.getText().toString().trim())) {
            Toast.makeText(this, "请填写联系人姓名!", Toast.LENGTH_SHORT).show();
        } else {
            params.put("name", editText1.getText().toString());
            if (TextUtils.isEmpty(editText2.getText().toString().trim())) {
                Toast.makeText(this, "请填写联系人电话!", Toast.LENGTH_SHORT).show();
            } else {
                params.put("phone", editText2.getText().toString());
                APIConnection.send(params);
            }
        }
    }
}
