/*
 * Collects a vehicle-modification request and shows an advertising banner above the form. initData
 * asks the server for the banner on start. handleMessages later builds the banner from the
 * "modifypic" reply. The city and car pickers return through onActivityResult and fill the fields
 * that request() checks before sending "modifyrequest". A successful reply shows a dialog and
 * closes the screen after one second, or sooner if the dialog is confirmed.
 */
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
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.Util;
import com.jalnelia.template.activity.NewCarDetailsActivity;
import com.jalnelia.template.activity.NewsDetailActivity;
import com.jalnelia.template.activity.SelectNewCityActivity;
import com.jalnelia.template.activity.ShopShowDetailActivity;
import com.jalnelia.template.activity.WebActivity;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.HomeInfoBean;
import com.jalnelia.template.utils.GlideImageLoader;
import com.jalnelia.template.view.CommonDialog;
import com.jalrivia.car.R;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RefitActivity extends BaseActivity {

    CommonDialog commonDialog;
    private TextView text1, text2;
    private EditText edit1, edit2, edit3, edit4;
    /**
     * Set only by picker results in onActivityResult; request() refuses to send while city or
     * brand is empty.
     */
    private String city, brand, model, config;
    private Banner banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        initViewWithNoTitle(R.layout.refit_main_layout);
        edit1 = findViewById(R.id.find_car_edit1);
        edit2 = findViewById(R.id.find_car_edit2);
        edit3 = findViewById(R.id.find_car_edit5);
        edit4 = findViewById(R.id.find_car_edit6);
        // text1 and text2 are tapped to open pickers. onClick switches on these same ids, so a
        // change to the ids must be made in both places.
        text1 = findViewById(R.id.find_car_edit3);
        text2 = findViewById(R.id.find_car_edit4);
        text1.setOnClickListener(this);
        text2.setOnClickListener(this);
        findViewById(R.id.i102_text9).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        banner = findViewById(R.id.banner);
        initData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.find_car_edit3:
                Intent intent = new Intent(this, SelectNewCityActivity.class);
                intent.putExtra("action", 0);
                // Request code 12 is read back as the city in onActivityResult.
                startActivityForResult(intent, 12);
                break;
            case R.id.find_car_edit4:
                Intent intent2 = new Intent(this, SelectCarActivity.class);
                intent2.putExtra("action", 1);
                // Request code 13 is read back as brand, subType and carConfig.
                startActivityForResult(intent2, 13);
                break;
            case R.id.i102_text9:
                request();
                break;
            case R.id.diaglog_confirm:
                finish();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void request() {
        // Clears the shared params map so values from an earlier attempt are not sent again.
        params.clear();
        // Checks stop at the first empty field and show its toast; only a full pass reaches
        // APIConnection.send. These checks do not trim, so blank-only input passes. The comment
        // field from edit4 is optional and is sent even when empty.
        if (TextUtils.isEmpty(edit1.getText())) {
            Toast.makeText(this, R.string.find_car_hint11, Toast.LENGTH_SHORT).show();
        } else {
            params.put("name", edit1.getText().toString());
            if (TextUtils.isEmpty(edit2.getText())) {
                Toast.makeText(this, R.string.find_car_hint12, Toast.LENGTH_SHORT).show();
            } else {
                params.put("phone", edit2.getText().toString());
                if (TextUtils.isEmpty(city)) {
                    Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
                } else {
                    params.put("city", city);
                    if (TextUtils.isEmpty(brand)) {
                        Toast.makeText(this, R.string.find_car_hint1, Toast.LENGTH_SHORT).show();
                    } else {
                        params.put("carbrand", brand);
                        params.put("cartype", model);
                        params.put("carconfig", config);
                        if (TextUtils.isEmpty(edit3.getText().toString())) {
                            Toast.makeText(this, "请输入改装部位!", Toast.LENGTH_SHORT).show();
                        } else {
                            params.put("modify", edit3.getText().toString());
                            params.put("comment", edit4.getText().toString());
                            params.put("obj", "user");
                            params.put("act", "modifyrequest");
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
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject.optString("obj").equals("user")) {
                if (jsonObject.optString("act").equals("modifyrequest")) {
                    // A non-empty info field is treated as success. Otherwise the error text is
                    // shown in a dialog and the screen stays open.
                    if (!Util.isEmpty(jsonObject.optString("info"))) {
                        commonDialog = new CommonDialog(this, jsonObject.optString("info"), true);
                        commonDialog.show();
                        // Closes the screen 1000 ms after success if the user has not already
                        // confirmed the dialog.
                        handler.sendEmptyMessageDelayed(1003, 1000);
                    } else {
                        commonDialog = new CommonDialog(this, jsonObject.optString("error"), false);
                        commonDialog.show();
                    }
                } else if (jsonObject.s("obj").equals("user") && jsonObject.s("act").equals("modifypic")) {
                    String s = jsonObject.toString();
                    // The whole reply is parsed into HomeInfoBean. Image URLs are built from
                    // MyApplication.imagePah plus each item's fid, in list order, so a banner
                    // position matches the same index in getAdvertising().
                    final HomeInfoBean homeInfoBean = baseGson.fromJson(s, HomeInfoBean.class);
                    banner.setImageLoader(new GlideImageLoader());
                    List<String> image = new ArrayList<>();
                    for (HomeInfoBean.AdvertisingBean advertisingBean : homeInfoBean.getAdvertising()) {
                        image.add(MyApplication.imagePah + advertisingBean.getFid());
                    }
                    banner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            HomeInfoBean.AdvertisingBean bannerBean = homeInfoBean.getAdvertising().get(position);
                            // One link type opens WebActivity with the item's name and link. The
                            // other dispatches on the item type to one of three detail screens and
                            // passes content as the id. Any other link type or item type does
                            // nothing on click.
                            if ("外链接".equals(bannerBean.getLinktype())) {
                                Intent intent = new Intent(RefitActivity.this, WebActivity.class);
                                intent.putExtra("title", bannerBean.getName());
                                intent.putExtra("url", bannerBean.getLink());
                                startActivity(intent);
                            } else if ("内链接".equals(bannerBean.getLinktype())) {
                                if ("文章详情".equals(bannerBean.getType())) {
                                    Intent intent = new Intent(RefitActivity.this, NewsDetailActivity.class);
                                    intent.putExtra("id", bannerBean.getContent());
                                    intent.putExtra("action", "toplinedetail");
                                    startActivity(intent);
                                } else if ("商品".equals(bannerBean.getType())) {
                                    Intent intent = new Intent(RefitActivity.this, NewCarDetailsActivity.class);
                                    intent.putExtra("id", bannerBean.getContent());
                                    startActivity(intent);
                                } else if ("城市展厅".equals(bannerBean.getType())) {
                                    Intent intent = new Intent(RefitActivity.this, ShopShowDetailActivity.class);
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
            // The isFinishing check avoids a second finish when the dialog's confirm button
            // already closed the screen.
            if (!this.isFinishing())
                finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 12:
                    city = data.getStringExtra("city");
                    // Switches the field from its placeholder colour to black once a real value is
                    // chosen.
                    text1.setTextColor(resources.getColor(R.color.black));
                    text1.setText(city);
                    break;
                case 13:
                    brand = data.getStringExtra("brand");
                    model = data.getStringExtra("subType");
                    config = data.getStringExtra("carConfig");
                    text2.setTextColor(resources.getColor(R.color.black));
                    // Only config is shown; brand and model are kept in fields and sent with the
                    // request.
                    text2.setText(config);
                    break;
            }
        }
    }

    private void initData() {
        // Uses a local map instead of the shared params field, so loading the banner does not
        // disturb form values being built in params.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj", "user");
        params.put("act", "modifypic");
        APIConnection.send(new com.jalnelia.sdk.JSONObject(params));
    }
}
