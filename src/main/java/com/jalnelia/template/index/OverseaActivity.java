/*
 * Runs the overseas purchase request form: on start it asks for banner images with an abroadpic
 * request, then gathers name, phone, car, city and time and posts them as an abroadrequest. Car
 * and city come back from other screens through onActivityResult under request codes 20 and 19,
 * and the time comes from a picker dialog; all land in fields that sendRequest reads. Replies
 * reach handleMessages, which builds the banner or shows a result dialog, and a successful
 * submission queues message 1003 to close the page.
 */
package com.jalnelia.template.index;

import android.Manifest;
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
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.Util;
import com.jalnelia.template.activity.NewCarDetailsActivity;
import com.jalnelia.template.activity.NewsDetailActivity;
import com.jalnelia.template.activity.SelectNewCityActivity;
import com.jalnelia.template.activity.ShopShowDetailActivity;
import com.jalnelia.template.activity.WebActivity;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.HomeInfoBean;
import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.utils.GlideImageLoader;
import com.jalnelia.template.view.CommonDialog;
import com.jalnelia.template.view.timepicker.TimePickerDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrivia.car.R;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 海外购页面
 */

public class OverseaActivity extends BaseActivity {
    private EditText nameEdit, phoneEdit;
    private TextView cityText, carText, timeText;
    /**
     * Choices kept between screens: brand, carType and config are set together from the car picker
     * result, city from the city picker and time from the time dialog; each stays null until
     * chosen, which sendRequest treats as missing.
     */
    private String city, brand, carType, config, time;
    CommonDialog commonDialog;
    private Banner banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.oversea_main_layout);
        cityText = (TextView) findViewById(R.id.find_car_edit3);
        carText = (TextView) findViewById(R.id.find_car_edit4);
        carText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        timeText = (TextView) findViewById(R.id.find_car_edit5);
        timeText.setOnClickListener(this);
        findViewById(R.id.i102_text9).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.oversea_edit1);
        phoneEdit = (EditText) findViewById(R.id.oversea_edit2);
        banner = (Banner) findViewById(R.id.banner);
        // Banner images are requested last, after the banner view is bound, because the reply
        // handler uses it.
        initData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.i102_text9:// 提交
                sendRequest();
                break;
            case R.id.find_car_edit5:
                // A new picker is built on each tap; its callback stores the formatted time and
                // turns the hint text black to show a value is set.
                timePickerDialog = new TimePickerDialog(OverseaActivity.this, new TimePickerDialog.OnConfrimListen() {
                    @Override
                    public void handlerTime(String formatTime) {
                        time = formatTime;
                        timeText.setTextColor(resources.getColor(R.color.black));
                        timeText.setText(time);
                    }
                }, false);
                timePickerDialog.show();
                break;
            case R.id.find_car_edit4:// 车型点击
                // Request code 20 marks the car choice in onActivityResult; the action extra 2 is
                // passed as is to SelectCarActivity.
                Intent selectCarIntent = new Intent(this, SelectCarActivity.class);
                selectCarIntent.putExtra("action", 2);
                startActivityForResult(selectCarIntent, 20);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.find_car_edit3:
                // Location, storage and phone state permissions are asked for together before the
                // city picker opens; RxPermissions emits one combined result, true only when every
                // permission is granted, so any refusal shows a toast instead.
                RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            Intent intent = new Intent(context, SelectNewCityActivity.class);
                            intent.putExtra("action", 1);
                            // Request code 19 marks the city choice in onActivityResult.
                            startActivityForResult(intent, 19);
                        } else {
                            ToastUtil.showShortToast(getApplicationContext(),"选择位置需要权限");
                        }
                    }
                });
                break;
            case R.id.diaglog_confirm:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Checks fields in a fixed order (name, phone, car, city, time) and stops at the first missing
     * one with a toast; only when all pass are obj and act added and the map sent. Keys added
     * before a failed check stay in the shared map until the next clear.
     */
    private void sendRequest() {
        params.clear();
        if (TextUtils.isEmpty(nameEdit.getText())) {
            Toast.makeText(this, R.string.find_car_hint11, Toast.LENGTH_SHORT).show();
        } else {
            params.put("name", nameEdit.getText().toString().trim());
            if (TextUtils.isEmpty(phoneEdit.getText())) {
                Toast.makeText(this, R.string.find_car_hint12, Toast.LENGTH_SHORT).show();
            } else {
                params.put("phone", phoneEdit.getText().toString().trim());
                // Only config is checked for the car, but brand and carType come from the same
                // result in onActivityResult, so all three are set together.
                if (TextUtils.isEmpty(config)) {
                    Toast.makeText(this, R.string.find_car_hint1, Toast.LENGTH_SHORT).show();
                } else {
                    params.put("carbrand", brand);
                    params.put("cartype", carType);
                    params.put("carconfig", config);
                    if (TextUtils.isEmpty(city)) {
                        Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
                    } else {
                        params.put("city", city);
                        if (TextUtils.isEmpty(time)) {
                            Toast.makeText(this, "请选择时间", Toast.LENGTH_SHORT).show();
                        } else {
                            params.put("time", time);
                            params.put("obj", "user");
                            params.put("act", "abroadrequest");
                            APIConnection.send(params);
                        }
                    }
                }
            }
        }
    }

    /**
     * After the base class, only what 102 and 1003 are handled; a 102 reply is matched by obj and
     * act to decide between the result dialog and the banner.
     */
    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        if (msg.what == 102) {
            JSONObject jo = (JSONObject) msg.obj;
            if (jo.optString("obj").equals("user")) {
                if (jo.optString("act").equals("abroadrequest")) {
                    // A non-empty info field marks success: its dialog is shown and message 1003
                    // is queued to close the page 1000 ms later; otherwise the error text is shown
                    // and the page stays open for corrections.
                    if (!Util.isEmpty(jo.optString("info"))) {
                        commonDialog = new CommonDialog(this, jo.optString("info"), true);
                        commonDialog.show();
                        handler.sendEmptyMessageDelayed(1003, 1000);
                    } else {
                        commonDialog = new CommonDialog(this, jo.optString("error"), false);
                        commonDialog.show();
                    }
                } else if (jo.s("obj").equals("user") && jo.s("act").equals("abroadpic")) {

                    // The whole reply is parsed into HomeInfoBean with the base Gson, and each
                    // advertising entry's fid is appended to MyApplication.imagePah to form an
                    // image address, in list order.
                    final HomeInfoBean homeInfoBean = baseGson.fromJson(jo.toString(), HomeInfoBean.class);
                    banner.setImageLoader(new GlideImageLoader());
                    List<String> image = new ArrayList<>();
                    for (HomeInfoBean.AdvertisingBean advertisingBean : homeInfoBean.getAdvertising()) {
                        image.add(MyApplication.imagePah + advertisingBean.getFid());
                    }
                    // Click positions index getAdvertising in the same order the image list was
                    // built, so position 2 opens the third entry's link.
                    banner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            HomeInfoBean.AdvertisingBean bannerBean = homeInfoBean.getAdvertising().get(position);
                            // External links open in WebActivity with the entry's name as title;
                            // internal links open an article, a product or a city showroom by
                            // type, passing content as the id, and any other type or link type
                            // does nothing.
                            if ("外链接".equals(bannerBean.getLinktype())) {
                                Intent intent = new Intent(OverseaActivity.this, WebActivity.class);
                                intent.putExtra("title", bannerBean.getName());
                                intent.putExtra("url", bannerBean.getLink());
                                startActivity(intent);
                            } else if ("内链接".equals(bannerBean.getLinktype())) {
                                if ("文章详情".equals(bannerBean.getType())) {
                                    Intent intent = new Intent(OverseaActivity.this, NewsDetailActivity.class);
                                    intent.putExtra("id", bannerBean.getContent());
                                    intent.putExtra("action", "toplinedetail");
                                    startActivity(intent);
                                } else if ("商品".equals(bannerBean.getType())) {
                                    Intent intent = new Intent(OverseaActivity.this, NewCarDetailsActivity.class);
                                    intent.putExtra("id", bannerBean.getContent());
                                    startActivity(intent);
                                } else if ("城市展厅".equals(bannerBean.getType())) {
                                    Intent intent = new Intent(OverseaActivity.this, ShopShowDetailActivity.class);
                                    intent.putExtra("shopId", bannerBean.getContent());
                                    startActivity(intent);
                                }
                            }
                        }
                    });
                    banner.setImages(image);
                    banner.start();

                }
            }
        } else if (msg.what == 1003) {
            // The check skips finish if the page is already closing, for example when back was
            // pressed during the one second delay.
            if (!isFinishing())
                finish();
        }
    }

    private void initData() {
        // Uses its own local map, leaving the shared params map untouched, and wraps it in a
        // JSONObject before sending.
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "abroadpic");
        APIConnection.send(new JSONObject(params));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return without RESULT_OK and leave the previous choice untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 20:// 车型
                    brand = data.getStringExtra("brand");
                    carType = data.getStringExtra("subType");
                    config = data.getStringExtra("carConfig");
                    carText.setTextColor(resources.getColor(R.color.black));
                    carText.setText(config);
                    break;
                case 19:
                    city = data.getStringExtra("city");
                    cityText.setTextColor(resources.getColor(R.color.black));
                    cityText.setText(city);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds the latest picker built in onClick; it stays null until the time field is first
     * tapped.
     */
    TimePickerDialog timePickerDialog;
}
