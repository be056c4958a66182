/*
 * Collects a company cooperation request (location, address, company name, contact person, phones,
 * description and up to nine photos) and submits it through APIConnection. A location picked on
 * the map arrives as a SelectAddressEvent over EventBus and fills province, city and coordinates,
 * which submission requires. Each photo is compressed with Luban, uploaded by HTTP POST, and added
 * to the grid as a file id once the upload succeeds. Server replies come back through
 * handleMessages, which shows the result dialog for the submission and parses the province and
 * city list fetched when the screen opens.
 */
package com.jalnelia.template.service;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.activity.MapSelectAddressActivity;
import com.jalnelia.template.adapter.AddPhotoAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.bean.AddPhotoBean;
import com.jalnelia.template.event.SelectAddressEvent;
import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.service.bean.City;
import com.jalnelia.template.service.bean.Province;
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
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrivia.car.R;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Activity for the cooperation form; registers with EventBus in onCreate and unregisters in
 * onDestroy, so address events are delivered only while it is alive.
 */
public class i904Activity extends BaseActivity {

    private TextView text1;
    private EditText edit3;
    private EditText edit4;
    private EditText edit5;
    private EditText edit6;
    private EditText edit7;
    private EditText etDetail;
    /**
     * Province and city currently chosen; both must be non-empty for sendRequest to proceed.
     */
    private String province;
    private String cityName;
    private RecyclerView rvAddPhoto;
    private AddPhotoAdapter addPhotoAdapter;

    /**
     * City names per province, filled by showPickerView in the same order as provinceCities so
     * picker indexes line up.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Coordinates of the chosen location; only SearchBackEvent sets them, and sendRequest refuses
     * to submit while this is null.
     */
    private LatLng mLatLng;
    /**
     * Backing list of the photo grid; starts with one placeholder whose thumb and fid are "add",
     * and uploaded photos are inserted before it.
     */
    private LinkedList<AddPhotoBean> images = new LinkedList<>();
    /**
     * Provinces parsed from the "cityprovince" reply, each with its list of cities.
     */
    List<Province> provinceCities =new ArrayList();


    /**
     * Request code for the image picker; 0x115 is 277, the value matched in onActivityResult.
     */
    private final int ADD_OTHER =	0x115;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before initView means any SelectAddressEvent posted later reaches
        // SearchBackEvent.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        setContentView(R.layout.i904_main_layout);
        text1 = (TextView)findViewById(R.id.text1);

        findViewById(R.id.city_layout).setOnClickListener(this);
        this.edit3 = (EditText) findViewById(R.id.edit3);
        this.edit4 = (EditText) findViewById(R.id.edit4);
        this.edit5 = (EditText) findViewById(R.id.edit5);
        this.edit6 = (EditText) findViewById(R.id.edit6);
        this.edit7 = (EditText) findViewById(R.id.edit7);
        this.etDetail = (EditText) findViewById(R.id.et_company_detail);
        this.rvAddPhoto = (RecyclerView) findViewById(R.id.rv_add_photo);


        // The placeholder entry is the tile the user taps to add a photo; it is never sent to the
        // server because sendRequest skips entries whose thumb is "add".
        AddPhotoBean apb = new AddPhotoBean();
        apb.setThumb("add");
        apb.setFid("add");
        images.add(apb);
        addPhotoAdapter = new AddPhotoAdapter(R.layout.item_add_photo,images);

        rvAddPhoto.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        rvAddPhoto.setNestedScrollingEnabled(false);
        rvAddPhoto.setHasFixedSize(true);
        rvAddPhoto.setAdapter(addPhotoAdapter);

        // A count of 10 means nine photos plus the placeholder, so the limit is reached; otherwise
        // only a tap on the last tile, which is always the placeholder, opens the picker.
        addPhotoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (adapter.getItemCount() == 10){
                    ToastUtil.showShortToast(getApplicationContext(),"最多能选择九张图片");
                }else {
                    if (position == adapter.getItemCount()-1){
                        Intent intent = new Intent(getApplicationContext(), ImageGridActivity.class);
                        startActivityForResult(intent,ADD_OTHER);
                    }
                }
            }
        });

        findViewById(R.id.i102_text9).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        // Requests the province list as soon as the view is ready; the reply is handled in
        // handleMessages.
        getProvinceList();


    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.city_layout:
                // RxPermissions emits true only when all four permissions are granted, and only
                // then is the map address screen opened.
                RxPermissions rxPermissions = new RxPermissions(this);
                rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if (aBoolean){
                                    startActivity(new Intent(getApplicationContext(), MapSelectAddressActivity.class));
                                }else {
                                    ToastUtil.showShortToast(getApplicationContext(),"选择位置需要权限");
                                }
                            }
                        });
                break;
            case R.id.i102_text9:
                sendRequest();
                break;
            case R.id.iv_back:
                finish();
                break;

            // A click on the dialog confirm button closes this screen as well.
            case R.id.diaglog_confirm:
                finish();
                break;
        }
    }
    /**
     * Clears the shared params before filling obj and act, so no field from an earlier request is
     * sent with the list request.
     */
    private void getProvinceList() {
        params.clear();
        params.put("obj", "user");
        params.put("act", "cityprovince");
        APIConnection.send(params);
    }

    /**
     * Checks the fields in form order and stops at the first empty one with a toast naming it;
     * each value is put into params as soon as it passes, so params may hold a partial form when a
     * later check fails.
     */
    private  void sendRequest(){

        if (TextUtils.isEmpty(province) ||
                TextUtils.isEmpty(cityName) ||
                mLatLng ==null){
            Toast.makeText(this, "请选择省份和城市！", Toast.LENGTH_SHORT).show();
            return;
        }
        // params is not cleared here, so the obj and act put later replace the "cityprovince"
        // values left by getProvinceList.
        params.put("province", province);
        params.put("city", cityName);
        params.put("latitude", String.valueOf(mLatLng.latitude));
        params.put("longitude", String.valueOf(mLatLng.longitude));
        if (TextUtils.isEmpty(edit3.getText().toString().trim())){
            Toast.makeText(this, "请填写详细地址!", Toast.LENGTH_SHORT).show();
        }else{
            params.put("address", edit3.getText().toString());
            if (TextUtils.isEmpty(edit4.getText().toString().trim())){
                Toast.makeText(this, "请填写公司名称!", Toast.LENGTH_SHORT).show();
            }else{
                params.put("companyname", edit4.getText().toString());
                if (TextUtils.isEmpty(edit5.getText().toString().trim())){
                    Toast.makeText(this, "请填写负责人姓名!", Toast.LENGTH_SHORT).show();
                }else{
                    params.put("name", edit5.getText().toString());
                    if (TextUtils.isEmpty(edit6.getText().toString().trim())){
                        Toast.makeText(this, "请填写负责人电话!", Toast.LENGTH_SHORT).show();
                    }else{
                        params.put("phone", edit6.getText().toString());
                        if (TextUtils.isEmpty(edit7.getText().toString().trim())){
                            Toast.makeText(this, "请填写固定电话!", Toast.LENGTH_SHORT).show();
                        }else{
                            params.put("telephone", edit7.getText().toString());
                            if (TextUtils.isEmpty(etDetail.getText().toString().trim())){
                                Toast.makeText(this, "请填写公司简介!", Toast.LENGTH_SHORT).show();
                            }else{
                                params.put("comment", etDetail.getText().toString());
                                // A count of 1 means only the placeholder is present, so at least
                                // one real photo is required.
                                if (addPhotoAdapter.getItemCount() <=1){
                                    ToastUtil.showShortToast(getApplicationContext(),"至少选择一张公司图片");
                                }else {

                                    // Collects the fid of every uploaded photo; for example a grid
                                    // of two photos plus the placeholder yields a two-element
                                    // array.
                                    JSONArray jsImage  = new JSONArray();
                                    for (AddPhotoBean apb :addPhotoAdapter.getData()){
                                        if (!"add".equals(apb.getThumb())){
                                            jsImage.put(apb.getFid());
                                        }
                                    }

                                    params.put("obj", "user");
                                    params.put("act", "cooperationrequest");
                                    // Wraps the form params in a JSON object so the photo array
                                    // can be added as a nested value rather than a string.
                                    com.jalnelia.sdk.JSONObject jsonObject =new com.jalnelia.sdk.JSONObject(params);
                                    jsonObject.xput("pictures",jsImage);

                                    APIConnection.send(jsonObject);
                                }

                            }
                        }
                    }
                }
            }
        }
    }
    CommonDialog commonDialog;
    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // Message 102 carries a JSON reply whose obj and act say which request it answers.
        if (msg.what == 102) {
            JSONObject jo = (JSONObject) msg.obj;
            if (jo.optString("obj").equals("user")) {
                if (jo.optString("act").equals("cooperationrequest")) {
                    // A non-empty info means success: the dialog shows it and the screen closes
                    // about one second later through message 1003; otherwise the dialog shows
                    // ustr.
                    if (!TextUtils.isEmpty(jo.optString("info"))) {
                        commonDialog = new CommonDialog(this,jo.optString("info"),true);
                        commonDialog.show();
                        handler.sendEmptyMessageDelayed(1003,1000);
                    }else {
                        commonDialog = new CommonDialog(this,jo.optString("ustr"),false);
                        commonDialog.show();
                    }
                }else if (jo.optString("act").equals("cityprovince")) {

                    // The list is an array of objects; each key maps to an array of province
                    // entries, each holding order, province name and a city name array, and one
                    // Province is built per entry with that key.
                    JSONArray array = jo.optJSONArray("provincecity");
                    for (int i =0;i<array.length();i++){
                        Iterator<String> iterator;
                        JSONObject json = array.optJSONObject(i);
                        iterator = json.keys();
                        while (iterator.hasNext()){
                            String key = iterator.next();
                            JSONArray callBackProvinceResponseArry = json.optJSONArray(key);
                            for (int j =0;j<callBackProvinceResponseArry.length(); j++){
                                Province provincecity = new  Province();
                                provincecity.setKey(key);

                                JSONObject js = callBackProvinceResponseArry.optJSONObject(j);
                                JSONArray city = js.optJSONArray("city");
                                JSONObject county = js.optJSONObject("county");
                                provincecity.setOrder(js.optString("order"));
                                provincecity.setProvince(js.optString("province"));
                                List<City> cities = new ArrayList();

                                for (int k=0;k<city.length();k++){
                                    City c = new  City();
                                    c.setCityName(city.optString(k));
                                    cities.add(c);
                                }
                                provincecity.setCities(cities);
                                provinceCities.add(provincecity);
                                }
                            }
                    }
                    // Marks that the province list has been parsed.
                    isLoad = true;
                }
            }
        }else if (msg.what == 1003){
            // Skips finish when the activity is already closing, for example after the user
            // pressed back during the one-second delay.
            if (!isFinishing()){
                finish();
            }
        }else if (msg.what ==10003){
            text1.setText(province+cityName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // Results 18 and 19 carry province and city extras; only the province is shown in the
            // label and the coordinates are left as they were.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode){
                    case 18:
                        province = data.getStringExtra("province");
                        cityName = data.getStringExtra("city");
                        text1.setText(province);
                        break;
                    case 19:
                        province = data.getStringExtra("province");
                        cityName = data.getStringExtra("city");
                        text1.setText(province);
                        break;
                    default:
                        break;
                }
            }
        // The image picker reports with its own result code rather than RESULT_OK, so it is
        // checked separately.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS){
            if (data != null) {
                switch (requestCode) {
                    case 277:
                        // Only the first selected image is used; its path is handed to
                        // upArrayImages for compression and upload.
                        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                        String path =images.get(0).path;
                        upArrayImages(path,0);
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Compresses the image with Luban, skipping files under 100 KB, then posts the result as
     * local_file together with the project value to the upload_to URL from
     * APIConnection.server_info.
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

                        // Runs after compression finishes; a failed compression goes to onError
                        // instead and nothing is uploaded.
                        HttpUtils http = new HttpUtils();
                        RequestParams req = new RequestParams();
                        req.addBodyParameter("local_file", file);
                        req.addBodyParameter("proj", APIConnection.server_info.optString("proj"));
                        http.send(HttpRequest.HttpMethod.POST, APIConnection.server_info.optString("upload_to"), req,
                                new RequestCallBack<Object>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                                        try {
                                            JSONObject jb = new JSONObject(responseInfo.result.toString());
                                            String fid = jb.optString("fid");
                                            // An empty fid in the upload reply counts as failure,
                                            // so no tile is added and the grid stays unchanged.
                                            if (TextUtils.isEmpty(fid)) {
                                                ToastUtil.showShortToast(getApplicationContext(),"网络错误，选择图片失败");
                                                return;
                                            }
                                            String thumb = jb.optString("fid");
                                            AddPhotoBean addPhotoBean = new AddPhotoBean();
                                            addPhotoBean.setFid(fid);
                                            addPhotoBean.setThumb(thumb);
                                            // Inserting at index 0 keeps the placeholder as the
                                            // last tile, which the grid click handler relies on.
                                            addPhotoAdapter.add(0,addPhotoBean);
                                            addPhotoAdapter.notifyDataSetChanged();
                                        } catch (Throwable ex) {
                                            // Any parse error escapes this callback as the
                                            // original throwable instead of being wrapped.
                                            throw rethrow(ex);
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException e, String s) {
                                        Log.i("Test",s);
                                        ToastUtil.showShortToast(getApplicationContext(),"网络错误，选择图片失败");
                                    }

                                    // passes the caught throwable on unchanged
                                    @SuppressWarnings("unchecked")
                                    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                                        throw (T) thrown;
                                    }
                                });

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showShortToast(getApplicationContext(),"图片处理失败，选择图片失败");
                    }
                }).launch();

    }

    /**
     * 展示解析好的数据
     */
    private void showPickerView() {

        // Rebuilt on every call so repeated opening does not append duplicate city lists.
        options2Items.clear();
        // The outer loop walks provinces in provinceCities order, so index i of options2Items
        // holds the cities of province i.
        for (int i = 0; i < provinceCities.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）
            for (int c = 0; c < provinceCities.get(i).getCities().size(); c++) {//遍历该省份的所有城市
                String CityName = provinceCities.get(i).getCities().get(c).getCityName();
                CityList.add(CityName);//添加城市
            }
            options2Items.add(CityList);
        }

        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            // options1 indexes the province and options2 the city within it; for example 0 and 2
            // pick the third city of the first province, and options3 is not used because the
            // picker has two levels.
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                province = provinceCities.get(options1).getPickerViewText();
                cityName = options2Items.get(options1).get(options2);
                String pickerStr = provinceCities.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(options2);

                // Updates the label through the handler as message 10003 rather than directly.
                handler.sendMessage(handler.obtainMessage(10003, pickerStr));
            }
        })
                .setTitleText("请选择")//标题
                .setDividerColor(Color.BLACK)//设置分割线的颜色
                .setTextColorCenter(R.color.main_blue)//设置选中项的颜色
                .setContentTextSize(20)
                .build();

        // Two-level picker: provinceCities supplies the first column and options2Items the second.
        pvOptions.setPicker(provinceCities, options2Items);//二级选择器
        pvOptions.show();
    }

    /**
     * Receives the address chosen on the map screen; this is the only path that sets mLatLng, so
     * it enables submission.
     */
    @Subscribe
    public void SearchBackEvent(SelectAddressEvent event){
        province=event.getPro();
        cityName=event.getCity();
        // When province and city are the same string the name is shown once instead of twice.
        if (province.equals(cityName)){
            text1.setText(province);
        }else {
            text1.setText(province + cityName);
        }
        mLatLng = event.getLatLng();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    private boolean isLoad =false;

}
