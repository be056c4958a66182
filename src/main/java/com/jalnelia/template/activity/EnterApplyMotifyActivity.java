/*
 * Shows an importer's saved profile, passed in as an Intent extra, and lets the user switch into
 * an edit mode to change fields, the map location and shop photos before sending a
 * shopimportmodify request. Replies arrive asynchronously through mHandler, which is registered
 * with APIConnection in onCreate and removed in onDestroy. A partneradvise request is also sent at
 * start-up, and its title and website are kept. New photos go through the image picker, Luban
 * compression and a multipart upload, and the fid that comes back is added to the photo grid. The
 * map picker reports its choice as an EventBus SelectAddressEvent, and isSave holds the current
 * mode, which gates photo adding, address picking and what the submit button does.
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

public class EnterApplyMotifyActivity extends BaseActivity {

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
    @BindView(R.id.et_number)
    EditText etNumber;
    @BindView(R.id.et_companyname)
    EditText etCompanyname;
    @BindView(R.id.et_address)
    EditText etAddress;
    @BindView(R.id.et_companyphone)
    EditText etCompanyphone;
    @BindView(R.id.et_servicephone)
    EditText etServicephone;
    @BindView(R.id.et_servicemail)
    EditText etServicemail;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.rv_add_photo)
    RecyclerView rvAddPhoto;
    @BindView(R.id.btn_submit)
    Button btnSubmit;


    /**
     * Request code for the image picker; onActivityResult matches it to recognise picker results.
     */
    private final int ADD_OTHER = 0X115;
    private final int SELECT_ADDRESS = 0X116;
    private AddPhotoAdapter addPhotoAdapter;
    /**
     * These four image identifiers for the licence and ID-card photos are copied from infoBean in
     * initDatas and sent back by sumbit. Nothing in this screen reassigns them.
     */
    private String bussinessLincensePath;
    private String handIdCardPath;
    private String frontOfIdCardPath;
    private String otherOfIdCardPath;

    /**
     * Photo list handed to the adapter. Server pictures come first, and a sentinel item whose
     * thumb and fid are both "add" is always kept last as the add tile.
     */
    private LinkedList<AddPhotoBean> images = new LinkedList<>();
    private PartnerCenterBean.InfoBean infoBean;
    private String province;
    private String city;
    /**
     * Location sent as longitude and latitude. It starts from infoBean and is replaced by each
     * SelectAddressEvent.
     */
    private LatLng mLatLng;
    private String title = "";
    private String webUrl;
    private boolean refuse;

    /**
     * False is view mode and true is edit mode. The submit button flips it, and the photo grid and
     * the address picker respond only while it is true.
     */
    private boolean isSave = false;
    @BindView(R.id.layout_select_address)
    LinearLayout layoutSelectAddress;


    /**
     * Routes each reply object APIConnection delivers here by its obj and act fields, logging it
     * first. A reply is treated as successful only when its ustr field is empty.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                JSONObject jo = (JSONObject) msg.obj;
                Log.e(TAG, jo.toString());
                String json = jo.toString();

                // A successful modify shows a toast and posts PartnerModifyEvent on the default
                // EventBus for subscribers elsewhere.
                if (jo.s("obj").equals("user") && jo.s("act").equals("shopimportmodify") && TextUtils.isEmpty(jo.optString("ustr"))) {
                    ToastUtil.showShortToast(getApplicationContext(), "修改成功");
                    EventBus.getDefault().post(new PartnerModifyEvent());
                } else if (jo.s("obj").equals("user") && jo.s("act").equals("partneradvise") && TextUtils.isEmpty(jo.optString("ustr"))) {
                    PartnerAdviseBean bean = baseGson.fromJson(json, PartnerAdviseBean.class);
                    // An empty title keeps the value already held, while webUrl is overwritten
                    // even when the reply has none.
                    if(!TextUtils.isEmpty(bean.getTitle())){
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
        // Registered before initDatas sends partneradvise, so the handler is in place before that
        // reply can come back.
        APIConnection.registerHandler(mHandler);
        setContentView(R.layout.activity_enter_apply_modify);
        // Views must be bound before initDatas writes into them.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // Cropping is turned off on the shared ImagePicker instance before any pick starts.
        ImagePicker.getInstance().setCrop(false);
        initDatas();
        initViews();

    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // Expects a Parcelable under "info". The lines below dereference it directly.
        infoBean = getIntent().getParcelableExtra("info");
        etCorname.setText(infoBean.getCorname());
        etCorphone.setText(infoBean.getCorphone());
        etCompanyname.setText(infoBean.getCompanyname());
        etNumber.setText(infoBean.getNumber());
        // Province and city are joined with no separator here, whereas SearchBackEvent shows a
        // single name when the two are equal.
        tvAddress.setText(infoBean.getProvince() + infoBean.getCity());
        province = infoBean.getProvince();
        city = infoBean.getCity();
        mLatLng = new LatLng(infoBean.getLatitude(), infoBean.getLongitude());
        etAddress.setText(infoBean.getAddress());
        ivRight.setVisibility(View.INVISIBLE);
        etCompanyphone.setText(infoBean.getCompanyphone());
        etServicephone.setText(infoBean.getServicephone());
        etServicemail.setText(infoBean.getServicemail());
        bussinessLincensePath = infoBean.getOpepic();
        handIdCardPath = infoBean.getCardidbyhand();
        frontOfIdCardPath = infoBean.getCardidpositive();
        otherOfIdCardPath = infoBean.getCardidreverse();
        // Each existing picture string serves as both the fid and the thumb.
        for (String s : infoBean.getPictures()) {
            AddPhotoBean bean = new AddPhotoBean();
            bean.setFid(s);
            bean.setThumb(s);

            images.add(bean);
        }


        // Appended after all pictures so the add tile is the last item.
        AddPhotoBean addPhotoBean = new AddPhotoBean();
        addPhotoBean.setThumb("add");
        addPhotoBean.setFid("add");
        images.add(addPhotoBean);
        addPhotoAdapter = new AddPhotoAdapter(R.layout.item_add_photo, images);
        addPhotoAdapter.setSave(false);
        // Lays the photos out in a three-column grid.
        rvAddPhoto.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        rvAddPhoto.setAdapter(addPhotoAdapter);
        rvAddPhoto.setNestedScrollingEnabled(false);
        rvAddPhoto.setHasFixedSize(true);
        addPhotoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps do nothing in view mode. Counting the add tile, 10 items means nine photos,
                // which is the limit. Otherwise only a tap on the last position, the add tile,
                // opens the picker. Example: with 4 photos there are 5 items, so position 4 opens
                // ImageGridActivity and positions 0 to 3 do nothing here.
                if(isSave) {
                    if (adapter.getItemCount() == 10) {
                        ToastUtil.showShortToast(getApplicationContext(), "最多能选择九张图片");
                    } else {
                        if (position == adapter.getItemCount() - 1) {
                            Intent intent1 = new Intent(getApplicationContext(), ImageGridActivity.class);
                            startActivityForResult(intent1, ADD_OTHER);
                        }
                    }
                }
            }
        });

        // The reply to this request is handled in mHandler.
        partnerdvise();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // initViews runs after initDatas, so GONE replaces the INVISIBLE set there.
        ivRight.setVisibility(View.GONE);
        tvTitle.setText("进口商信息");
    }

    @OnClick({R.id.iv_back, R.id.btn_submit,R.id.tv_address})
    public void onViewClicked(View view) {

        // The keyboard is hidden on every tap. tv_address has no case in the switch, so tapping it
        // only hides the keyboard.
        hide();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_submit:
                // In edit mode, a tap switches back to view mode, disables the fields, refreshes
                // the grid with setSave(false) and then calls sumbit. Otherwise it enters edit
                // mode. The switch to view mode happens before sumbit runs its checks, and sumbit
                // changes no mode itself.
                if(isSave){
                    isSave = false;
                    tvTitle.setText("进口商信息");
                    setViewEnable(false);
                    addPhotoAdapter.setSave(isSave);
                    addPhotoAdapter.notifyDataSetChanged();
                    sumbit();
                    btnSubmit.setText("编辑");
                }else{
                    isSave = true;
                    addPhotoAdapter.setSave(isSave);
                    addPhotoAdapter.notifyDataSetChanged();
                    btnSubmit.setText("保存");
                    setViewEnable(true);
                    tvTitle.setText("信息修改");
                }
                break;
        }
    }

    /**
     * Toggles the text fields and the address label. The photo grid follows the mode separately
     * through setSave.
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
     * The checks run in order, and the first empty value shows its toast and stops; nothing is
     * sent unless every check passes. The tvAddress check compares the label with the placeholder
     * text, and getItemCount() <= 1 means only the add tile is left. When all checks pass, the
     * fields, the location and the image ids go out in one shopimportmodify request, and the reply
     * arrives in mHandler.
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
            ToastUtil.showShortToast(getApplicationContext(), "未选择身份证反面");
        } else if (addPhotoAdapter.getItemCount() <= 1) {
            ToastUtil.showShortToast(getApplicationContext(), "至少选择店铺一张图片");
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("obj", "user");
            params.put("act", "shopimportmodify");
            params.put("corname", corname);
            params.put("corphone", corphone);
            params.put("number", number);
            params.put("address", address);
            params.put("companyname", companyname);
            params.put("companyphone", companyphone);
            params.put("servicephone", servicephone);
            params.put("servicemail", servicemail);
            params.put("province", province);
            params.put("city", city);
            params.put("longitude", mLatLng.longitude);
            params.put("latitude", mLatLng.latitude);
            params.put("opepic", bussinessLincensePath);
            params.put("cardidbyhand", handIdCardPath);
            params.put("cardidpositive", frontOfIdCardPath);
            params.put("cardidreverse", otherOfIdCardPath);
            // Every fid except the add tile's goes into brandfid in grid order, so newly uploaded
            // photos, which are inserted at index 0, come first.
            JSONArray jsImage = new JSONArray();
            for (AddPhotoBean addPhotoBean : addPhotoAdapter.getData()) {
                if (!"add".equals(addPhotoBean.getThumb())) {
                    jsImage.put(addPhotoBean.getFid());
                }
            }
            // The map becomes the request object, and brandfid is then added to it as an array.
            JSONObject jsonObject = new JSONObject(params);
            jsonObject.xput("brandfid", jsImage);
            APIConnection.send(jsonObject);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results for ADD_OTHER are handled, and only the first chosen image is used.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS)
            if (requestCode == ADD_OTHER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                String path = images.get(0).path;
                // Luban leaves files smaller than the ignoreBy threshold uncompressed. Only a
                // successful compression triggers an upload, and a compression error shows a toast.
                Luban.with(this).load(path)
                        .ignoreBy(100)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {
                                // The compressed file's path is uploaded, and the upload adds the
                                // new photo to the grid.
                                upArrayImages(file.getAbsolutePath(), 0);
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.showShortToast(getApplicationContext(), "图片处理失败，选择图片失败");
                            }
                        }).launch();
            }

    }

    @OnClick(R.id.layout_select_address)
    public void onViewClicked() {
        hide();
        // Address picking needs edit mode and four runtime permissions; RxPermissions emits true
        // only when all of them are granted. The chosen place comes back as a SelectAddressEvent,
        // not as an activity result.
        if(isSave){
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions
                    .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                startActivity(new Intent(getApplicationContext(), MapSelectAddressActivity.class));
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
        if (province.equals(city)) {
            tvAddress.setText(province);
        } else {
            tvAddress.setText(province + city);
        }
        mLatLng = event.getLatLng();
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        APIConnection.removeHandler(mHandler);
    }

    /**
     * Uploads one file as multipart "local_file" to the server's upload_to endpoint. On success
     * the returned fid is added as a new first photo; a failure or an empty fid only shows a toast.
     */
    public void upArrayImages(String filepath, final int postion) {
        // proj and upload_to come from APIConnection.server_info. The upload goes through
        // HttpUtils rather than APIConnection, so its result arrives in this callback and not in
        // mHandler.
        HttpUtils http = new HttpUtils();
        RequestParams req = new RequestParams();
        File file = new File(filepath);
        req.addBodyParameter("local_file", file);
        req.addBodyParameter("proj", APIConnection.server_info.optString("proj"));
        http.send(HttpRequest.HttpMethod.POST,
                APIConnection.server_info.optString("upload_to"),
                req,
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        try {
                            // A response that cannot be parsed as JSON ends in a RuntimeException
                            // thrown from the callback.
                            JSONObject jb = new JSONObject(responseInfo.result.toString());
                            String fid = jb.optString("fid");
                            if (TextUtils.isEmpty(fid)) {
                                ToastUtil.showShortToast(getApplicationContext(), "网络错误，选择图片失败");
                                return;
                            }
                            String thumb = jb.optString("thumb");
                            AddPhotoBean addPhotoBean = new AddPhotoBean();
                            addPhotoBean.setFid(fid);
                            addPhotoBean.setThumb(thumb);
                            addPhotoBean.setThumb(fid);
                            // Inserting at index 0 keeps the add tile last, which the click
                            // listener relies on.
                            addPhotoAdapter.add(0, addPhotoBean);
                            addPhotoAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.i("Test", s);
                        ToastUtil.showShortToast(getApplicationContext(), "网络错误，选择图片失败");

                    }
                });
    }

    /**
     * Requests partneradvise data; mHandler stores the title and website from the reply.
     */
    private void partnerdvise() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "partneradvise");
        APIConnection.send(new JSONObject(params));
    }
    /**
     * Hides the soft keyboard for the window; etAddress only supplies the window token.
     */
    private void hide(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow (etAddress.getWindowToken(),0);
    }



}
