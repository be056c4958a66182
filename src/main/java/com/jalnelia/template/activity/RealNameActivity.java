/*
 * Runs the personal real-name verification screen, where the user enters a name and an ID number,
 * picks front and back ID photos, and submits them. On start it asks the server for one of two
 * things: the current verification status, or, when opened with isAuth, the stored record. The
 * shared mHandler reacts to each reply by showing the matching layout. Submitting goes through
 * check, which uploads any newly picked photo on a worker thread to get a file id; sendRequest
 * then posts the form with both ids. The isupload flag, fid1/fid2 and the two photo paths are the
 * state these steps share.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.NetUtil;
import com.jalnelia.template.utils.StringUtils;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.i052.PhotoUtil;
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

public class RealNameActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;

    @BindView(R.id.name)
    EditText name;
    @BindView(R.id.num)
    EditText num;
    @BindView(R.id.image1)
    ImageView image1;
    @BindView(R.id.image2)
    ImageView image2;

    @BindView(R.id.submit)
    CardView btnSubmit;
    @BindView(R.id.layout_refuse)
    LinearLayout refuse_layout;
    @BindView(R.id.layout)
    LinearLayout layout;
    @BindView(R.id.scorllview)
    ScrollView content;
    @BindView(R.id.loading_layout)
    RelativeLayout load_layout;
    @BindView(R.id.image_layout)
    LinearLayout image_layout;

    private String image1Path; //图片在SD卡的路径
    private String image2Path; //图片在SD卡的路径
    /**
     * Server file id of the front photo. It is filled from a status reply or from an upload, and
     * cleared when a new front photo is picked so that check knows it must be uploaded again.
     */
    private String fid1;
    /**
     * Server file id of the back photo, kept the same way as fid1.
     */
    private String fid2;

    /**
     * Request codes for the image picker. image1 uses HAND_ID_CARD and image2 uses
     * BUSINESS_LICENSE, and onActivityResult tells the two sides apart by them.
     */
    private final int BUSINESS_LICENSE = 0X111;//请求code
    private final int HAND_ID_CARD = 0X112;//请求code

    private boolean isupload = false; //是否正在提交认证

    CommonDialog commonDialog;

    /**
     * Set from the isAuth intent extra. When true, the screen shows the stored record read-only
     * instead of querying the status.
     */
    boolean isAuth = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAuth = getIntent().getBooleanExtra("isAuth",false);
        // Registered before any request is sent, so replies from APIConnection reach mHandler as
        // what == 102 messages.
        APIConnection.registerHandler(mHandler);
        setContentView(R.layout.activity_real_name_layout);
        ButterKnife.bind(this);
        ImagePicker.getInstance().setCrop(false);
        initDatas();
        initViews();
        // In isAuth mode only the stored record is read, and the status query is skipped.
        if(isAuth){
            readAuth();
            return;
        }
        queryStatus();
    }

    /**
     * Fills the form from a server info object and locks both text fields. The photo ids are kept
     * in fid1/fid2 so a later check can submit without uploading again, and the images load from
     * MyApplication.imagePah plus the id. Type 2 hides the submit button; type 1 leaves it
     * visible.
     */
    private void showInfo(JSONObject info,int type){
        name.setText(info.optString("name"));
        name.setEnabled(false);
        num.setText(info.optString("cardnumber"));
        num.setEnabled(false);
        fid1 = info.optString("cardidpositive");
        fid2 = info.optString("cardidreverse");
        Glide.with(getApplicationContext()).load(MyApplication.imagePah+fid1).into(image1);
        Glide.with(getApplicationContext()).load(MyApplication.imagePah+fid2).into(image2);
        if(type==2){
            btnSubmit.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initViews() {
        super.initViews();
        ivRight.setVisibility(View.GONE);
        if(isAuth){
            tvTitle.setText("实名信息");
        }else {
            tvTitle.setText("实名认证");
        }

    }

    @OnClick({R.id.iv_back, R.id.submit, R.id.image1, R.id.image2,R.id.iv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.image1:
                // image1 is the front of the card. Each picker returns through onActivityResult
                // under its own request code.
                Intent intent1 = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent1, HAND_ID_CARD);
                break;
            case R.id.image2:
                Intent intent2 = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent2, BUSINESS_LICENSE);
                break;
            case R.id.submit://提交认证
                check();
                break;
        }
    }

    /**
     * Validates in order and stops at the first failure with a toast. A side passes if it has
     * either a server id or a newly picked local path. If either id is still empty, an upload
     * starts and submits by itself once the ids exist; otherwise the form is sent at once.
     * Example: fid1 from a refused record plus a newly picked back photo (fid2 cleared) leads to
     * upload.
     */
    private void check(){
        if (isupload) {
            Toast.makeText(RealNameActivity.this, "正在提交,请勿重复提交！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(name.getText().toString().trim())) {
            Toast.makeText(RealNameActivity.this, "请填写真实姓名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(num.getText().toString().trim())) {
            Toast.makeText(RealNameActivity.this, "请填写身份证号码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(fid1) && StringUtils.isEmpty(image1Path)) {
            Toast.makeText(RealNameActivity.this, "请上传身份证正面", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(fid2) && StringUtils.isEmpty(image2Path)) {
            Toast.makeText(RealNameActivity.this, "请上传身份证反面", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(fid1) || TextUtils.isEmpty(fid2)) {//上传图片
            upload();
        } else{//直接发送
            sendRequest();
        }
    }

    private void sendRequest() {
        // params is the inherited request map, cleared so that keys from an earlier request are
        // not sent along.
        params.clear();
        params.put("obj", "user");
        params.put("act", "personauth");
        // These checks repeat those in check because this method is also reached from the upload
        // thread. Any missing value shows a toast and nothing is sent.
        if (TextUtils.isEmpty(name.getText().toString().trim())) {
            Toast.makeText(RealNameActivity.this, "请填写真实姓名", Toast.LENGTH_SHORT).show();
        } else {
            params.put("realname", name.getText().toString().trim());
            if (TextUtils.isEmpty(num.getText().toString().trim())) {
                Toast.makeText(RealNameActivity.this, "请填写身份证号码", Toast.LENGTH_SHORT).show();
            } else {
                params.put("number", num.getText().toString().trim());
                if (StringUtils.isEmpty(fid1)) {
                    Toast.makeText(RealNameActivity.this, "请上传身份证正面", Toast.LENGTH_SHORT).show();
                } else {
                    params.put("cardidpositive", fid1);
                    if (StringUtils.isEmpty(fid2)) {
                        Toast.makeText(RealNameActivity.this, "请上传身份证反面", Toast.LENGTH_SHORT).show();
                    } else {
                        params.put("cardidreverse", fid2);
                        APIConnection.send(params);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a picker result that carries data, and uses the first selected item.
        // Clearing the matching fid makes check upload the new photo instead of reusing the old
        // id.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            if (requestCode == HAND_ID_CARD) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                image1Path = images.get(0).path;
                Glide.with(getApplicationContext()).load(image1Path).into(image1);
                fid1 = null;
            } else if (requestCode == BUSINESS_LICENSE) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                image2Path = images.get(0).path;
                Glide.with(getApplicationContext()).load(image2Path).into(image2);
                fid2 = null;
            }
        }
    }


    /**
     * 上传图片
     */

    private void upload() {
        if (NetUtil.isNetworkAvailable(this)) {
            // Set before the thread starts so that a second tap is refused by check. It is cleared
            // on upload failure or on an error reply.
            isupload = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // With two new photos, the front is uploaded first without submitting. If that
                    // yields no id, the error has already been posted and the back is skipped;
                    // otherwise, after a 500 ms pause, the back upload submits. With one new
                    // photo, check guarantees the other side already has an id, so the single
                    // upload submits.
                    if(!StringUtils.isEmpty(image1Path)&&!StringUtils.isEmpty(image2Path)){
                        uploadPic(image1Path,0);
                        if (StringUtils.isEmpty(fid1)) {
                            return;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {

                        }
                        uploadPic(image2Path,1);
                    }else{
                        if(!StringUtils.isEmpty(image1Path)){
                            uploadPic(image1Path,2);
                        }
                        if(!StringUtils.isEmpty(image2Path)){
                            uploadPic(image2Path,1);
                        }
                    }

                }
            }).start();
        } else {
            Toast.makeText(this, "网络连接不可用，请检查网络连接！", Toast.LENGTH_SHORT).show();
        }
    }

    // type: 0 = front only, 1 = back then submit, 2 = front then submit
    private void uploadPic(String path,int type){
        File f;
        RequestParams rp = new RequestParams();
        File oldFile = new File(path);
        // Files over 300 KB are re-encoded through PhotoUtil before upload. For example, 450,000
        // bytes gives 439 > 300 and is re-encoded, while exactly 307,200 bytes gives 300 and is
        // sent as is.
        if (oldFile.length() / 1024 > 300) {
            f = PhotoUtil.saveToFile(PhotoUtil.decodeBitmapBySize(path, 300), context);
        } else {
            f = new File(path);
        }
        rp.addBodyParameter("local_file",f);
        rp.addBodyParameter("proj",APIConnection.server_info.optString("proj"));

        HttpUtils h = new HttpUtils();
        try {
            // Blocking POST to the server's upload_to address, which is why uploadPic runs on the
            // worker thread. The response body is parsed as JSON and must carry a fid.
            ResponseStream responseStream = h.sendSync(HttpRequest.HttpMethod.POST, APIConnection.server_info.optString("upload_to"), rp);
            JSONObject jb = new JSONObject(responseStream.readString());
            Log.d("sdk-api3", jb.toString());
            String fid = jb.optString("fid");
            // An empty fid reports error 10003, and the handler for 10003 clears isupload.
            if (StringUtils.isEmpty(fid)) {
                mHandler.sendEmptyMessage(10003);
                return;
            }
            if(type == 0){
                fid1 = fid;
            }else if(type == 1){
                fid2 = fid;
                sendRequest();
            }else if(type == 2){
                fid1 = fid;
                sendRequest();
            }
        } catch (Exception e) {
            // Any network or parse failure is reported the same way as an empty fid.
            mHandler.sendEmptyMessage(10003);
            isupload = false;
        }

    }


    /**
     * Asks for the current verification status; the code in the reply chooses the layout in
     * mHandler.
     */
    private void queryStatus() {
        params.clear();
        params.put("obj", "user");
        params.put("act", "personauthquery");
        APIConnection.send(params);
    }

    /**
     * Asks for the stored verification record, used in isAuth mode.
     */
    private void readAuth() {
        params.clear();
        params.put("obj", "user");
        params.put("act", "readpersonauth");
        APIConnection.send(params);
    }
    /**
     * Runs on the main thread and handles three kinds of message: API replies (what 102)
     * dispatched by obj/act, upload errors (10003), and the delayed close (1004). Messages that
     * arrive after the activity starts finishing are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            if(msg.what==102){
                if(msg.obj!=null){
                    JSONObject jo = (JSONObject)msg.obj;
                    Log.e(TAG, jo.toString());
                    jo.toString();
                    if(jo.s("obj").equals("user") && jo.s("act").equals("personauth")){
                        // Only replies with an empty ustr are handled. A non-empty info means
                        // success: a dialog shows it and the screen closes one second later
                        // through 1004. Otherwise the error text is shown and isupload is cleared
                        // so the user can retry.
                        if(TextUtils.isEmpty(jo.optString("ustr"))){
                            if(!Util.isEmpty(jo.optString("info"))){
                                commonDialog = new CommonDialog(context,jo.optString("info"),true);
                                commonDialog.show();
                                mHandler.sendEmptyMessageDelayed(1004,1000);
                            }else{
                                commonDialog = new CommonDialog(context,jo.optString("error"),false);
                                commonDialog.show();
                                isupload = false;
                            }
                        }
                    }else if(jo.s("obj").equals("user") && jo.s("act").equals("personauthquery")) {
                        load_layout.setVisibility(View.GONE);
                        // Code 01 shows the form with the refusal notice and the previous data,
                        // still submittable. Code 02 shows the separate layout, 03 fills in the
                        // data with submit hidden, and 04 shows an empty form. Any other code only
                        // hides the loading view.
                        String code = jo.optString("code");
                        if (code.equals("01")) {
                            content.setVisibility(View.VISIBLE);
                            refuse_layout.setVisibility(View.VISIBLE);
                            showInfo(jo.optJSONObject("info"),1);
                        }else if(code.equals("02")){
                            layout.setVisibility(View.VISIBLE);
                        }else if(code.equals("03")){
                            showInfo(jo.optJSONObject("info"),2);
                        }else if(code.equals("04")){
                            content.setVisibility(View.VISIBLE);
                        }
                    }else if(jo.s("obj").equals("user") && jo.s("act").equals("readpersonauth")) {
                        // Read-only view showing only name and number, with the photos and the
                        // submit button hidden.
                        load_layout.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        btnSubmit.setVisibility(View.GONE);
                        image_layout.setVisibility(View.GONE);
                        name.setText(jo.optJSONObject("info").optString("name"));
                        num.setText(jo.optJSONObject("info").optString("cardnumber"));
                    }

                }
            }else if (msg.what == 10003) {
                Toast.makeText(context, "图片上传错误", Toast.LENGTH_SHORT).show();
                isupload = false;
            }else if (msg.what == 1004) {
                if(isFinishing()){
                    return;
                }
                finish();
            }
        }
    };


}
