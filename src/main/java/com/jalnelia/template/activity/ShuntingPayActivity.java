/*
 * Lets the user pay a shunting order by transfer and submit a photo of the payment proof. On start
 * it requests bookorderread for the intent's order id and shows the returned bank, account number,
 * holder name and earnest; the copy link puts the account number on the clipboard. Tapping the
 * photo opens ImagePicker. The chosen image is compressed with Luban and posted to the upload
 * server named in APIConnection.server_info, and the returned file id is kept in fid and
 * previewed. Submitting sends ycbcarpay with the order id and fid; on success the screen posts a
 * PaySuccessEvent and finishes.
 */
package com.jalnelia.template.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.bean.ShuntingPayDetailsBean;
import com.jalnelia.template.event.PaySuccessEvent;
import com.jalnelia.template.i052.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.jalrivia.car.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ShuntingPayActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.tv_cardid)
    TextView tvCardid;
    @BindView(R.id.login_confirm)
    Button loginConfirm;
    @BindView(R.id.iv_photo)
    ImageView ivPhoto;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_earnest)
    TextView tvEarnest;
    @BindView(R.id.tv_bank)
    TextView tvBank;
    @BindView(R.id.tv_copy)
    TextView tvCopy;
    private ClipboardManager mClipboardManager;
    private ClipData mClipData;
    /**
     * Request code for the image picker; onActivityResult only accepts results that carry it.
     */
    private final int SELECT_CAR_TYPE = 0x110;
    private String id;
    /**
     * File id of the uploaded payment proof. It is null until an upload succeeds, sumbit refuses
     * to send while it is empty, and a later upload overwrites it.
     */
    private String fid;

    /**
     * Branch order matters: the success branches test for an empty ustr first, so the last branch
     * only sees these two actions when they carry a message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();
                // Replies with a non-empty ustr show it.
                if (jo.s("obj").equals("user") && jo.s("act").equals("bookorderread") && TextUtils.isEmpty(jo.s("ustr"))) {  //调车支付详情
                    // Parsed from the whole reply JSON, so the bean's fields map to the reply's
                    // top-level keys.
                    ShuntingPayDetailsBean bean = baseGson.fromJson(json, ShuntingPayDetailsBean.class);
                    tvBank.setText(bean.getBank());
                    tvCardid.setText(bean.getCardid());
                    // The earnest is shown in units of 万; an earnest of 2 displays as ￥2万.
                    tvEarnest.setText("￥" + bean.getEarnest() + "万");
                    tvName.setText(bean.getName());

                } else if (jo.s("obj").equals("user") && jo.s("act").equals("ycbcarpay") && TextUtils.isEmpty(jo.s("ustr"))) {   //上传支付凭证
                    ToastUtil.showShortToast(getApplicationContext(), "支付成功");
                    // Subscribers on the default EventBus receive this and can react to the
                    // completed payment.
                    EventBus.getDefault().post(new PaySuccessEvent());
                    finish();

                } else if (jo.s("obj").equals("user") && (jo.s("act").equals("bookorderread") || jo.s("act").equals("ycbcarpay"))) {
                    ToastUtil.showShortToast(getApplicationContext(), jo.s("ustr"));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request is sent; initViews sends bookorderread once the views are
        // bound.
        APIConnection.registerHandler(mHandler);
        // ImagePicker is a shared singleton, so turning crop off here stays in effect for later
        // pickers until something else changes it.
        ImagePicker.getInstance().setCrop(false);
        setContentView(R.layout.activity_shunting_pay);
        ButterKnife.bind(this);

        // initDatas runs first, so the clipboard manager exists before any click can reach it.
        // initViews then reads the id and starts the detail request.
        initDatas();
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("支付");
        id = getIntent().getStringExtra("id");
        getDetails();

    }

    @Override
    protected void initDatas() {
        super.initDatas();
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

    }

    @OnClick({R.id.iv_back, R.id.iv_photo, R.id.login_confirm, R.id.tv_copy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_photo:
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, SELECT_CAR_TYPE); // 启动带回调的选择图片界面
                break;

            case R.id.login_confirm:
                sumbit();
                break;

            case R.id.tv_copy: //复制银行账号
                // Copies whatever tvCardid shows at that moment, so before the detail reply
                // arrives it copies the layout's initial text.
                mClipData = ClipData.newPlainText("Simple test", tvCardid.getText().toString());
                mClipboardManager.setPrimaryClip(mClipData);
                Toast.makeText(getApplicationContext(), "文本已经复制成功！", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void sumbit() {
        // The params are built before the fid check; without a proof image nothing is sent and
        // only a toast appears.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj", "user");
        params.put("act", "ycbcarpay");
        params.put("id", id);

        if (TextUtils.isEmpty(fid)) {
            ToastUtil.showShortToast(getApplicationContext(), "未选择支付凭证");
        } else {
            params.put("paypic", fid);
            APIConnection.send(new JSONObject(params));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the picker's result code and this screen's request code must match, and only the
        // first selected image is uploaded.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == SELECT_CAR_TYPE) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                upImage(images.get(0).path, SELECT_CAR_TYPE);
            }
        }
    }

    /**
     * Runs in two asynchronous stages. Luban compresses the file, and its onSuccess posts the
     * result as a multipart upload to server_info's upload_to URL, together with the proj value
     * from the same source.
     */
    public void upImage(String filepath, int status) {

        // Luban's ignoreBy(100) leaves files under 100 KB uncompressed.
        Luban.with(this).load(filepath).ignoreBy(100)
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                    }

                    @Override
                    public void onSuccess(File file) {
                        HttpUtils http = new HttpUtils();
                        RequestParams req = new RequestParams();
                        req.addBodyParameter("local_file", file);
                        req.addBodyParameter("proj", APIConnection.server_info.optString("proj"));
                        http.send(HttpRequest.HttpMethod.POST, APIConnection.server_info.optString("upload_to"), req, new RequestCallBack<Object>() {
                            @Override
                            public void onSuccess(ResponseInfo<Object> responseInfo) {
                                try {
                                    // The returned fid is stored and then shown through the same
                                    // imagePah prefix used for other images, so the preview is the
                                    // file that sumbit will send.
                                    JSONObject jb = new JSONObject(responseInfo.result.toString());
                                    fid = jb.optString("fid");
                                    Glide.with(getApplicationContext())
                                            .load(MyApplication.imagePah + fid)
                                            .into(ivPhoto);

                                } catch (RuntimeException ex) {
                                    // Unchecked exceptions are rethrown as they are and checked
                                    // ones are wrapped, so any parse failure surfaces as a
                                    // RuntimeException from the callback.
                                    throw ex;
                                } catch (Exception ex) {
                                    throw new RuntimeException(ex);
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String message) {
                                Log.i("Test", message);
                                ToastUtil.showShortToast(getApplicationContext(), "网络错误，选择图片失败");
                            }
                        });
                    }

                    // A compression failure shows a toast and leaves fid unchanged, so sumbit
                    // keeps refusing until an upload succeeds.
                    @Override
                    public void onError(Throwable e) {
                        // 压缩出现问题时调用
                        ToastUtil.showShortToast(getApplicationContext(), "图片处理失败，选择图片失败");
                    }
                }).launch();    //启动压缩;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops replies from reaching this destroyed screen.
        APIConnection.removeHandler(mHandler);
    }


    /**
     * Asks for the payment details of the order in id; the reply is handled by the bookorderread
     * branch of mHandler.
     */
    private void getDetails() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj", "user");
        params.put("act", "bookorderread");
        params.put("id", id);

        APIConnection.send(new JSONObject(params));
    }
}
