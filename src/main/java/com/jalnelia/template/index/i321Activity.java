/*
 * Collects a car-transport request before handing it to i332Activity. Origin and destination
 * cities come from SelectNewCityActivity, the car from SelectCarActivity, the transport method
 * from two radio-style rows, and price and count from two text fields. wantOrder checks these in a
 * fixed order, then forwards them together with the cooperationid, latitude and longitude received
 * from the launching intent. The activity stays registered on EventBus from initView until
 * onDestroy and closes itself when a "carfastrequest" event arrives. A phone-call dialog is also
 * offered, which asks for call permissions before dialing.
 */
package com.jalnelia.template.index;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelia.template.activity.SelectNewCityActivity;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.event.MessageEvent;
import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.service.i904Activity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrivia.car.R;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class i321Activity extends BaseActivity {
    TextView text2, text3, text5;
    private String from;
    private String to;
    private String brand;
    private String cooperationid;
    private String cooperationname;
    private String subType;
    private String carConfig;
    /**
     * The default matches the first row, so an order can go out without either row being tapped.
     * Only the layout1 and layout2 clicks change it.
     */
    private String method = "大板车";
    private String price;
    EditText edit6, edit7;
    private String num;
    TextView text10;
    RelativeLayout layoutTitle;
    TextView tv_title;
    LinearLayout layout1, layout2;
    ImageView image1, image2;
    /**
     * Both are read as strings from the launching intent and only passed on to i332Activity; they
     * may be null.
     */
    private String longitude;//经纬度
    private String latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cooperationid = getIntent().getStringExtra("cooperationid");
        cooperationname = getIntent().getStringExtra("cooperationname");
        longitude = getIntent().getStringExtra("longitude");
        latitude = getIntent().getStringExtra("latitude");
        initView();
    }

    private void initView() {
        initViewWithNoTitle(R.layout.i321_main_layout);
        findViewById(R.id.text1).setOnClickListener(this);
        text2 = (TextView) findViewById(R.id.text2);
        text2.setOnClickListener(this);
        text3 = (TextView) findViewById(R.id.text3);
        text3.setOnClickListener(this);
        text5 = (TextView) findViewById(R.id.text5);
        text5.setOnClickListener(this);
        text10 = (TextView) findViewById(R.id.text10);
        findViewById(R.id.text8).setOnClickListener(this);
        findViewById(R.id.text9).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.apply_layout).setOnClickListener(this);
        edit6 = (EditText) findViewById(R.id.edit6);
        edit7 = (EditText) findViewById(R.id.edit7);
        tv_title = (TextView) findViewById(R.id.tv_title);
        layoutTitle = (RelativeLayout) findViewById(R.id.layout_title);

        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout2 = (LinearLayout) findViewById(R.id.layout2);
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // From API 21, the layout is drawn under a transparent status bar. Clearing the title bar
        // background lets the content show through behind it.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        layoutTitle.setBackgroundColor(0);
        tv_title.setText("安达物流");
        // Without a cooperationname extra, text10 keeps the text from the layout.
        if (!TextUtils.isEmpty(cooperationname))
            text10.setText(cooperationname);
        // Registered here and unregistered in onDestroy. This stays balanced because initView runs
        // only once, from onCreate.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Skips null events. getEventType must not return null, or the equals call below would
        // throw.
        if (event == null) return;
        // Any "carfastrequest" event posted on the bus closes this form, whoever sent it.
        if (event.getEventType().equals("carfastrequest")) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Opens i904Activity with no extras and leaves this form in place.
            case R.id.apply_layout:
                Intent intent1 = new Intent(this, i904Activity.class);
                startActivity(intent1);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout1:
                method = "大板车";
                image1.setImageResource(R.drawable.radio_select);
                image2.setImageResource(R.drawable.radio_unselect);
                break;
            case R.id.layout2:
                method = "救援车";
                image2.setImageResource(R.drawable.radio_select);
                image1.setImageResource(R.drawable.radio_unselect);
                break;
            case R.id.text9:
                wantOrder();
                break;
            case R.id.text8:
                showCallDialog();
                break;
            case R.id.text2:
                Intent intent2 = new Intent(this, SelectNewCityActivity.class);
                // The action extra (3 or 4) tells the shared city picker which mode to use.
                // Request codes 17 and 18 route its result to the origin or the destination in
                // onActivityResult.
                intent2.putExtra("action", 3);
                startActivityForResult(intent2, 17);
                break;
            case R.id.text3:
                Intent intent3 = new Intent(this, SelectNewCityActivity.class);
                intent3.putExtra("action", 4);
                startActivityForResult(intent3, 18);
                break;
            case R.id.text5:
                Intent intent4 = new Intent(this, SelectCarActivity.class);
                intent4.putExtra("action", 4);
                startActivityForResult(intent4, 19);
                break;
        }
    }

    /**
     * 显示拨打电话dialog
     */
    private void showCallDialog() {
        // The dialog is shown first and then its window's content is replaced with the custom
        // layout, so the buttons are looked up in that window.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.call_phone_dialog);
        //取消
        window.findViewById(R.id.cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.cancel();
                    }
                });
        //呼叫
        View call = window.findViewById(R.id.call);
        call.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes at once. The call itself waits for the permission
                        // result.
                        dlg.cancel();
                        final Intent mIntent = new Intent(Intent.ACTION_CALL);
                        mIntent.setData(Uri.parse("tel:400-000-0000"));
                        // Both permissions are asked for together. The Boolean is true only when
                        // all of them are granted, and only then is the fixed tel: number dialed.
                        RxPermissions rxPermissions = new RxPermissions(context);
                        rxPermissions.request(Manifest.permission.CALL_PHONE, Manifest.permission
                                .READ_PHONE_STATE)
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        if (aBoolean) {
                                            startActivity(mIntent);
                                        } else {
                                            ToastUtil.showShortToast(getApplicationContext(),
                                                    "需要拨打位置权限");
                                        }
                                    }
                                });
                    }
                }
        );
    }

    private void wantOrder() {
        // Fields are checked in order, and the first missing one shows a toast and stops. Price
        // and count are only checked for being non-empty after trimming, not parsed, so input such
        // as "abc" passes.
        if (TextUtils.isEmpty(from)) {
            Toast.makeText(this, "请选择始发城市!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(to)) {
            Toast.makeText(this, "请输入目的城市!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(carConfig)) {
            Toast.makeText(this, "请选择车型!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The trimmed text is stored in the field before the check, so it keeps the last value
        // even when the order is not sent.
        price = edit6.getText().toString().trim();
        if (TextUtils.isEmpty(price)) {
            Toast.makeText(this, "请输入车身价格!", Toast.LENGTH_SHORT).show();
            return;
        }
        num = edit7.getText().toString().trim();
        if (TextUtils.isEmpty(num)) {
            Toast.makeText(this, "请输入汽车数量!", Toast.LENGTH_SHORT).show();
            return;
        }
        // brand and subType are not checked. They come from the same car result that set
        // carConfig, which is checked above.
        Intent intent = new Intent(this, i332Activity.class);
        intent.putExtra("from", from);
        intent.putExtra("to", to);
        intent.putExtra("brand", brand);
        intent.putExtra("subType", subType);
        intent.putExtra("carConfig", carConfig);
        intent.putExtra("method", method);
        intent.putExtra("price", price);
        intent.putExtra("num", num);
        intent.putExtra("cooperationid", cooperationid);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other non-OK results are ignored, which keeps any earlier choice and its
        // label.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 17:
                    // The same "city" extra serves both pickers; only the request code decides
                    // whether it becomes the origin or the destination.
                    from = data.getStringExtra("city");
                    text2.setText(from);
                    break;
                case 18:
                    to = data.getStringExtra("city");
                    text3.setText(to);
                    break;
                case 19:
                    brand = data.getStringExtra("brand");
                    subType = data.getStringExtra("subType");
                    carConfig = data.getStringExtra("carConfig");
                    // The label joins subType and carConfig with a space, so a null subType shows
                    // as "null".
                    text5.setText(subType + " " + carConfig);
                    break;
            }
        }
    }

}
