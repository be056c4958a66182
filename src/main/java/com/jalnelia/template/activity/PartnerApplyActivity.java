/*
 * Runs a partner application form: the user fills text fields, picks a map location, attaches four
 * single document images and up to nine shop photos, then sends everything as one JSON request.
 * Each picked image is first compressed and uploaded over HTTP, and only the fid the server
 * returns is kept in a field or in the photo grid; submission sends those fids, not local files.
 * Replies to both the banner request made at startup and the submit request arrive asynchronously
 * through mHandler, which is registered with APIConnection in onCreate and removed in onDestroy.
 * The chosen location arrives as an EventBus event rather than as an activity result. When
 * launched with refuse set, the form is prefilled from a parcelled info object, including its
 * already uploaded images.
 */
package com.jalnelia.template.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.adapter.AddPhotoAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.bean.AddPhotoBean;
import com.jalnelia.template.bean.PartnerAdviseBean;
import com.jalnelia.template.bean.PartnerQueryBean;
import com.jalnelia.template.event.SelectAddressEvent;
import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.share.ShareInfo;
import com.jalnelia.template.share.ShareManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrivia.car.R;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class PartnerApplyActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.iv_banner)
    ImageView ivBanner;
    @BindView(R.id.rv_add_photo)
    RecyclerView rvAddPhoto;
    @BindView(R.id.layout_select_address)
    LinearLayout layoutSelectAddress;
    @BindView(R.id.layout_refuse)
    LinearLayout layoutRefuse;
    @BindView(R.id.iv_hand_in_front_of_id_card)
    ImageView ivHandInFrontOfIdCard;
    @BindView(R.id.iv_hand_in_other_of_id_card)
    ImageView ivHandInOtherOfIdCard;
    @BindView(R.id.iv_business_license)
    ImageView ivBusinessLicense;
    @BindView(R.id.iv_hand_id_card)
    ImageView ivHandIdCard;
    @BindView(R.id.et_corname)
    EditText etCorname;
    @BindView(R.id.et_corphone)
    EditText etCorphone;
    @BindView(R.id.et_companyname)
    EditText etCompanyname;
    @BindView(R.id.et_number)
    EditText etNumber;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.et_companyphone)
    EditText etCompanyphone;
    @BindView(R.id.et_servicephone)
    EditText etServicephone;
    @BindView(R.id.et_servicemail)
    EditText etServicemail;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    /**
     * Request codes for the image picker; each also serves as the status passed to upImage, whose
     * switch uses the same constants to decide which field and ImageView receive the uploaded fid,
     * so the values must stay distinct.
     */
    private final int BUSINESS_LICENSE = 273;
    private final int HAND_ID_CARD = 274;
    private final int HAND_IN_FRONT_OF_ID_CARD = 275;
    private final int HAND_IN_Other_OF_ID_CARD = 276;
    private final int ADD_OTHER = 277;
    private final int SELECT_ADDRESS = 278;
    /**
     * Backing list shared with addPhotoAdapter; its last element is the placeholder tile whose fid
     * and thumb are both "add", and uploaded photos are inserted ahead of it.
     */
    private LinkedList<AddPhotoBean> images = new LinkedList<>();
    private AddPhotoAdapter addPhotoAdapter;
    /**
     * These four hold server fids, taken from the prefill or from upImage, not local file paths;
     * an empty or null value blocks submission in sumbit.
     */
    private String bussinessLincensePath;
    private String handIdCardPath;
    private String frontOfIdCardPath;
    private String otherOfIdCardPath;
    /**
     * Target of the banner click; title starts empty and webUrl null until the partneradvise reply
     * fills them in mHandler.
     */
    private String title = "";
    private String webUrl;
    //省
    private String province;
    //市
    private String city;
    //坐标
    private LatLng mLatLng;
    /**
     * True when the caller passed the "refuse" extra; it selects the prefill branch in initDatas.
     */
    private boolean refuse;
    private PartnerQueryBean.InfoBean infoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mHandler is a field initializer, so it already exists here; registering before initDatas
        // matters because initDatas sends the partneradvise request whose reply is delivered to
        // this handler.
        APIConnection.registerHandler(mHandler);
        setContentView(R.layout.activity_partner_apply);
        // Binding must come before initDatas and initViews, which both touch the bound views.
        ButterKnife.bind(this);
        // Registration must be in place before the map screen posts SelectAddressEvent; it is
        // undone in onDestroy.
        EventBus.getDefault().register(this);
        // Turns cropping off on the shared picker singleton, so it holds for every picker launched
        // afterwards in the process.
        ImagePicker.getInstance().setCrop(false);
        initDatas();
        initViews();
    }

    @Override
    protected void initDatas() {
        super.initDatas();

        refuse = getIntent().getBooleanExtra("refuse", false);

        // Prefill requires an "info" Parcelable extra whenever refuse is true; without it infoBean
        // is null and the first setText call throws.
        if (refuse) {
            infoBean = getIntent().getParcelableExtra("info");

            etCorname.setText(infoBean.getCorname());
            etCorphone.setText(infoBean.getCorphone());
            etCompanyname.setText(infoBean.getCompanyname());
            etNumber.setText(infoBean.getNumber());
            // Shows province and city joined with no separator, whereas SearchBackEvent shows a
            // single name when both are equal.
            tvAddress.setText(infoBean.getProvince() + infoBean.getCity());
            province = infoBean.getProvince();
            city = infoBean.getCity();
            // Seeds the coordinate so a resubmission can pass the coordinate reads in sumbit
            // without a new map pick.
            mLatLng = new LatLng(infoBean.getLatitude(), infoBean.getLongitude());
            etAddress.setText(infoBean.getAddress());
            etCompanyphone.setText(infoBean.getCompanyphone());
            etServicephone.setText(infoBean.getServicephone());
            etServicemail.setText(infoBean.getServicemail());
            bussinessLincensePath = infoBean.getOpepic();
            // Stored values are fids, so each image URL is the base imagePah followed directly by
            // the fid.
            Glide.with(getApplicationContext()).load(MyApplication.imagePah + bussinessLincensePath).into(ivBusinessLicense);
            handIdCardPath = infoBean.getCardidbyhand();
            Glide.with(getApplicationContext()).load(MyApplication.imagePah + handIdCardPath).into(ivHandIdCard);
            frontOfIdCardPath = infoBean.getCardidpositive();
            Glide.with(getApplicationContext()).load(MyApplication.imagePah + frontOfIdCardPath).into(ivHandInFrontOfIdCard);
            otherOfIdCardPath = infoBean.getCardidreverse();
            Glide.with(getApplicationContext()).load(MyApplication.imagePah + otherOfIdCardPath).into(ivHandInOtherOfIdCard);
            // Prefilled shop photos use the server id as both fid and thumb, matching what
            // upArrayImages stores for new uploads.
            for (String s : infoBean.getPictures()) {
                AddPhotoBean bean = new AddPhotoBean();
                bean.setFid(s);
                bean.setThumb(s);
                images.add(bean);
            }
        } else {
            layoutRefuse.setVisibility(View.GONE);
        }

        // The "add" tile is appended after any prefilled photos, so it starts last; sumbit skips
        // it by its thumb and the click listener treats the last position as this tile.
        AddPhotoBean addPhotoBean = new AddPhotoBean();
        addPhotoBean.setThumb("add");
        addPhotoBean.setFid("add");
        images.add(addPhotoBean);
        addPhotoAdapter = new AddPhotoAdapter(R.layout.item_add_photo, images);
        rvAddPhoto.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        rvAddPhoto.setNestedScrollingEnabled(false);
        rvAddPhoto.setHasFixedSize(true);
        rvAddPhoto.setAdapter(addPhotoAdapter);
        addPhotoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ten items means nine photos plus the add tile, so at that size any tap only
                // shows the limit toast.
                if (adapter.getItemCount() == 10) {
                    ToastUtil.showShortToast(getApplicationContext(), "最多能选择九张图片");
                } else {
                    // Only the last position, the add tile, opens the picker; for example with
                    // three photos there are four items, position 3 opens the picker and taps on
                    // positions 0 to 2 do nothing.
                    if (position == adapter.getItemCount() - 1) {
                        Intent intent = new Intent(getApplicationContext(), ImageGridActivity.class);
                        startActivityForResult(intent, ADD_OTHER);
                    }
                }
            }
        });
        // Runs last, after the handler was registered in onCreate, so the banner reply has a
        // receiver.
        partnerdvise();
    }

    @Override
    protected void initViews() {
        super.initViews();
        ivRight.setVisibility(View.VISIBLE);
        tvTitle.setText("合伙人入驻");
    }

    @OnClick({R.id.btn_submit, R.id.iv_back, R.id.iv_banner, R.id.iv_business_license, R.id.iv_right, R.id.iv_hand_in_front_of_id_card, R.id.iv_hand_in_other_of_id_card, R.id.iv_hand_id_card})
    public void onViewClicked(View view) {
        // Dismisses the soft keyboard first for every clicked view, including back and submit.
        hide();
        switch (view.getId()) {
            case R.id.iv_banner:
                Intent intent1 = new Intent(getApplicationContext(), WebActivity.class);
                intent1.putExtra("title", title);
                intent1.putExtra("url", webUrl);
                startActivity(intent1);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_submit:
                sumbit();
                break;
            case R.id.iv_hand_id_card:
                Intent intent2 = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent2, HAND_ID_CARD);
                break;
            case R.id.iv_business_license:
                Intent intent3 = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent3, BUSINESS_LICENSE);
                break;
            case R.id.iv_hand_in_front_of_id_card:
                Intent intent4 = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent4, HAND_IN_FRONT_OF_ID_CARD);
                break;
            case R.id.iv_hand_in_other_of_id_card:
                Intent intent5 = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent5, HAND_IN_Other_OF_ID_CARD);
                break;
            case R.id.iv_right:
                new ShareManager(this).share(new ShareInfo(4,"合伙人加盟入驻"));
                break;
        }
    }

    /**
     * Checks fields in a fixed order and shows a toast for the first failure only, returning
     * without a request; nothing is sent until every check passes.
     */
    private void sumbit() {
        String corname = etCorname.getText().toString();
        String corphone = etCorphone.getText().toString();
        String companyname = etCompanyname.getText().toString();
        String number = etNumber.getText().toString();
        String address = etAddress.getText().toString();
        String companyphone = etCompanyphone.getText().toString();
        String servicephone = etServicephone.getText().toString();
        String servicemail = etServicemail.getText().toString();
        if (TextUtils.isEmpty(corname)) {
            ToastUtil.showShortToast(getApplicationContext(), "负责人姓名不能为空");
        } else if (TextUtils.isEmpty(corphone)) {
            ToastUtil.showShortToast(getApplicationContext(), "负责人电话不能为空");
        } else if (TextUtils.isEmpty(companyname)) {
            ToastUtil.showShortToast(getApplicationContext(), "公司全称不能为空");
        } else if (TextUtils.isEmpty(number)) {
            ToastUtil.showShortToast(getApplicationContext(), "营业执照注册号不能为空");
        } else if (TextUtils.isEmpty(address)) {
            ToastUtil.showShortToast(getApplicationContext(), "详细地址不能为空");
        } else if (TextUtils.isEmpty(companyname)) {
            ToastUtil.showShortToast(getApplicationContext(), "负责人姓名不能为空");
        } else if (TextUtils.isEmpty(companyphone)) {
            ToastUtil.showShortToast(getApplicationContext(), "公司电话不能为空");
        } else if (TextUtils.isEmpty(servicephone)) {
            ToastUtil.showShortToast(getApplicationContext(), "客服电话不能为空");
        } else if (TextUtils.isEmpty(servicemail)) {
            ToastUtil.showShortToast(getApplicationContext(), "客服邮件地址不能为空");
        } else if ("请选择".equals(tvAddress.getText())) {
            ToastUtil.showShortToast(getApplicationContext(), "未选择地址");
        } else if (TextUtils.isEmpty(bussinessLincensePath)) {
            ToastUtil.showShortToast(getApplicationContext(), "未选择营业执照");
        } else if (TextUtils.isEmpty(handIdCardPath)) {
            ToastUtil.showShortToast(getApplicationContext(), "未选择手持身份证");
        } else if (TextUtils.isEmpty(frontOfIdCardPath)) {
            ToastUtil.showShortToast(getApplicationContext(), "未选择身份证正面");
        } else if (TextUtils.isEmpty(otherOfIdCardPath)) {
            ToastUtil.showShortToast(getApplicationContext(), "未选择身份证o'n反面");
        } else if (addPhotoAdapter.getItemCount() <= 1) {
            ToastUtil.showShortToast(getApplicationContext(), "至少选择店铺一张图片");
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("obj", "user");
            params.put("act", "partnerrequest");
            params.put("corname", corname);
            params.put("corphone", corphone);
            params.put("number", number);
            params.put("address", address);
            params.put("companyname", companyname);
            params.put("companyphone", companyphone);
            params.put("servicephone", servicephone);
            params.put("servicemail", servicemail);
            // province, city and mLatLng come from the prefill or from SearchBackEvent; mLatLng is
            // dereferenced here, so one of those must have run.
            params.put("province", province);
            params.put("city", city);
            params.put("longitude", mLatLng.longitude);
            params.put("latitude", mLatLng.latitude);
            params.put("opepic", bussinessLincensePath);
            params.put("cardidbyhand", handIdCardPath);
            params.put("cardidpositive", frontOfIdCardPath);
            params.put("cardidreverse", otherOfIdCardPath);
            // Collects shop photo fids in grid order, where later uploads come first because each
            // is inserted at index 0, and leaves out the add tile.
            JSONArray jsImage = new JSONArray();
            for (AddPhotoBean addPhotoBean : addPhotoAdapter.getData()) {
                if (!"add".equals(addPhotoBean.getThumb())) {
                    jsImage.put(addPhotoBean.getFid());
                }
            }
            JSONObject jsonObject = new JSONObject(params);
            // The photo array is added after the map-based constructor, under the key brandfid.
            jsonObject.xput("brandfid", jsImage);
            // Sending only queues the request; the outcome comes back later through mHandler,
            // which finishes the activity on success.
            APIConnection.send(jsonObject);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other result codes are ignored, leaving any previous fid in place.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            if (requestCode == HAND_ID_CARD) {
                // Only the first picked item is used even if several were returned; this local
                // list shadows the images field, which is not touched here.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                String path = images.get(0).path;
                upImage(path, HAND_ID_CARD);

            } else if (requestCode == BUSINESS_LICENSE) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                String path = images.get(0).path;
                upImage(path, BUSINESS_LICENSE);

            } else if (requestCode == HAND_IN_FRONT_OF_ID_CARD) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                String path = images.get(0).path;
                upImage(path, HAND_IN_FRONT_OF_ID_CARD);

            } else if (requestCode == HAND_IN_Other_OF_ID_CARD) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                String path = images.get(0).path;
                upImage(path, HAND_IN_Other_OF_ID_CARD);
            } else if (requestCode == ADD_OTHER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                String path = images.get(0).path;
                // A shop photo enters the grid only after its upload returns a fid.
                upArrayImages(path, 0);
            }
        }
    }

    @OnClick(R.id.layout_select_address)
    public void onViewClicked() {
        hide();
        // Asks for all four permissions at once; the emitted Boolean is true only when all are
        // granted, and any denial just shows a toast.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        ).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    // Started without a request code; the picked place comes back through
                    // SearchBackEvent instead of onActivityResult.
                    startActivity(new Intent(getApplicationContext(), MapSelectAddressActivity.class));
                } else {
                    ToastUtil.showShortToast(getApplicationContext(), "选择位置需要权限");
                }
            }
        });
    }

    /**
     * Default EventBus delivery runs this on the posting thread, and it writes to tvAddress, so
     * the event has to be posted from the main thread.
     */
    @Subscribe
    public void SearchBackEvent(SelectAddressEvent event) {
        province = event.getPro();
        city = event.getCity();
        // The event must carry a non-null province. Equal names collapse to one: province "X" with
        // city "X" shows "X", while "X" with "Y" shows "XY".
        if (province.equals(city)) {
            tvAddress.setText(province);
        } else {
            tvAddress.setText(province + city);
        }
        mLatLng = event.getLatLng();
    }

    @Override
    protected void onDestroy() {
        // Removing the subscriber and the handler stops event and API callbacks from reaching the
        // destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        APIConnection.removeHandler(mHandler);
    }

    /**
     * Created without an explicit Looper, so it binds to the thread constructing the activity, the
     * main thread, which lets handleMessage update views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with a null obj are ignored; every other one is cast to JSONObject and
            // logged in full.
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();
                // A submit reply counts as success only when obj and act match and ustr reads as
                // empty; replies matching neither branch get no handling here.
                if (jo.s("obj").equals("user") && jo.s("act").equals("partnerrequest") && TextUtils.isEmpty(jo.optString("ustr"))) {
                    PartnerApplyActivity.this.finish();
                    ToastUtil.showShortToast(getApplicationContext(), "提交成功，请耐心等待结果");
                } else if (jo.s("obj").equals("user") && jo.s("act").equals("partneradvise") && TextUtils.isEmpty(jo.optString("ustr"))) {
                    // Parsed with the Gson instance from the base class; the title is replaced
                    // only by a non-empty value, while webUrl is always replaced, even by null.
                    PartnerAdviseBean bean = baseGson.fromJson(json, PartnerAdviseBean.class);
                    Glide.with(getApplicationContext()).load(MyApplication.imagePah + bean.getPicture()).into(ivBanner);
                    if(!TextUtils.isEmpty(bean.getTitle())){
                        title =bean.getTitle();
                    }
                    webUrl = bean.getWebsite();
                }
            }

        }
    };

    /**
     * Compresses the file, then uploads the result as the multipart field local_file, with the
     * project name, to the upload URL from server_info; status picks which document slot gets the
     * returned fid. Luban leaves files under 100 KB uncompressed.
     */
    public void upImage(String filepath, int status) {
        Luban.with(this).load(filepath).ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        HttpUtils http = new HttpUtils();   //xUtils上传图片，首先需要生成HttpUtils对象
                        RequestParams rp = new RequestParams();   //设置上传的文件参数
                        rp.addBodyParameter("local_file", file);
                        rp.addBodyParameter("proj", APIConnection.server_info.optString("proj"));  //项目名称
                        http.send(HttpRequest.HttpMethod.POST,
                                APIConnection.server_info.optString("upload_to"), //图片上传地址
                                rp,
                                new RequestCallBack<Object>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<Object> ri) {
                                        try {
                                            JSONObject jb = new JSONObject(ri.result.toString());  //获取上传返回信息
                                            //上传成功后获取图片的fid
                                            final String fid = jb.optString("fid");
                                            // An empty fid leaves the slot unchanged, and status
                                            // values other than the four document codes fall
                                            // through the switch untouched.
                                            if (!jb.s("fid").equals("")) {//图片上传成功！
                                                switch (status) {
                                                    case HAND_ID_CARD:
                                                        handIdCardPath = fid;
                                                        Glide.with(getApplicationContext()).load(MyApplication.imagePah + fid).into(ivHandIdCard);
                                                        break;
                                                    case BUSINESS_LICENSE:
                                                        bussinessLincensePath = fid;
                                                        Glide.with(getApplicationContext()).load(MyApplication.imagePah + fid).into(ivBusinessLicense);
                                                        break;
                                                    case HAND_IN_FRONT_OF_ID_CARD:
                                                        frontOfIdCardPath = fid;
                                                        Glide.with(getApplicationContext()).load(MyApplication.imagePah + fid).into(ivHandInFrontOfIdCard);
                                                        break;
                                                    case HAND_IN_Other_OF_ID_CARD:
                                                        otherOfIdCardPath = fid;
                                                        Glide.with(getApplicationContext()).load(MyApplication.imagePah + fid).into(ivHandInOtherOfIdCard);
                                                        break;
                                                }
                                            }
                                        } catch (Throwable throwable) {
                                            // Parse errors are rethrown unchecked, so they leave
                                            // the HTTP callback instead of producing a toast.
                                            throw new RuntimeException(throwable);
                                        }

                                    }

                                    @Override
                                    public void onFailure(HttpException he, String msg) {
                                        Log.i("Test", msg);
                                        // After a network failure the slot keeps its previous fid
                                        // and image.
                                        ToastUtil.showShortToast(getApplicationContext(), "网络错误，选择图片失败");
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("Test", String.valueOf(e));
                        // A compression failure ends the chain before any upload starts.
                        ToastUtil.showShortToast(getApplicationContext(), "图片处理失败，选择图片失败");
                    }
                }).launch();
    }

    /**
     * Compresses and uploads one shop photo, then inserts it at the front of the grid, ahead of
     * the "add" tile. The fid doubles as the thumb; a reply with an empty fid adds nothing. The
     * postion argument is not read.
     */
    public void upArrayImages(String filepath, final int postion) {
        // Same compress-and-upload chain as upImage; only the handling of a successful reply
        // differs.
        Luban.with(this).load(filepath).ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        HttpUtils http = new HttpUtils();   //xUtils上传图片，首先需要生成HttpUtils对象
                        RequestParams rp = new RequestParams();   //设置上传的文件参数
                        rp.addBodyParameter("local_file", file);
                        rp.addBodyParameter("proj", APIConnection.server_info.optString("proj"));  //项目名称
                        http.send(HttpRequest.HttpMethod.POST,
                                APIConnection.server_info.optString("upload_to"), //图片上传地址
                                rp,
                                new RequestCallBack<Object>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<Object> ri) {
                                        try {
                                            JSONObject jb = new JSONObject(ri.result.toString());  //获取上传返回信息
                                            //上传成功后获取图片的fid
                                            final String fid = jb.optString("fid");
                                            if (TextUtils.isEmpty(fid)) {
                                                return;
                                            }
                                            final String thumb = jb.optString("fid");
                                            AddPhotoBean addPhotoBean = new AddPhotoBean();
                                            addPhotoBean.setFid(fid);
                                            addPhotoBean.setThumb(thumb);
                                            // Inserting at index 0 keeps the add tile last, which
                                            // the click listener and sumbit rely on; the grid
                                            // count grows by one per upload toward the ten-item
                                            // limit.
                                            addPhotoAdapter.add(0, addPhotoBean);
                                            addPhotoAdapter.notifyDataSetChanged();
                                        } catch (Throwable throwable) {
                                            throw new RuntimeException(throwable);
                                        }

                                    }

                                    @Override
                                    public void onFailure(HttpException he, String msg) {
                                        Log.i("Test", msg);
                                        ToastUtil.showShortToast(getApplicationContext(), "网络错误，选择图片失败");
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i("Test", String.valueOf(e));
                        ToastUtil.showShortToast(getApplicationContext(), "图片处理失败，选择图片失败");
                    }
                }).launch();
    }

    /**
     * Asks the server for banner data; the reply is handled in the partneradvise branch of
     * mHandler.
     */
    private void partnerdvise() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "partneradvise");
        APIConnection.send(new JSONObject(params));
    }

    private void hide() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // All views in the activity share one window token, so using etAddress hides the keyboard
        // whichever field has focus.
        imm.hideSoftInputFromWindow(etAddress.getWindowToken(), 0);
    }
}
