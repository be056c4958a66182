/*
 * Collects and submits an importer shop application: text fields, a map-picked region, four single
 * licence and identity photos and up to nine shop photos are sent as one shopimportrequest message
 * through APIConnection. Replies arrive asynchronously on mHandler, which closes the screen after
 * a successful request and fills the banner from the shopimportadvise reply asked for at start-up.
 * Every photo takes the same path: the picker returns a local file, Luban compresses it, xUtils
 * posts it to the upload URL from APIConnection.server_info, and the returned fid is stored, so
 * the request carries server file ids rather than local paths. The region arrives as a
 * SelectAddressEvent on EventBus, and both the handler and the bus subscription are registered in
 * onCreate and released in onDestroy. Started with refuse=true, the form is prefilled from a
 * parcelled InfoBean so a rejected application can be sent again with its earlier fids.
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

public class ImportEnterApplyActivity extends BaseActivity {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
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
    @BindView(R.id.iv_business_license)
    ImageView ivBusinessLicense;
    @BindView(R.id.iv_hand_in_front_of_id_card)
    ImageView ivHandInFrontOfIdCard;
    @BindView(R.id.iv_hand_in_other_of_id_card)
    ImageView ivHandInOtherOfIdCard;
    @BindView(R.id.iv_hand_id_card)
    ImageView ivHandIdCard;
    @BindView(R.id.iv_banner)
    ImageView ivBanner;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.rv_add_photo)
    RecyclerView rvAddPhoto;


    /**
     * Request codes for startActivityForResult, reused as the status argument of upImage to pick
     * which photo slot an upload fills; only their distinctness matters, since onActivityResult
     * and the upload switch compare them by equality.
     */
    private final int BUSINESS_LICENSE = 273;
    private final int HAND_ID_CARD = 274;
    private final int HAND_IN_FRONT_OF_ID_CARD = 275;
    private final int HAND_IN_Other_OF_ID_CARD = 276;

    private final int ADD_OTHER = 277;
    private final int SELECT_ADDRESS = 278;

    /**
     * Despite the names these hold the fid returned by the upload server, or the one copied from
     * InfoBean on resubmit, never a local path; sumbit treats an empty or null value as a photo
     * not yet chosen.
     */
    private String bussinessLincensePath;
    private String handIdCardPath;
    private String frontOfIdCardPath;
    private String otherOfIdCardPath;

    private AddPhotoAdapter addPhotoAdapter;
    /**
     * Backing list of the photo grid: uploaded shop photos first, then one trailing bean whose
     * thumb and fid are "add" that acts as the add tile. New uploads are inserted at index 0 so
     * that tile always stays last.
     */
    private LinkedList<AddPhotoBean> images = new LinkedList<>();

    /**
     * Filled either from InfoBean on resubmit or from a SelectAddressEvent; sumbit reads its
     * latitude and longitude, so the request can only be built after one of those has run.
     */
    private LatLng mLatLng;
    private String province;
    private String city;

    /**
     * Starts empty and is replaced only by a non-empty title from the shopimportadvise reply; it
     * is passed as the WebActivity title when the banner is tapped.
     */
    private String title = "";
    private String webUrl;

    /**
     * True when the caller passes the refuse extra; it decides whether initDatas prefills from
     * InfoBean or hides layoutRefuse.
     */
    private boolean refuse;
    @BindView(R.id.layout_refuse)
    LinearLayout layoutRefuse;
    private PartnerQueryBean.InfoBean infoBean;

    @BindView(R.id.layout_select_address)
    LinearLayout layoutSelectAddress;

    /**
     * Receives every JSONObject that APIConnection dispatches to registered handlers, so each
     * branch filters on the obj and act keys. It acts only when ustr is empty, and ignores any
     * other reply.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();
                // A successful shopimportrequest reply closes the screen before the toast is
                // shown; the toast uses the application context so it still appears after finish.
                if (jo.s("obj").equals("user") && jo.s("act").equals("shopimportrequest") && TextUtils.isEmpty(jo.optString("ustr"))) {
                    finish();
                    ToastUtil.showShortToast(getApplicationContext(), "提交成功，请耐心等待结果");
                } else if (jo.s("obj").equals("user") && jo.s("act").equals("shopimportadvise") && TextUtils.isEmpty(jo.optString("ustr"))) {
                    // The whole reply is parsed with Gson into PartnerAdviseBean; the banner URL
                    // is MyApplication.imagePah followed by the picture name, the same prefix
                    // every other image load here uses.
                    PartnerAdviseBean bean = baseGson.fromJson(json, PartnerAdviseBean.class);
                    Glide.with(getApplicationContext())
                            .load(MyApplication.imagePah + bean.getPicture())
                            .into(ivBanner);
                    // An empty title keeps the earlier value, so title never becomes null, while
                    // webUrl is overwritten even when the website is missing.
                    if (!TextUtils.isEmpty(bean.getTitle())) {
                        title = bean.getTitle();
                    }
                    webUrl = bean.getWebsite();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is registered before initDatas calls partnerdvise, so the advise reply
        // cannot arrive before anyone is listening.
        APIConnection.registerHandler(mHandler);
        setContentView(R.layout.activity_import_enter_apply);
        // Binding must come before initDatas and initViews, because both touch the @BindView
        // fields at once.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // ImagePicker is a shared singleton, so turning crop off here also affects any later
        // picker use elsewhere in the app until something sets it again.
        ImagePicker.getInstance().setCrop(false);
        initDatas();
        initViews();

    }

    /**
     * 初始化数据
     */
    @Override
    protected void initDatas() {
        super.initDatas();
        // With refuse set, the info extra is read as a parcel and every field is filled from it;
        // that branch expects the extra to be present.
        refuse = getIntent().getBooleanExtra("refuse", false);
        if (refuse) {//重新提交
            infoBean = getIntent().getParcelableExtra("info");

            etCorname.setText(infoBean.getCorname());
            etCorphone.setText(infoBean.getCorphone());
            etCompanyname.setText(infoBean.getCompanyname());
            etNumber.setText(infoBean.getNumber());
            // The label simply concatenates province and city here, whereas SearchBackEvent shows
            // a single name when the two are equal.
            tvAddress.setText(infoBean.getProvince() + infoBean.getCity());
            province = infoBean.getProvince();
            city = infoBean.getCity();
            mLatLng = new LatLng(infoBean.getLatitude(), infoBean.getLongitude());
            etAddress.setText(infoBean.getAddress());

            etCompanyphone.setText(infoBean.getCompanyphone());
            etServicephone.setText(infoBean.getServicephone());
            etServicemail.setText(infoBean.getServicemail());

            // Stored fids are reused as is, so a resubmit passes sumbit's photo checks without
            // uploading anything again; each one is also shown through the imagePah prefix.
            bussinessLincensePath = infoBean.getOpepic();
            Glide.with(getApplicationContext())
                    .load(MyApplication.imagePah + bussinessLincensePath)
                    .into(ivBusinessLicense);
            handIdCardPath = infoBean.getCardidbyhand();
            Glide.with(getApplicationContext())
                    .load(MyApplication.imagePah + handIdCardPath)
                    .into(ivHandIdCard);
            frontOfIdCardPath = infoBean.getCardidpositive();
            Glide.with(getApplicationContext())
                    .load(MyApplication.imagePah + frontOfIdCardPath)
                    .into(ivHandInFrontOfIdCard);
            otherOfIdCardPath = infoBean.getCardidreverse();
            Glide.with(getApplicationContext())
                    .load(MyApplication.imagePah + otherOfIdCardPath)
                    .into(ivHandInOtherOfIdCard);

            // Earlier shop photos go in front of the add tile, each using its fid as both fid and
            // thumb.
            for (String s : infoBean.getPictures()) {
                AddPhotoBean bean = new AddPhotoBean();
                bean.setFid(s);
                bean.setThumb(s);
                images.add(bean);
            }
        } else {
            layoutRefuse.setVisibility(View.GONE);
        }

        //添加bean
        AddPhotoBean addPhotoBean = new AddPhotoBean();
        addPhotoBean.setThumb("add");
        addPhotoBean.setFid("add");
        images.add(addPhotoBean);
        addPhotoAdapter = new AddPhotoAdapter(R.layout.item_add_photo, images);
        // The grid has three columns, and nested scrolling is off so the grid scrolls with the
        // enclosing page instead of on its own.
        rvAddPhoto.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        rvAddPhoto.setNestedScrollingEnabled(false);
        rvAddPhoto.setHasFixedSize(true);
        rvAddPhoto.setAdapter(addPhotoAdapter);
        addPhotoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The count includes the add tile, so 10 items means nine photos, and then every
                // tap, even on the tile, shows the limit toast. With, say, four photos the count
                // is 5 and only position 4, the tile, opens the picker; taps on photos do nothing.
                if (adapter.getItemCount() == 10) {
                    ToastUtil.showShortToast(getApplicationContext(), "最多能选择九张图片");
                } else {
                    if (position == adapter.getItemCount() - 1) {
                        Intent intent = new Intent(getApplicationContext(), ImageGridActivity.class);
                        startActivityForResult(intent, ADD_OTHER);
                    }
                }
            }
        });
        // Asks for banner data; the reply is handled by mHandler, not returned here.
        partnerdvise();
    }


    /**
     * 初始化控件
     */
    @Override
    protected void initViews() {
        super.initViews();
        // The share icon is only made invisible, not gone, so it keeps its place in the title bar
        // layout.
        ivRight.setVisibility(View.INVISIBLE);
        tvTitle.setText("进口商入驻");
    }

    /**
     * One ButterKnife handler for the submit, back, banner, share and four photo views; the
     * address row has its own overload further down.
     */
    @OnClick({R.id.btn_submit, R.id.iv_back, R.id.iv_business_license, R.id.iv_hand_id_card, R.id.iv_hand_in_front_of_id_card, R.id.iv_banner, R.id.iv_hand_in_other_of_id_card, R.id.iv_right})
    public void onViewClicked(View view) {
        // The keyboard is hidden before any action so it does not stay over the picker, the web
        // page or a validation toast.
        hide();
        switch (view.getId()) {
            case R.id.btn_submit://提交
                sumbit();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_banner://banner
                // Before the advise reply arrives, title is empty and webUrl has not been set, so
                // WebActivity receives those values as they are.
                Intent intent3 = new Intent(getApplicationContext(), WebActivity.class);
                intent3.putExtra("title", title);
                intent3.putExtra("url", webUrl);
                startActivity(intent3);
                break;
            case R.id.iv_business_license:
                // Each photo view starts the same picker with its own request code;
                // onActivityResult uses that code to route the result to the matching slot.
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, BUSINESS_LICENSE);
                break;
            case R.id.iv_hand_id_card:
                Intent intent1 = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent1, HAND_ID_CARD);
                break;
            case R.id.iv_hand_in_front_of_id_card:
                Intent intent2 = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent2, HAND_IN_FRONT_OF_ID_CARD);
                break;
            case R.id.iv_hand_in_other_of_id_card:
                Intent intent4 = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent4, HAND_IN_Other_OF_ID_CARD);
                break;
            case R.id.iv_right:
                // The share request is built from the numeric type and title shown; what the type
                // value selects is decided inside ShareInfo and ShareManager.
                ShareManager manager = new ShareManager(this);
                ShareInfo info = new ShareInfo(4, "进口商加盟入驻");
                manager.share(info);
                break;
        }
    }

    /**
     * 提交商铺信息
     */
    private void sumbit() {
        // Reads every field, validates in a fixed order and, only if all checks pass, sends one
        // shopimportrequest; the reply comes back through mHandler, not as a return value.
        final String corname = etCorname.getText().toString();
        String corphone = etCorphone.getText().toString();
        String companyname = etCompanyname.getText().toString();
        String number = etNumber.getText().toString();
        String address = etAddress.getText().toString();
        String companyphone = etCompanyphone.getText().toString();
        String servicephone = etServicephone.getText().toString();
        String servicemail = etServicemail.getText().toString();

        // The checks are one else-if chain, so each tap reports only the first failing field and
        // nothing is sent until all of them pass.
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
            ToastUtil.showShortToast(getApplicationContext(), "未选择身份证o反面");
        } else if (addPhotoAdapter.getItemCount() <= 1) {
            ToastUtil.showShortToast(getApplicationContext(), "至少选择店铺一张图片");
        } else {
            // Keys and values are sent as given; the eight text values arrive unchanged from the
            // fields, with no trimming.
            HashMap<String, Object> params = new HashMap<>();
            params.put("obj", "user");
            params.put("act", "shopimportrequest");
            params.put("corname", corname);//corname负责人姓名*
            params.put("corphone", corphone);//corphone负责人电话*
            params.put("number", number);//number营业执照注册号*
            params.put("address", address);//address详细地址
            params.put("companyname", companyname);//companyname公司全称
            params.put("companyphone", companyphone);//companyphone公司电话
            params.put("servicephone", servicephone);//servicephone客服电话
            params.put("servicemail", servicemail);
            params.put("province", province);//province所属省
            params.put("city", city);//city所属市
            // Latitude and longitude go as numbers taken from the same LatLng, from InfoBean or
            // the last address event.
            params.put("longitude", mLatLng.longitude);//longitude经度
            params.put("latitude", mLatLng.latitude);//latitude纬度
            params.put("opepic", bussinessLincensePath);//opepic营业执照的文件名*
            params.put("cardidbyhand", handIdCardPath);//cardidbyhand手持身份证照片名
            params.put("cardidpositive", frontOfIdCardPath);
            params.put("cardidreverse", otherOfIdCardPath);

            // Every grid entry except the add tile contributes its fid, so brandfid lists the
            // uploaded shop photos newest first, matching their on-screen order.
            JSONArray jsImage = new JSONArray();
            for (AddPhotoBean addPhotoBean : addPhotoAdapter.getData()) {
                if (!"add".equals(addPhotoBean.getThumb())) {
                    jsImage.put(addPhotoBean.getFid());
                }
            }
            // xput adds the photo array onto the object built from params before the whole message
            // is sent through APIConnection.
            JSONObject jsonObject = new JSONObject(params);
            jsonObject.xput("brandfid", jsImage);
            APIConnection.send(jsonObject);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result code counts; a cancelled picker or any other code leaves the
        // current photos as they are.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                if (requestCode == HAND_ID_CARD) {
                    // Only the first picked item is uploaded; its local path goes to upImage along
                    // with the request code that names the slot.
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    upImage(images.get(0).path, HAND_ID_CARD);
                } else if (requestCode == BUSINESS_LICENSE) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    upImage(images.get(0).path, BUSINESS_LICENSE);
                } else if (requestCode == HAND_IN_FRONT_OF_ID_CARD) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    upImage(images.get(0).path, HAND_IN_FRONT_OF_ID_CARD);
                } else if (requestCode == HAND_IN_Other_OF_ID_CARD) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    upImage(images.get(0).path, HAND_IN_Other_OF_ID_CARD);
                } else if (requestCode == ADD_OTHER) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    String path = images.get(0).path;
                    // Shop photos use the list variant, which inserts into the grid instead of
                    // filling a fixed slot.
                    upArrayImages(path, 0);
                }
            }
        }
    }

    @OnClick(R.id.layout_select_address)
    public void onViewClicked() {
        // Location, storage and phone-state permissions are asked for together before the map
        // picker opens; a denial shows a toast and the picker is not started.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // RxPermissions emits true for this combined request only when all four
                        // permissions are granted.
                        if (aBoolean) {
                            startActivity(new Intent(getApplicationContext(), MapSelectAddressActivity.class));
                        } else {
                            ToastUtil.showShortToast(getApplicationContext(), "选择位置需要权限");
                        }
                    }
                });
    }

    @Subscribe
    public void SearchBackEvent(SelectAddressEvent event) {
        province = event.getPro();
        city = event.getCity();
        // When both names match, for example province "A" and city "A", the label shows "A" once
        // instead of "AA"; different names are joined with no separator.
        if (province.equals(city)) {
            tvAddress.setText(province);
        } else {
            tvAddress.setText(province + city);
        }
        mLatLng = event.getLatLng();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering from EventBus and removing the handler keep a destroyed screen from
        // receiving later events and API replies.
        EventBus.getDefault().unregister(this);
        APIConnection.removeHandler(mHandler);
    }

    /**
     * Compresses one picked file, uploads it, and on a non-empty fid stores it in the slot chosen
     * by status and shows it in that slot's ImageView. Upload failure and compression failure each
     * end in a toast and leave the slot unchanged.
     */
    public void upImage(String filepath, final int status) {
        Luban.with(this)
                .load(filepath)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        HttpUtils http = new HttpUtils();
                        RequestParams req = new RequestParams();
                        // Multipart POST: the compressed file goes as local_file, with the proj
                        // value and target URL read from APIConnection.server_info.
                        req.addBodyParameter("local_file", file);
                        req.addBodyParameter("proj", APIConnection.server_info.optString("proj"));
                        http.send(
                                HttpRequest.HttpMethod.POST,
                                APIConnection.server_info.optString("upload_to"),
                                req,
                                new RequestCallBack<Object>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                                        JSONObject jb;
                                        try {
                                            jb = new JSONObject(responseInfo.result.toString());
                                            String fid = jb.optString("fid");
                                            // A reply whose fid is empty changes nothing; a status
                                            // that matches no case is also ignored.
                                            if (!jb.s("fid").equals("")) {
                                                switch (status) {
                                                    case BUSINESS_LICENSE://营业执照
                                                        bussinessLincensePath = fid;
                                                        Glide.with(getApplicationContext())
                                                                .load(MyApplication.imagePah + fid)
                                                                .into(ivBusinessLicense);
                                                        break;
                                                    case HAND_ID_CARD://手持身份证照片
                                                        handIdCardPath = fid;
                                                        Glide.with(getApplicationContext())
                                                                .load(MyApplication.imagePah + fid)
                                                                .into(ivHandIdCard);
                                                        break;
                                                    case HAND_IN_FRONT_OF_ID_CARD:
                                                        frontOfIdCardPath = fid;
                                                        Glide.with(getApplicationContext())
                                                                .load(MyApplication.imagePah + fid)
                                                                .into(ivHandInFrontOfIdCard);
                                                        break;
                                                    case HAND_IN_Other_OF_ID_CARD:
                                                        otherOfIdCardPath = fid;
                                                        Glide.with(getApplicationContext())
                                                                .load(MyApplication.imagePah + fid)
                                                                .into(ivHandInOtherOfIdCard);
                                                        break;
                                                }
                                            }
                                        } catch (Throwable thrown) {
                                            // Any parse failure is rethrown as is through rethrow,
                                            // so it propagates out of the callback instead of
                                            // being swallowed.
                                            throw rethrow(thrown);
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        Log.i("Test", s);
                                        // The server's failure text is only logged; the user sees
                                        // a generic network toast.
                                        ToastUtil.showShortToast(getApplicationContext(), "网络错误，选择图片失败");
                                    }

                                    // Rethrows the original exception unchanged, even if it is checked
                                    @SuppressWarnings("unchecked")
                                    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                                        throw (T) thrown;
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Compression errors stop the flow before any upload starts.
                        ToastUtil.showShortToast(getApplicationContext(), "图片处理失败，选择图片失败");
                    }
                }).launch();
    }


    /**
     * Same compression and upload as upImage, but the result is prepended to the photo grid. A
     * reply with an empty fid adds nothing.
     */
    public void upArrayImages(String filepath, final int postion) {
        Luban.with(this)
                .load(filepath)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        HttpUtils http = new HttpUtils();
                        RequestParams req = new RequestParams();
                        req.addBodyParameter("local_file", file);
                        req.addBodyParameter("proj", APIConnection.server_info.optString("proj"));
                        http.send(
                                HttpRequest.HttpMethod.POST,
                                APIConnection.server_info.optString("upload_to"),
                                req,
                                new RequestCallBack<Object>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                                        JSONObject jb;
                                        try {
                                            jb = new JSONObject(responseInfo.result.toString());
                                            String fid = jb.optString("fid");
                                            // An empty fid returns quietly, with no toast, so the
                                            // user sees no photo appear.
                                            if (TextUtils.isEmpty(fid)) {
                                                return;
                                            }
                                            // The thumb is the same fid value as fid, so the grid
                                            // shows the uploaded file itself.
                                            String thumb = jb.optString("fid");
                                            AddPhotoBean addPhotoBean = new AddPhotoBean();
                                            addPhotoBean.setFid(fid);
                                            addPhotoBean.setThumb(thumb);
                                            // Inserting at index 0 keeps the add tile last, which
                                            // the item-click check and sumbit's count rely on.
                                            addPhotoAdapter.add(0, addPhotoBean);
                                            addPhotoAdapter.notifyDataSetChanged();
                                        } catch (Throwable thrown) {
                                            throw rethrow(thrown);
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        Log.i("Test", s);
                                        ToastUtil.showShortToast(getApplicationContext(), "网络错误，选择图片失败");
                                    }

                                    // Rethrows the original exception unchanged, even if it is checked
                                    @SuppressWarnings("unchecked")
                                    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                                        throw (T) thrown;
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showShortToast(getApplicationContext(), "图片处理失败，选择图片失败");
                    }
                }).launch();
    }

    /**
     * Requests banner data for this screen; the handler's shopimportadvise branch uses the reply
     * to load ivBanner and set title and webUrl.
     */
    private void partnerdvise() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "shopimportadvise");
        APIConnection.send(new JSONObject(params));
    }

    private void hide() {
        //强制隐藏Android输入法窗口
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // All views in this activity share one window token, so hiding through etAddress's token
        // closes the keyboard whichever field has focus.
        imm.hideSoftInputFromWindow(etAddress.getWindowToken(), 0);
    }
}
