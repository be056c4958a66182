/*
 * Settings screen that shows the app version and the user's avatar, lets the user pick and upload
 * a new avatar, and logs out. Picking starts ImageGridActivity; the chosen image is shown at once
 * and uploaded on a worker thread, which sends a sethead request through APIConnection once a file
 * id comes back. Server replies and upload errors reach mHandler, registered in onCreate and
 * removed in onDestroy, which shows a dialog or toast and closes the screen one second after a
 * successful change.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.SharepreferenceUserInfo;
import com.jalnelia.template.utils.StringUtils;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.event.LogoutEvent;
import com.jalnelia.template.i052.CircleImageView;
import com.jalnelia.template.i052.PhotoUtil;
import com.jalnelia.template.user.LoginActivity;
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

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.head)
    CircleImageView headImage;
    @BindView(R.id.text_version)
    TextView versionText;
    /**
     * headUrl comes from the launching Intent's headUrl extra; imagePath holds the path of the
     * last picked image.
     */
    String headUrl, imagePath;
    /**
     * Request code for the image picker; onActivityResult accepts picks only when it comes back.
     */
    private final int HAND_ID_CARD = 0x112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on cropping on the shared ImagePicker instance before any pick is started from
        // this screen.
        ImagePicker.getInstance().setCrop(true);
        headUrl = getIntent().getStringExtra("headUrl");
        setContentView(R.layout.activity_setting_main_layout);
        APIConnection.registerHandler(mHandler);
        ButterKnife.bind(this);
        initViews();
        initDatas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        APIConnection.removeHandler(mHandler);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ivRight.setVisibility(View.INVISIBLE);
        tvTitle.setText("设置");
        // If package info cannot be read, the exception is swallowed and the version label keeps
        // its layout text.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionText.setText("V" + info.versionName);
        } catch (Exception e) {

        }
        Glide.with(getApplicationContext()).load(headUrl).into(headImage);
    }

    CommonDialog commonDialog;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // what 102 is a server reply; only user/sethead is handled, with obj and act read
            // through s().
            if (message.what == 102) {
                if (message.obj != null) {
                    JSONObject jo = (JSONObject) message.obj;
                    Log.e(TAG, jo.toString());
                    String str = jo.toString();
                    if (jo.s("obj").equals("user") &&
                            jo.s("act").equals("sethead")) {
                        // An empty ustr with info set counts as success: the info dialog shows and
                        // 1004 closes the screen a second later; an empty ustr without info shows
                        // the error text and stays open; a non-empty ustr is ignored.
                        if (TextUtils.isEmpty(jo.optString("ustr"))) {
                            if (!Util.isEmpty(jo.optString("info"))) {
                                commonDialog = new CommonDialog(context, jo.optString("info"), true);
                                commonDialog.show();
                                mHandler.sendEmptyMessageDelayed(1004, 1000);
                            } else {
                                commonDialog = new CommonDialog(context, jo.optString("error"), false);
                                commonDialog.show();
                            }
                        }
                    }
                }
            } else if (message.what == 1003) {
                // Posted from the upload thread when sending or parsing fails or no file id comes back. The toast is shown
                // here on the main thread.
                Toast.makeText(context, "图片上传错误", Toast.LENGTH_SHORT).show();
            } else if (message.what == 1004) {
                // finish is skipped when the activity is already finishing, e.g. after the back
                // arrow was tapped during the delay.
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    };

    @OnClick({R.id.iv_back, R.id.head_layout, R.id.log_out, R.id.layout_app_version})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.head_layout:
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, HAND_ID_CARD);
                break;
            // Logout order: the session is ended through APIConnection, the saved Uname and Passwd
            // under Account are set to null, the login screen starts, a LogoutEvent is posted,
            // then this screen closes.
            case R.id.log_out:
                Intent intent2 = new Intent(this, LoginActivity.class);
                APIConnection.logout();
                SharepreferenceUserInfo.putValue(this, "Account",
                        "Uname", null);
                SharepreferenceUserInfo.putValue(this, "Account",
                        "Passwd", null);
                startActivity(intent2);
                EventBus.getDefault().post(new LogoutEvent());
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker reports picks with ImagePicker.RESULT_CODE_ITEMS rather than RESULT_OK; only
        // the first picked item is used.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == HAND_ID_CARD) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra
                        ("extra_result_items");
                imagePath = images.get(0).path;
                // The local file is shown before the upload starts, so the new avatar appears even
                // while the upload is still running.
                Glide.with(getApplicationContext()).load(imagePath).into(headImage);
                uploadPic(imagePath);
            }
        }
    }

    private void uploadPic(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams rp = new RequestParams();
                File f = null;
                File oldFile = new File(path);
                // length()/1024 is the size in whole KB; above 300 the image is re-decoded with
                // decodeBitmapBySize(path, 300) and saved as a new file, while a 307,500-byte file
                // divides to 300 and goes up unchanged.
                if ((oldFile.length() / 1024) > 300) {
                    f = PhotoUtil.saveToFile(PhotoUtil.decodeBitmapBySize(path, 300), context);
                } else {
                    f = new File(path);
                }
                rp.addBodyParameter("local_file", f);
                // Both the proj value and the upload URL come from APIConnection.server_info.
                rp.addBodyParameter("proj", APIConnection.server_info.optString("proj"));
                HttpUtils h = new HttpUtils();
                try {
                    // sendSync blocks until the response arrives, which is why the whole upload
                    // runs on its own Thread.
                    ResponseStream responseStream = h.sendSync(HttpRequest.HttpMethod.POST,
                            APIConnection.server_info.optString("upload_to"), rp);
                    JSONObject jb = new JSONObject(responseStream.readString());
                    Log.d("sdk-api3", jb.toString());
                    String fid = jb.optString("fid");
                    // 通知服务器
                    if (!StringUtils.isEmpty(fid)) {
                        // setHead is called from this worker thread; the sethead reply is then
                        // handled in mHandler.
                        setHead(fid);
                    } else {
                        mHandler.sendEmptyMessage(1003);
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(1003);
                }
            }
        }).start();
    }

    private void setHead(String fid) {
        // The inherited params are cleared first so only obj, act and fid go with this request.
        params.clear();
        params.put("obj", "user");
        params.put("act", "sethead");
        params.put("fid", fid);
        APIConnection.send(params);
    }
}
