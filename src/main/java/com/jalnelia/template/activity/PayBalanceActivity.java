/*
 * Collects balance-payment details for the order passed in as "orderId" and submits them as a
 * "user/dordersecond" request. Two toggles pick full payment or car finance; choosing finance
 * shows layout3, and payNext then also requires a service fee. A proof image picked through
 * ImagePicker is compressed by Luban, uploaded over HTTP, and the returned fid is stored in
 * secondid. payNext checks each field in turn and sends only when all pass. On a successful reply
 * the handler shows a dialog and, one second later via message 4100, posts an "update"
 * MessageEvent and closes the screen.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.utils.StringUtils;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.event.MessageEvent;
import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.view.CommonDialog;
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

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PayBalanceActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.edit1)
    EditText editText1;
    @BindView(R.id.edit2)
    EditText editText2;
    @BindView(R.id.edit3)
    EditText editText3;
    @BindView(R.id.image1)
    ImageView image1;
    @BindView(R.id.image2)
    ImageView image2;
    @BindView(R.id.iv_hand_in_front_of_id_card)
    ImageView image3;
    @BindView(R.id.layout3)
    LinearLayout layout3;
    /**
     * Order id from the "orderId" extra, sent as "id"; it is null if the extra is absent.
     */
    String orderId;
    /**
     * Selection state of the two payment options; both start false even though subtype already
     * defaults to full payment.
     */
    private boolean flag1;
    private boolean flag2;
    CommonDialog mCommonDialog;


    /**
     * Request code for the proof-image picker; it also tells upImage which field receives the
     * uploaded fid.
     */
    private final int HAND_IN_FRONT_OF_ID_CARD = 275;
    /**
     * fid of the uploaded proof image; payNext refuses to send until it is set.
     */
    private String secondid;
    /**
     * Sent as "subtype". Deselecting an option leaves it at its last value, so submitting without
     * tapping either option sends full payment.
     */
    private String subtype = "尾款全款";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getIntent().getStringExtra("orderId");
        setContentView(R.layout.activity_pay_balance_layout);
        ButterKnife.bind(this);
        APIConnection.registerHandler(mHandler);
        initViews();
        initDatas();

    }

    @Override
    protected void initViews() {
        super.initViews();
        ivRight.setVisibility(View.INVISIBLE);
        tvTitle.setText("尾款信息");
    }

    @OnClick({R.id.iv_back, R.id.layout1, R.id.layout2, R.id.btn_submit,R.id.iv_hand_in_front_of_id_card})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout1:
                // Selecting option 1 also clears option 2, sets full payment and hides layout3.
                // Deselecting only swaps the icon.
                flag1 = !flag1;
                if (flag1) {
                    image1.setImageResource(R.mipmap.i125_selected);
                    if (flag2) {
                        image2.setImageResource(R.mipmap.i125_unselect);
                        flag2 = !flag2;
                    }
                    subtype = "尾款全款";
                    layout3.setVisibility(View.GONE);
                } else {
                    image1.setImageResource(R.mipmap.i125_unselect);

                }
                break;
            case R.id.layout2:
                // Selecting option 2 clears option 1, switches to finance and shows layout3.
                // Deselecting only swaps the icon and keeps subtype as finance.
                flag2 = !flag2;
                if (flag2) {
                    image2.setImageResource(R.mipmap.i125_selected);
                    image1.setImageResource(R.mipmap.i125_unselect);
                    flag1 = false;
                    subtype = "汽车金融";
                    layout3.setVisibility(View.VISIBLE);
                } else {
                    image2.setImageResource(R.mipmap.i125_unselect);
                }

                break;
            case R.id.btn_submit:
                payNext();
                break;
            case R.id.iv_hand_in_front_of_id_card:
                Intent intent3 = new Intent(context, ImageGridActivity.class);
                // The picker result returns through onActivityResult under
                // HAND_IN_FRONT_OF_ID_CARD.
                startActivityForResult(intent3, HAND_IN_FRONT_OF_ID_CARD); // 启动图片选择
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results with this request code are handled, and only the first selected
        // image is uploaded.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == HAND_IN_FRONT_OF_ID_CARD) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                String filepath = images.get(0).path;
                upImage(filepath, HAND_IN_FRONT_OF_ID_CARD);
            }
        }
    }

    /**
     * Compresses the file and then uploads it; status chooses which field gets the fid. Luban's
     * ignoreBy(100) skips compression for files under 100 KB. The compressed file is posted as
     * "local_file", together with the server's "proj" value, to the "upload_to" address from
     * APIConnection.server_info.
     */
    public void upImage(String filepath, final int status) {
        Luban.with(this).load(filepath).ignoreBy(100).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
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
                            JSONObject jb = new JSONObject(responseInfo.result.toString());
                            String fid = jb.optString("fid");
                            // An empty fid means the upload gave no id, so secondid keeps its
                            // previous value and no preview is shown.
                            if (!jb.s("fid").equals("")) {
                                switch (status) {
                                    case HAND_IN_FRONT_OF_ID_CARD:
                                        secondid = fid;
                                        // The preview is loaded from MyApplication.imagePah
                                        // followed by the fid, so the user sees the image the
                                        // server stored.
                                        MyApplication.getInstance().getImageLoader().displayImage(MyApplication.imagePah + fid, image3);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } catch (Throwable throwable) {
                            // A JSON parse failure leaves the callback unchanged through the
                            // generic rethrow helper, even when it is a checked exception.
                            throw this.<RuntimeException>rethrow(throwable);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.i("Test", s);
                        // Upload failure keeps any earlier secondid; the user must pick again to
                        // replace it.
                        ToastUtil.showShortToast(context, "网络错误，选择图片失败");
                    }

                    // Rethrows any throwable unchanged, checked ones included
                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                // A compression failure means no upload is attempted.
                ToastUtil.showShortToast(context, "图片处理失败，选择图片失败");
            }
        }).launch();
    }

    /**
     * Messages with what 102 carry server replies; 4100 is the delayed close this handler sends to
     * itself.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 102) {
                if (msg.obj != null) {
                    JSONObject jo = (JSONObject) msg.obj;
                    Log.e(TAG, jo.toString());
                    if (jo.s("obj").equals("user") && jo.s("act").equals("dordersecond")) {
                        // An empty "ustr" means success. The "info" text is shown in a dialog and
                        // the screen closes 1000 ms later. Any earlier dialog is dismissed first
                        // so only one is visible.
                        if (Util.isEmpty(jo.optString("ustr"))) {
                            if (mCommonDialog != null) {
                                mCommonDialog.dismiss();
                            }
                            mCommonDialog = new CommonDialog(context, jo.optString("info"), true);
                            mCommonDialog.show();
                            mHandler.sendEmptyMessageDelayed(4100,1000);
                        } else {
                            if (mCommonDialog != null) {
                                mCommonDialog.dismiss();
                            }
                            // A non-empty "ustr" is shown as the error text, and the screen stays
                            // open so the user can correct and resubmit.
                            mCommonDialog= new CommonDialog(context, jo.optString("ustr"), false);
                            mCommonDialog.show();
                        }
                    }
                }
            }else if(msg.what == 4100){
                // Posts MessageEvent("update") on the default bus before dismissing the dialog and
                // finishing.
                EventBus.getDefault().post(new MessageEvent("update"));
                if (mCommonDialog != null) {
                    mCommonDialog.dismiss();
                }
                finish();
            }
        }
    };

    /**
     * Checks in a fixed order: payment type, amount (editText1), service fee (editText2, finance
     * only), insurance (editText3), uploaded proof. The first missing item shows a toast and
     * nothing is sent. For example, with finance chosen, amount "5000" and an empty fee, only the
     * fee toast appears. The inherited params map is cleared first so keys from an earlier attempt
     * don't carry over.
     */
    private void payNext() {
        params.clear();
        params.put("obj", "user");
        params.put("act", "dordersecond");
        params.put("id", orderId);
        if (StringUtils.isEmpty(subtype)) {
            Toast.makeText(context, "请选择支付尾款方式", Toast.LENGTH_SHORT).show();
        } else {
            params.put("subtype", subtype);
            if (StringUtils.isEmpty(editText1.getText().toString())) {
                Toast.makeText(context, "请输入尾款金额", Toast.LENGTH_SHORT).show();
            } else {
                params.put("money", editText1.getText().toString());
                if (subtype.equals("汽车金融")) {
                    if (StringUtils.isEmpty(editText2.getText().toString())) {
                        Toast.makeText(context, "请输入金融服务费", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        params.put("service", editText2.getText().toString());
                    }
                }
                if (StringUtils.isEmpty(editText3.getText().toString())) {
                    Toast.makeText(context, "请输入保费", Toast.LENGTH_SHORT).show();
                } else {
                    params.put("insurance", editText3.getText().toString());
                    if (StringUtils.isEmpty(secondid)) {
                        Toast.makeText(context, "请上传尾款凭证", Toast.LENGTH_SHORT).show();
                    } else {
                        params.put("secondid", secondid);
                        APIConnection.send(params);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        APIConnection.removeHandler(mHandler);
        // Handler removal stops late replies or the pending 4100 close message from reaching a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
    }
}
