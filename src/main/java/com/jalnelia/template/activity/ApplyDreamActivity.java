/*
 * Lets a user fill in and submit an application form with personal details, a province and city,
 * bank details and two ID-card photos, then sends it as an "obj"/"act" request through
 * APIConnection. Both outgoing requests share the inherited params map, and every reply comes back
 * through mHandler, which branches on the reply's "act". The city-list reply fills provinceCities
 * and unlocks the address picker, and the form reply may reveal other_layout. Photos take a
 * separate path: the image picker's result is compressed and posted over HTTP, and the returned
 * file id is stored for the form. The "code" extra decides which layouts show and whether an
 * earlier application is prefilled.
 */
package com.jalnelia.template.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.service.bean.City;
import com.jalnelia.template.service.bean.Province;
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
import java.util.Iterator;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ApplyDreamActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.iv_banner)
    ImageView ivBanner;
    @BindView(R.id.et_name)
    EditText etCorname;
    @BindView(R.id.et_phone)
    EditText etCorphone;
    @BindView(R.id.et_card_no)
    EditText card_no;
    @BindView(R.id.et_ears)
    EditText jobYers;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.bank_no)
    EditText bankNo;
    @BindView(R.id.bank_name)
    EditText bankName;
    @BindView(R.id.iv_hand_in_front_of_id_card)
    ImageView ivHandInFrontOfIdCard;
    @BindView(R.id.iv_hand_in_other_of_id_card)
    ImageView ivHandInOtherOfIdCard;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.content)
    ScrollView content;
    @BindView(R.id.other_layout)
    RelativeLayout other_layout;
    @BindView(R.id.layout_refuse)
    LinearLayout refuse_layout;
    @BindView(R.id.layout_select_address)
    LinearLayout layoutSelectAddress;
    /**
     * Request codes for the image picker. upImage also receives them as status, to decide which
     * photo slot the uploaded file id fills.
     */
    private final int HAND_IN_FRONT_OF_ID_CARD = 275;
    private final int HAND_IN_Other_OF_ID_CARD = 276;
    /**
     * Server file ids of the two photos, set from the prefill JSON or from an upload's "fid", and
     * sent as cardidpositive and cardidreverse on submit.
     */
    private String cardidpositive;
    private String cardidreverse;
    String code;
    /**
     * Province and city names sent on submit. They are set from the prefill JSON or from the
     * picker selection, and shown together in tvAddress.
     */
    private String province;
    private String city;
    /**
     * Becomes true once the city-list reply has been parsed. Until then the address row only shows
     * a toast instead of opening the picker.
     */
    private boolean isLoad = false;

    List<Province> provinceCities = new ArrayList<>();
    /**
     * City names per province, rebuilt from provinceCities each time the picker opens so that
     * index i in both lists refers to the same province.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "code" extra must be present, because initDatas calls equals on it.
        code = getIntent().getStringExtra("code");
        Log.d("sdk-api","onCreate,"+code);
        // The handler is registered before any request is sent so that the reply to the city-list
        // request below reaches it.
        APIConnection.registerHandler(mHandler);
        setContentView(R.layout.activity_dream_apply);
        // Binding must come before initDatas and initViews, which set text and visibility on the
        // bound views.
        ButterKnife.bind(this);
        ImagePicker.getInstance().setCrop(false);
        initDatas();
        initViews();
        getProvinceList();
    }

    @Override
    protected void initDatas() {
        try {
            super.initDatas();
            // Code "01" shows refuse_layout and prefills from the "info" extra, which must hold a
            // JSON object. "02" shows other_layout, "04" hides it, and any other value leaves the
            // layout as inflated.
            if (code.equals("01")){
                refuse_layout.setVisibility(View.VISIBLE);
                initApplyInfo(new JSONObject(getIntent().getStringExtra("info")));
            }else if (code.equals("02")){
                other_layout.setVisibility(View.VISIBLE);
            }else if (code.equals("04")){
                other_layout.setVisibility(View.GONE);
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }
    /**
     * Copies a previous application's fields into the form. Keeping the two photo ids means a
     * prefilled form can be resubmitted without picking new photos.
     */
    private void initApplyInfo(JSONObject jo){
        etCorname.setText(jo.optString("corname"));
        etCorphone.setText(jo.optString("corphone"));
        card_no.setText(jo.optString("cardid"));
        jobYers.setText(jo.optString("years"));
        province=jo.optString("province");
        city=jo.optString("city");
        tvAddress.setText(jo.optString("province")+"  "+jo.optString("city"));
        bankNo.setText(jo.optString("bankid"));
        bankName.setText(jo.optString("bank"));
        cardidpositive = jo.optString("cardidpositive");
        cardidreverse = jo.optString("cardidreverse");
        // Previews are loaded from MyApplication.imagePah with the file id appended, the same way
        // upImage shows freshly uploaded photos.
        Glide.with(getApplicationContext()).load(MyApplication.imagePah+cardidpositive).into(ivHandInFrontOfIdCard);
        Glide.with(getApplicationContext()).load(MyApplication.imagePah+cardidreverse).into(ivHandInOtherOfIdCard);
    }
    @Override
    protected void initViews() {
        super.initViews();
        ivRight.setVisibility(View.GONE);
        tvTitle.setText("梦想合伙人");
    }

    @OnClick({R.id.iv_back, R.id.btn_ok,R.id.iv_hand_in_front_of_id_card, R.id.iv_hand_in_other_of_id_card, R.id.btn_submit,R.id.layout_select_address})
    public void onViewClicked(View view) {
        // Closes the soft keyboard first, on every click handled here.
        hide();
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.btn_ok:
                finish();
                break;
            case R.id.btn_submit:
                sumbit();
                break;
            case R.id.iv_hand_in_front_of_id_card:
                intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, HAND_IN_FRONT_OF_ID_CARD);
                break;
            case R.id.iv_hand_in_other_of_id_card:
                intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, HAND_IN_Other_OF_ID_CARD);
                break;
            case R.id.layout_select_address:
                // The picker needs the parsed city list, so it only opens after the city-list
                // reply has set isLoad.
                if (isLoad)
                      showPickerView();
                else
                    ToastUtil.showShortToast(this,"正在加载城市列表!");
                break;
        }
    }
    private void sumbit(){
        // params is shared with getProvinceList, so it is cleared before a new request is built.
        // If a check fails below, it simply stays empty.
        params.clear();
        // Submission is refused while a photo is still compressing or uploading, since its file id
        // may not be set yet.
        if (isUpload)
            ToastUtil.showShortToast(getApplicationContext(), "正在上传照片,请稍后...");
        else {
            String corname = etCorname.getText().toString();
            String corphone = etCorphone.getText().toString();
            String companyname = card_no.getText().toString();
            String ears = jobYers.getText().toString();
            String bank= bankNo.getText().toString();
            String bank_name= bankName.getText().toString();
            // Fields are checked in form order and only the first empty one is reported; nothing
            // is sent until every check passes. For example, with the name filled but the phone
            // blank, only the phone toast appears.
            if (TextUtils.isEmpty(corname))
                ToastUtil.showShortToast(getApplicationContext(), "合伙人姓名不能为空");
            else if (TextUtils.isEmpty(corphone))
                ToastUtil.showShortToast(getApplicationContext(), "合伙人电话不能为空");
            else if (TextUtils.isEmpty(companyname))
                ToastUtil.showShortToast(getApplicationContext(), "合伙人身份证号不能为空");
            else if (TextUtils.isEmpty(ears))
                ToastUtil.showShortToast(getApplicationContext(), "合伙人从业年限不能为空");
            else if (TextUtils.isEmpty(bank))
                ToastUtil.showShortToast(getApplicationContext(), "分润银行卡号不能为空");
            else if (TextUtils.isEmpty(bank_name))
                ToastUtil.showShortToast(getApplicationContext(), "分润银行卡开户行不能为空");
            else if ("请选择".equals(tvAddress.getText()))
                ToastUtil.showShortToast(getApplicationContext(), "请选择地址");
            else {
                params.put("obj", "user");
                params.put("act", "dreamerrequest");
                params.put("corname", corname);
                params.put("corphone", corphone);
                // companyname holds the text of card_no and is sent as "cardid".
                params.put("cardid", companyname);
                params.put("years", ears);
                params.put("province", province);
                params.put("city", city);
                params.put("bankid", bank);
                params.put("bank", bank_name);
                params.put("cardidpositive", cardidpositive);
                params.put("cardidreverse", cardidreverse);
                // No reply is awaited here. The server's answer arrives later in mHandler as a
                // what 102 message with obj "user" and act "dreamerrequest".
                APIConnection.send(params);
            }
        }
    }
    /**
     * Created with the no-argument constructor during activity construction, so it runs on the
     * main thread and may update views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 102 carries an API reply as a JSONObject, while 10003 is posted by the picker
            // after a selection.
            if (msg.what == 102) {
                if (msg.obj != null) {
                    JSONObject jo = (JSONObject) msg.obj;
                    Log.e(TAG, jo.toString());
                    String act = jo.toString();
                    if (jo.s("obj").equals("user") && jo.s("act").equals("dreamerrequest")) {
                        // A dreamerrequest reply with an empty "ustr" reveals other_layout.
                        if (TextUtils.isEmpty(jo.optString("ustr")))
                            other_layout.setVisibility(View.VISIBLE);
                    }else if (jo.optString("act").equals("cityprovince")){
                        // Expected shape: "provincecity" is an array of objects, each mapping keys
                        // to arrays of provinces with "province", "order" and a "city" array of
                        // names. For example,
                        // {"A":[{"province":"P","order":"1","city":["C1","C2"]}]} yields one
                        // Province with key "A", name "P" and cities C1 and C2.
                        JSONArray array = jo.optJSONArray("provincecity");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.optJSONObject(i);
                            Iterator<String> iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                JSONArray values = jsonObject.optJSONArray(key);
                                for (int j = 0; j < values.length(); j++) {
                                    Province provincecity = new Province();
                                    provincecity.setKey(key);
                                    JSONObject item = values.optJSONObject(j);
                                    JSONArray citys = item.optJSONArray("city");
                                    provincecity.setOrder(item.optString("order"));
                                    provincecity.setProvince(item.optString("province"));
                                    List<City> cities = new ArrayList<>();
                                    for (int m = 0; m < citys.length(); m++) {
                                        City city = new City();
                                        city.setCityName(citys.optString(m));
                                        cities.add(city);
                                    }
                                    provincecity.setCities(cities);
                                    // Entries are appended in reply order, which is also the order
                                    // the picker lists them in.
                                    provinceCities.add(provincecity);
                                }
                            }
                        }
                        // Set only after the whole list is parsed, so the picker never opens on a
                        // half-filled list.
                        isLoad = true;
                    }
                }
            }else if (msg.what == 10003) {
                // Shows the names just stored by the picker's listener.
                tvAddress.setText(province + "   " + city);
            }
        }
    };
    /**
     * Asks the server for the province and city list; the reply is parsed in mHandler.
     */
    private void getProvinceList(){
        params.clear();
        params.put("obj","user");
        params.put("act","cityprovince");
        APIConnection.send(params);
    }

    private void hide() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses tvAddress's window token, which identifies the activity's window to the input
        // method manager.
        imm.hideSoftInputFromWindow(tvAddress.getWindowToken(), 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picker results that carry items are handled. Other results, such as a cancelled
        // pick, leave the current photo and id unchanged.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            if (requestCode == HAND_IN_FRONT_OF_ID_CARD) {
                // Only the first picked image is used for the slot.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                upImage(images.get(0).path, HAND_IN_FRONT_OF_ID_CARD);
            } else if (requestCode == HAND_IN_Other_OF_ID_CARD) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                upImage(images.get(0).path, HAND_IN_Other_OF_ID_CARD);
            }
        }
    }

    private void showPickerView(){
        options2Items.clear();
        // Builds one city-name list per province, in the same order as provinceCities.
        for (int i=0; i<provinceCities.size();i++){
            ArrayList<String> CityList = new ArrayList<>();
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();
            for (int j=0;j<provinceCities.get(i).getCities().size();j++){
                String CityName = provinceCities.get(i).getCities().get(j).getCityName();
                CityList.add(CityName);
            }
            options2Items.add(CityList);
        }
        OptionsPickerView pvOptions = new OptionsPickerBuilder(ApplyDreamActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 indexes the province and options2 the city within it. For example,
                // options1 1 and options2 0 pick the second province's first city.
                province = provinceCities.get(options1).getPickerViewText();
                city = options2Items.get(options1).get(options2);

                Log.d("sdk-api","showPickerView,"+province+","+city);
                String addr = provinceCities.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(options2);
                // The address text is updated through mHandler rather than directly from the
                // listener.
                mHandler.sendEmptyMessage(10003);
            }
        }).setTitleText("请选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(R.color.main_blue)
                .setContentTextSize(20)
                .build();
        // Passing the parallel lists makes the second wheel show options2Items.get(i) for the
        // province selected in the first.
        pvOptions.setPicker(provinceCities, options2Items);
        pvOptions.show();
    }


    private boolean isUpload = false;
    /**
     * Compresses the image and posts it to the upload URL from APIConnection.server_info. On
     * success it stores the returned "fid" in the slot named by status and shows its preview.
     */
    public void upImage(String filepath, final int status){

        // isUpload is cleared when the server returns a non-empty fid, or when compression or the
        // upload fails.
        isUpload = true;
        // ignoreBy(100) sets the size, in KB, below which Luban leaves the file uncompressed.
        Luban.with(this).load(filepath).ignoreBy(100).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }
            @Override
            public void onSuccess(File file) {
                HttpUtils http = new HttpUtils();
                RequestParams req = new RequestParams();
                // The multipart body carries the compressed file as "local_file" along with the
                // "proj" value from server_info.
                req.addBodyParameter("local_file", file);
                req.addBodyParameter("proj", APIConnection.server_info.optString("proj"));
                http.send(HttpRequest.HttpMethod.POST, APIConnection.server_info.optString("upload_to"), req, new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        try {
                            JSONObject jb = new JSONObject(responseInfo.result.toString());
                            final String fid = jb.optString("fid");

                            // An empty fid leaves both the stored id and the preview unchanged.
                            if (!jb.s("fid").equals("")) {
                                isUpload = false;
                                switch (status) {
                                    case HAND_IN_FRONT_OF_ID_CARD:
                                        cardidpositive = fid;
                                        Glide.with(getApplicationContext()).load(MyApplication.imagePah+fid).into(ivHandInFrontOfIdCard);
                                        break;
                                    case HAND_IN_Other_OF_ID_CARD:
                                        cardidreverse = fid;
                                        Glide.with(getApplicationContext()).load(MyApplication.imagePah+fid).into(ivHandInOtherOfIdCard);
                                        break;
                                }
                            }
                        }catch (Throwable ex) {
                            throw rethrow(ex);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.i("Test", s);
                        // A network failure unblocks submission and keeps the previously stored
                        // photo id.
                        isUpload = false;
                        ToastUtil.showShortToast(getApplicationContext(), "网络错误，选择图片失败");

                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                // A compression failure likewise unblocks submission without touching the stored
                // id or preview.
                isUpload = false;
                ToastUtil.showShortToast(getApplicationContext(), "图片处理失败，选择图片失败");
            }
        }).launch();


    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
