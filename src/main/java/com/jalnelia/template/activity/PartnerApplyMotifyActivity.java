/*
 * Shows a partner's stored profile and lets the user switch it into an edit mode, change the
 * fields, the map address and the shop photos, and save the result to the server. The profile
 * arrives as the "info" Intent extra and fills the fields and the photo list. The submit button
 * toggles between view and edit mode, and leaving edit mode validates the fields and sends a
 * "partnermodify" request through APIConnection. Server replies come back through mHandler,
 * address picks arrive as SelectAddressEvent posts, and new photos go image picker, then Luban
 * compression, then HTTP upload, then the adapter.
 */
package com.jalnelia.template.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.adapter.AddPhotoAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.bean.AddPhotoBean;
import com.jalnelia.template.bean.PartnerAdviseBean;
import com.jalnelia.template.bean.PartnerCenterBean;
import com.jalnelia.template.event.PartnerModifyEvent;
import com.jalnelia.template.event.SelectAddressEvent;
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

public class PartnerApplyMotifyActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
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
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;
    @BindView(R.id.layout_select_address)
    LinearLayout layoutSelectAddress;
    @BindView(R.id.rv_add_photo)
    RecyclerView rvAddPhoto;

    /**
     * Request code passed to ImageGridActivity, and checked in onActivityResult to recognise a
     * shop-photo pick.
     */
    private final int ADD_OTHER = 277;

    private final int SELECT_ADDRESS = 278;


    /**
     * Coordinates sent as longitude and latitude on save; seeded from the profile and replaced by
     * each SelectAddressEvent.
     */
    private LatLng mLatLng;

    private AddPhotoAdapter addPhotoAdapter;

    /**
     * Backing list of the photo grid: uploaded or existing pictures first, then one sentinel bean
     * whose thumb and fid are "add", kept as the last item.
     */
    private LinkedList<AddPhotoBean> images = new LinkedList<>();

    /**
     * Province and city are sent separately on save, while tvAddress shows them joined.
     */
    private String province;

    private String city;

    private boolean refuse;

    /**
     * Profile passed in by the caller; read only in initDatas to fill the form.
     */
    private PartnerCenterBean.InfoBean infoBean;

    /**
     * 营业执照
     */
    private String bussinessLincensePath;

    /**
     * 手持身份证
     */
    private String handIdCardPath;

    /**
     * 身份证正面
     */
    private String frontOfIdCardPath;

    /**
     * 身份证背面
     */
    private String otherOfIdCardPath;

    /**
     * Filled from the "partneradvise" reply in mHandler.
     */
    private String webUrl;

    /**
     * Keeps its empty default unless the "partneradvise" reply carries a non-empty title.
     */
    private String title = "";

    /**
     * True while the form is in edit mode; gates photo picking and address selection, and decides
     * what the submit button does next.
     */
    private boolean isSave = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request is sent so that replies reach mHandler; onDestroy removes
        // it again.
        APIConnection.registerHandler(mHandler);
        setContentView(R.layout.activity_partner_apply_modify);
        ButterKnife.bind(this);
        // Needed for SearchBackEvent to receive SelectAddressEvent posts; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        // ImagePicker is a shared singleton, so turning cropping off here also applies to later
        // picks made elsewhere.
        ImagePicker.getInstance().setCrop(false);
        // initDatas runs before initViews, so initViews' GONE on ivRight replaces the INVISIBLE
        // set while loading data.
        initDatas();
        initViews();
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // The Intent must carry a non-null "info" Parcelable, because every line below
        // dereferences it.
        infoBean = getIntent().getParcelableExtra("info");
        etCorname.setText(infoBean.getCorname());
        etCorphone.setText(infoBean.getCorphone());
        etCompanyname.setText(infoBean.getCompanyname());
        etNumber.setText(infoBean.getNumber());
        // Unlike SearchBackEvent, this joins province and city without checking whether they are
        // equal.
        tvAddress.setText(infoBean.getProvince()+infoBean.getCity());
        province = infoBean.getProvince();
        city = infoBean.getCity();
        // LatLng takes latitude first, then longitude.
        mLatLng = new LatLng(infoBean.getLatitude(),infoBean.getLongitude());
        etAddress.setText(infoBean.getAddress());
        ivRight.setVisibility(View.INVISIBLE);
        etCompanyphone.setText(infoBean.getCompanyphone());
        etServicephone.setText(infoBean.getServicephone());
        etServicemail.setText(infoBean.getServicemail());
        bussinessLincensePath = infoBean.getOpepic();
        handIdCardPath = infoBean.getCardidbyhand();
        frontOfIdCardPath = infoBean.getCardidpositive();
        otherOfIdCardPath = infoBean.getCardidreverse();

        // Existing pictures use the same string as both fid and thumb, so submit sends them back
        // unchanged as fids.
        for (String picture : infoBean.getPictures()) {
            AddPhotoBean bean  =  new AddPhotoBean();
            bean.setFid(picture);
            bean.setThumb(picture);
            images.add(bean);
        }

        // The sentinel is appended last; submit skips it by its "add" thumb, and the click
        // listener treats the last position as the add button.
        AddPhotoBean addPhotoBean = new AddPhotoBean();
        addPhotoBean.setThumb("add");
        addPhotoBean.setFid("add");
        images.add(addPhotoBean);
        addPhotoAdapter = new AddPhotoAdapter(R.layout.item_add_photo, images);
            // The grid starts in view mode; onViewClicked switches this flag each time the mode
            // changes.
            addPhotoAdapter.setSave(false);
        rvAddPhoto.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        rvAddPhoto.setAdapter(addPhotoAdapter);
        rvAddPhoto.setNestedScrollingEnabled(false);
        rvAddPhoto.setHasFixedSize(true);
        addPhotoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A click does nothing outside edit mode. With 10 items (nine photos plus the
                // sentinel) it only shows the limit toast. Otherwise only a click on the last
                // position, the sentinel, opens the picker, for example position 3 of 4 items.
                if (isSave){
                    if (adapter.getItemCount() == 10) {
                        ToastUtil.showShortToast(getApplicationContext(), "最多能选择九张图片");
                    } else {
                        if (position == adapter.getItemCount() - 1) {
                            Intent intent = new Intent(getApplicationContext(), ImageGridActivity.class);
                            startActivityForResult(intent, ADD_OTHER);
                        }
                    }
                }
            }
        });
        // Requested once at load; the reply is handled by the "partneradvise" branch of mHandler.
        partnerdvise();
    }

    @Override
    protected void initViews() {
        super.initViews();
        ivRight.setVisibility(View.GONE);
        tvTitle.setText("合伙人信息");
    }

    /**
     * Only btn_submit and iv_back have cases here, so the address row is handled by the
     * no-argument onViewClicked below.
     */
    @OnClick({R.id.btn_submit, R.id.iv_back,R.id.layout_select_address})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // Leaving edit mode locks the fields and the grid and then calls sumbit; entering
                // edit mode unlocks them and relabels the button.
                if (isSave) {
                    isSave = false;
                    tvTitle.setText("合伙人信息");
                    setViewEnable(false);
                    addPhotoAdapter.setSave(isSave);
                    // The adapter reads the save flag when it binds rows, so every item is rebound
                    // to pick up the new mode.
                    addPhotoAdapter.notifyDataSetChanged();
                    sumbit();
                    btnSubmit.setText("编辑");
                }else {
                   isSave = true;
                    addPhotoAdapter.setSave(isSave);
                    addPhotoAdapter.notifyDataSetChanged();
                    btnSubmit.setText("保存");
                    setViewEnable(true);
                    tvTitle.setText("信息修改");
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Toggles every editable field plus the address label together, so view and edit mode always
     * cover the same set of views.
     */
    private void setViewEnable(boolean b){
        etCorname.setEnabled(b);
        etCorphone.setEnabled(b);
        etCompanyname.setEnabled(b);
        etNumber.setEnabled(b);
        etAddress.setEnabled(b);
        etCompanyphone.setEnabled(b);
        etServicephone.setEnabled(b);
        etServicemail.setEnabled(b);
        tvAddress.setEnabled(b);
    }

    /**
     * Checks each required value in a fixed order and shows a toast for the first one missing.
     * Only when all checks pass does it build one request with obj "user" and act "partnermodify",
     * send it, and wait for mHandler to report the result.
     */
    private void sumbit(){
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
            ToastUtil.showShortToast(getApplicationContext(), "未选择身份证反面");
        }else if (addPhotoAdapter.getItemCount() <= 1){
            ToastUtil.showShortToast(getApplicationContext(), "至少选择店铺一张图片");
        }else{
            HashMap<String,Object> params = new HashMap<>();
            params.put("obj","user");
            params.put("act","partnermodify");
            params.put("corname",corname);
            params.put("corphone",corphone);
            params.put("number",number);
            params.put("address",address);
            params.put("companyname",companyname);
            params.put("companyphone",companyphone);
            params.put("servicephone",servicephone);
            params.put("servicemail",servicemail);
            params.put("province",province);
            params.put("city",city);
            params.put("longitude",mLatLng.longitude);
            params.put("latitude",mLatLng.latitude);
            params.put("opepic",bussinessLincensePath);
            params.put("cardidbyhand",handIdCardPath);
            params.put("cardidpositive",frontOfIdCardPath);
            params.put("cardidreverse",otherOfIdCardPath);
            // Collects the fid of every real photo in grid order, leaving out the sentinel.
            JSONArray jsImage = new JSONArray();
            for (AddPhotoBean addPhotoBean : addPhotoAdapter.getData()) {
                if (!"add".equals(addPhotoBean.getThumb())){
                    jsImage.put(addPhotoBean.getFid());
                }
            }
           // The photo array is added through xput after the map is wrapped, rather than going
           // into the HashMap with the other values.
           JSONObject jsonObject = new JSONObject(params);
            jsonObject.xput("brandfid",jsImage);
            APIConnection.send(jsonObject);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch is on the result code first, then on the request code, so only item results
        // from the ADD_OTHER pick are handled.
        switch (resultCode) {
            case ImagePicker.RESULT_CODE_ITEMS:
                if (requestCode == ADD_OTHER) {
                    // Only the first selected image is compressed and uploaded, even if the picker
                    // returned several.
                    ArrayList<ImageItem> objImage = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    Luban.with(this)
                            .load(objImage.get(0).path)
                            .ignoreBy(100)
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(File file) {
                                    // Upload runs only after compression succeeds; a compression
                                    // error shows a toast and adds nothing.
                                    upArrayImages(file.getAbsolutePath(), 0);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ToastUtil.showShortToast(getApplicationContext(), "图片压缩失败，选择图片失败");
                                }
                            }).launch();
                }
                break;
        }
    }

    @OnClick({R.id.layout_select_address})
    public void onViewClicked() {
        // Address selection works only in edit mode, and opens the map screen only after all four
        // permissions are granted.
        if (isSave) {
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // RxPermissions emits true here only when every requested permission
                            // is granted.
                            if (aBoolean) {
                                startActivity(new Intent(getApplicationContext(),
                                        MapSelectAddressActivity.class));
                            } else {
                                ToastUtil.showShortToast(getApplicationContext(), "选择位置需要权限");
                            }
                        }
                    });
        }
    }

    @Subscribe
    public void SearchBackEvent(SelectAddressEvent event) {
        province = event.getPro();
        city = event.getCity();
        // When province and city are the same name, it is shown once; for example province "A"
        // with city "A" displays "A", while "A" and "B" display "AB".
        if (province.equals(city)){
            tvAddress.setText(province);
        }else{
            tvAddress.setText(province + city);
        }
        mLatLng = event.getLatLng();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        APIConnection.removeHandler(mHandler);
    }

    /**
     * Receives every APIConnection reply while registered and tells them apart by obj and act.
     * Only replies whose "ustr" is empty are acted on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != msg.obj) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();
                if (jo.s("obj").equals("user") && jo.s("act").equals("partnermodify") && (TextUtils.isEmpty(jo.optString("ustr")))) {
                    ToastUtil.showShortToast(getApplicationContext(), "修改成功");
                    // Lets other screens that subscribe to PartnerModifyEvent reload the partner
                    // data after a successful save.
                    EventBus.getDefault().post(new PartnerModifyEvent());
                }else if (jo.s("obj").equals("user") && jo.s("act").equals("partneradvise") && (TextUtils.isEmpty(jo.optString("ustr")))){
                    // The whole reply is parsed with baseGson from BaseActivity into
                    // PartnerAdviseBean.
                    PartnerAdviseBean bean = baseGson.fromJson(json, PartnerAdviseBean.class);
                    if (!TextUtils.isEmpty(bean.getTitle())){
                        title = bean.getTitle();
                    }
                    webUrl = bean.getWebsite();
                }
            }
        }
    };

    /**
     * Posts the file as multipart "local_file" to the server's "upload_to" address, with its
     * "proj" value, both read from APIConnection.server_info. On success the returned fid becomes
     * a new grid item.
     */
    public void upArrayImages(String filepath, final int postion) {
        HttpUtils http = new HttpUtils();
        RequestParams req = new RequestParams();
        File file = new File(filepath);
        req.addBodyParameter("local_file", file);
        req.addBodyParameter("proj", APIConnection.server_info.optString("proj"));
        http.send(HttpRequest.HttpMethod.POST, APIConnection.server_info.optString("upload_to"), req,
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        try {
                            JSONObject jb = new JSONObject(responseInfo.result.toString());
                            String fid = jb.optString("fid");
                            // A reply without a fid is dropped without a toast, so the picked
                            // photo is not added.
                            if (TextUtils.isEmpty(fid)) {
                                return;
                            }
                            String thumb = jb.optString("thumb");
                            AddPhotoBean addPhotoBean = new AddPhotoBean();
                            addPhotoBean.setFid(fid);
                            addPhotoBean.setThumb(thumb);
                            addPhotoBean.setThumb(fid);
                            // Inserting at index 0 keeps the "add" sentinel as the last item,
                            // which the click listener and submit rely on.
                            addPhotoAdapter.add(0, addPhotoBean);
                            addPhotoAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            // A reply that cannot be parsed as JSON is rethrown unchecked from the
                            // callback instead of being reported with a toast.
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        Log.i("Test", msg);
                        ToastUtil.showShortToast(getApplicationContext(),"网络错误，选择图片失败");
                    }
                });
    }

    /**
     * Sends the "partneradvise" query; mHandler stores the returned title and website.
     */
    private void partnerdvise(){
        HashMap<String,Object> params = new HashMap<>();
        params.put("obj","user");
        params.put("act","partneradvise");
        APIConnection.send(new JSONObject(params));
    }
}
