/*
 * Collects a deposit order (car model, country version, colour, three prices) plus a photo of the
 * deposit receipt, and submits it to the server. Picking a photo shows it in the form and uploads
 * it on a worker thread; the file id the upload returns is stored in fid. check validates the
 * fields in a fixed order and only calls sendRequest once an upload has produced a fid. The server
 * reply comes back through mHandler, which on success broadcasts an event, opens the result screen
 * and closes this one.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.NetUtil;
import com.jalnelia.template.utils.StringUtils;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.event.MessageEvent;
import com.jalnelia.template.i052.PhotoUtil;
import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.view.CommonDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.jalrivia.car.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 定金下单界面
 */
public class AddDreamOrderActivity extends BaseActivity {
    /**
     * Request code for the image picker; onActivityResult only handles results that carry it.
     */
    private final int HAND_ID_CARD = 0x112;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_address)
    TextView countryText;
    /**
     * Set only by the country picker; check refuses to submit while it is empty.
     */
    String area;
    @BindView(R.id.et_price)
    EditText price1;
    @BindView(R.id.tv_type_car)
    EditText carType;
    @BindView(R.id.et_color)
    EditText colorText;
    @BindView(R.id.et_orderprice)
    EditText price3;
    @BindView(R.id.iv_photo)
    ImageView payImage;
    @BindView(R.id.et_supplyprice)
    EditText price2;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    CommonDialog mCommonDialog;
    /**
     * Set true just before the upload thread starts and cleared when the upload succeeds or fails;
     * check refuses to submit while it is true.
     */
    private volatile boolean isupload = false;
    String imagePath;
    /**
     * File id returned by the upload server, written on the worker thread and read on the main
     * thread; a non-empty value is required to submit.
     */
    volatile String fid;
    /**
     * Country versions offered by the picker, filled once in initDatas.
     */
    private List<String> options1Items = new ArrayList<>();
    /**
     * Registered with APIConnection in onCreate, so it receives server replies and the
     * upload-error and close messages on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops messages that arrive while the screen is already closing.
            if (isFinishing()) {
                return;
            }

            if (msg.what == 102) {
                if (msg.obj != null) {
                    JSONObject jo = (JSONObject) msg.obj;
                    Log.e(TAG, jo.toString());
                    // Only the reply to this screen's own user/dorderadd request is handled; other
                    // replies are ignored.
                    if (jo.optString("obj").equals("user") && jo.optString("act").equals("dorderadd")) {
                        // An empty ustr means success; otherwise ustr holds the message shown to
                        // the user.
                        if (Util.isEmpty(jo.optString("ustr"))) {
                            //下单成功，发送消息通知
                            EventBus.getDefault().post(new MessageEvent("dorderadd"));
                            Intent intent = new Intent(context, ResultActivity.class);
                            intent.putExtra("title", "添加订单");
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtil.showShortToast(context, jo.optString("ustr"));
                        }
                    }
                }
            } else if (msg.what == 10003) {
                // Clearing the flag lets the user pick and upload a photo again.
                Toast.makeText(context, "图片上传错误", Toast.LENGTH_SHORT).show();
                isupload = false;
            } else if (msg.what == 1004) {
                // Posts update_center and closes the screen.
                EventBus.getDefault().post(new MessageEvent("update_center"));
                if (isFinishing()) {
                    return;
                }
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before any request is sent makes sure replies reach mHandler.
        APIConnection.registerHandler(mHandler);
        setContentView(R.layout.activity_addorder_dream_layout);
        ButterKnife.bind(this);
        // Cropping is off, so the picked image is used as it is.
        ImagePicker.getInstance().setCrop(false);
        initDatas();
        initViews();
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        options1Items.add("中东版");
        options1Items.add("美规");
        options1Items.add("加规");
        options1Items.add("欧规");
        options1Items.add("墨西哥版");

    }

    @Override
    protected void initViews() {
        super.initViews();
        ivRight.setVisibility(View.GONE);
        tvTitle.setText("添加订单");
    }

    /**
     * Only four ids have cases in the switch; a click on any other listed id does nothing.
     */
    @OnClick({R.id.btn_submit, R.id.iv_back, R.id.iv_photo, R.id.layout_select_address, 2131296726})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                check();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_photo:
                Intent intent = new Intent(this, ImageGridActivity.class);
                // The chosen image comes back in onActivityResult under HAND_ID_CARD.
                startActivityForResult(intent, HAND_ID_CARD);
                break;
            case R.id.layout_select_address:
                selectAddress();
                break;
        }
    }

    private void selectAddress() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Only the first picker column is used; options1 indexes options1Items, so picking
                // the second entry gives 美规.
                area = options1Items.get(options1);
                countryText.setText(area);
            }
        }).build();
        pvOptions.setPicker(options1Items);
        pvOptions.show();
    }

    /**
     * Checks run in this order and only the first failure is shown; text fields count as empty
     * after trimming, and the upload id is checked last.
     */
    private void check() {
        if (isupload) {
            Toast.makeText(this, "正在上传图片请稍后！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(carType.getText().toString().trim())) {
            Toast.makeText(this, "请填写成交车型", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(area)) {
            Toast.makeText(this, "请选择国别", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(colorText.getText().toString().trim())) {
            Toast.makeText(this, "请填写外观/内饰", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(price1.getText().toString().trim())) {
            Toast.makeText(this, "请填写指导价", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(price2.getText().toString().trim())) {
            Toast.makeText(this, "请填写成交价", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(price3.getText().toString().trim())) {
            Toast.makeText(this, "请填写定金金额", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(fid)) {
            sendRequest();
        } else {
            Toast.makeText(this, "请上传定金凭证", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendRequest() {
        // params is shared, so it is cleared first to keep keys from an earlier request out of
        // this one.
        params.clear();
        params.put("obj", "user");
        params.put("act", "dorderadd");
        params.put("carbrand", carType.getText().toString());
        params.put("carsource", area);
        params.put("color", colorText.getText().toString());
        // price1 (view et_price) is sent as supplyprice and price2 (view et_supplyprice) as price.
        params.put("supplyprice", price1.getText().toString());
        params.put("price", price2.getText().toString());
        params.put("earnest", price3.getText().toString());
        // Links the uploaded receipt photo to the order.
        params.put("earnestid", fid);
        APIConnection.send(params);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled only when the picker returned items and data is non-null.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            if (requestCode == HAND_ID_CARD) {
                //图片选择的回调
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // Only the first selected image is used.
                imagePath = images.get(0).path;
                Glide.with(getApplicationContext()).load(imagePath).into(payImage);
                // The upload starts right after the preview loads, and check blocks submission
                // until it ends.
                upload();
            }
        }

    }

    private void upload() {
        // The flag is set only once the network is known to be available, so an offline pick never
        // blocks submission.
        if (NetUtil.isNetworkAvailable(this)) {
            isupload = true;
            // sendSync blocks, so the upload runs off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadPic(imagePath);
                }
            }).start();
        } else {
            Toast.makeText(this, "网络连接不可用，请检查网络连接！", Toast.LENGTH_SHORT).show();
        }
    }

    private void uploadPic(String path) {
        RequestParams requestParams = new RequestParams();
        File oldFile = new File(path);
        File file;
        // 大于300KB的图片先压缩再上传
        if (oldFile.length() / 1024 > 300) {
            file = PhotoUtil.saveToFile(PhotoUtil.decodeBitmapBySize(path, 300), context);
        } else {
            file = new File(path);
        }
        requestParams.addBodyParameter("local_file", file);
        // The project name and the upload URL both come from APIConnection.server_info.
        requestParams.addBodyParameter("proj", APIConnection.server_info.optString("proj"));
        HttpUtils httpUtils = new HttpUtils();
        try {
            ResponseStream responseStream = httpUtils.sendSync(HttpRequest.HttpMethod.POST, APIConnection.server_info.optString("upload_to"), requestParams);
            JSONObject jb = new JSONObject(responseStream.readString());
            Log.d("sdk-api3", jb.toString());
            // fid is set before the flag clears, so once check sees the flag false it also sees
            // the new id.
            fid = jb.optString("fid");
            isupload = false;
        } catch (Exception e) {
            // Any failure, whether in the request or in parsing the reply, is reported through
            // message 10003 so the toast is shown on the main thread.
            handler.sendEmptyMessage(10003);
            isupload = false;
        }
    }
}
