/*
 * Collects a car listing (market version, model, colour, highlight configuration, price, a freeze
 * flag, source type, delivery term, region, paperwork status, remark and up to five photos) and
 * submits it as one API request. Model and region come back from SelectCarActivity and
 * SelectCityActivity through onActivityResult with request codes 17 and 18, while market version
 * and paperwork are picked from inline lists revealed on tap. Each photo goes from camera or
 * gallery through the system crop into small.jpg, is renamed to a timestamped file, added to the
 * grid and uploaded at once, and its returned file id is stored in fids at the slot curIndex
 * gives. sendRequest checks the fields in order and stops at the first missing one. handleMessages
 * takes the reply as message 102, shows a dialog and schedules message 1003, which opens
 * CarManagerActivity.
 */
package com.jalnelia.template.index;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.car.CarManagerActivity;
import com.jalnelia.template.index.adapter.SelectListAdapter;
import com.jalnelia.template.view.MyGridView;
import com.jalnelia.template.view.MyListView;
import com.jalnelia.template.view.NormalDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalrivia.car.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布车源
 */

public class PublishCarActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    TextView countryText,carText,areaText,shouxuText;
    EditText colorEdit,configEdit,priceEdit,remarkEdit;
    MyListView listView1,listView2;
    MyGridView myGridView;
    NormalDialog normalDialog;
    RadioGroup radioGroup1,radioGroup2;
    Switch freezeSwitch;
    /**
     * Form values set by the pickers; each stays null until chosen, and sendRequest treats null as
     * missing through TextUtils.isEmpty.
     */
    private String countryName,brand,subType,carConfig,cityName,shouxu;
    SelectListAdapter adapter1,adapter2;
    GridAdapter gridAdapter;

    /**
     * The camera writes its full-size shot here, and cropRawImageUri then crops from this same
     * URI.
     */
    private Uri rawImageUri = Uri.parse("file:///"
            + Environment.getExternalStorageDirectory().getPath()
            + "/raw.jpg");// 原始图片的保存路径
    /**
     * Every crop writes to this one path, and onActivityResult renames the file right after, so
     * each picture ends up in its own file.
     */
    private String smallImageFileName = Environment.getExternalStorageDirectory()
            .getPath() + "/small.jpg";// 用来显示的小图片的地址
    private Uri smallImageURI = Uri.parse("file:///" + smallImageFileName);//用来切割的小图片的地址
    /**
     * Sent as sourceinfo and deadline; these defaults go out unchanged when the radio groups are
     * never touched, and onCheckedChanged overwrites them.
     */
    private String resoureText="资源";
    private String lineText = "到货";

    /**
     * Mirrors the freeze switch; sendRequest turns it into 是 or 否.
     */
    boolean checked = false;

    /**
     * Request codes matched in onActivityResult; the model and region pickers use the literal
     * codes 17 and 18 instead.
     */
    private static final int PHOTO_REQUEST_GALLERY_CIRCLE = 3;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT_CIRCLE = 5;    // 裁剪结果
    private static final int PHOTO_REQUEST_CAREMA = 0;         // 从相机中选择

    /**
     * Indexed by the clicked list position, so each array's order must match the rows its
     * SelectListAdapter shows.
     */
    String[] countryOptions = {"中东版","美规","加规","欧规","墨西哥版"};
    String[] shouxuOptions = {"齐全","7天内","15天内","30天内","暂不确定"};

    /**
     * Grid model: file URIs of cropped pictures in crop order, followed by the "add" sentinel
     * while fewer than five pictures exist; starts as just the sentinel.
     */
    private List<String> images = new ArrayList<>();
    /**
     * Slot in fids where the next uploaded file id is stored; starts at -1 and is advanced only
     * when a cropped picture is added.
     */
    int curIndex = -1;
    /**
     * Side length in pixels of each square grid cell, set once in initView.
     */
    int itemWidth;
    /**
     * Upload ids by slot; sendRequest refuses to submit while its length is zero and sends it as a
     * JSON array string.
     */
    JSONArray fids = new JSONArray();
    /**
     * One inflated cell per grid position, built on first request and reused afterwards; getView
     * ignores convertView and relies on this cache.
     */
    private Map<Integer ,View> viewMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView(){
        initView("发布车源", R.layout.publish_car_layout);
        countryText = (TextView) findViewById(R.id.text1);
        countryText.setOnClickListener(this);
        carText = (TextView) findViewById(R.id.text2);
        carText.setOnClickListener(this);
        colorEdit = (EditText) findViewById(R.id.edit3);
        configEdit = (EditText) findViewById(R.id.edit4);
        priceEdit = (EditText) findViewById(R.id.edit5);
        freezeSwitch = (Switch) findViewById(R.id.switch1);
        radioGroup1 = (RadioGroup)findViewById(R.id.radiogroup1);
        radioGroup2 = (RadioGroup)findViewById(R.id.radiogroup2);
        areaText = (TextView) findViewById(R.id.text7);
        areaText.setOnClickListener(this);
        shouxuText = (TextView) findViewById(R.id.text8);
        shouxuText.setOnClickListener(this);
        remarkEdit = (EditText) findViewById(R.id.edit9);
        // The submit control, which runs sendRequest.
        findViewById(R.id.i102_text9).setOnClickListener(this);

        //单选
        radioGroup1.setOnCheckedChangeListener(this);
        radioGroup2.setOnCheckedChangeListener(this);
        //开关监听
        freezeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked = isChecked;
            }
        });
        listView1 = (MyListView) findViewById(R.id.listview1);
        adapter1 = new SelectListAdapter(this,countryOptions);
        listView1.setAdapter(adapter1);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hides the list once a value is chosen; tapping text1 shows it again.
                listView1.setVisibility(View.GONE);
                countryName = countryOptions[position];
                countryText.setText(countryName);
            }
        });
        listView2 = (MyListView) findViewById(R.id.listview3);
        adapter2 = new SelectListAdapter(this,shouxuOptions);
        listView2.setAdapter(adapter2);
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listView2.setVisibility(View.GONE);
                shouxu = shouxuOptions[position];
                shouxuText.setText(shouxu);
            }
        });
        myGridView = (MyGridView) findViewById(R.id.gridview);
        // Seeds the sentinel so the grid opens with a single add tile.
        images.add("add");
        // Five equal cells after reserving 60 px: on a 1080-px-wide screen, (1080 − 60) / 5 = 204
        // px per side.
        itemWidth = (context.getResources().getDisplayMetrics().widthPixels - 60) / 5;
        gridAdapter = new GridAdapter();
        myGridView.setAdapter(gridAdapter);
    }

    @Override
    public void onClick(View v) {
        // Lets the base class handle its own clicks before the cases below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.text1://国别
                listView1.setVisibility(View.VISIBLE);
                break;
            case R.id.text2://选择车型
                Intent intent = new Intent(this,SelectCarActivity.class);
                intent.putExtra("action",3);
                // The result returns under code 17 and fills brand, subType and carConfig.
                startActivityForResult(intent,17);
                break;
            case R.id.text7://车源区域
                Intent toCity = new Intent(this,SelectCityActivity.class);
                toCity.putExtra("action", 2);
                // The result returns under code 18 and fills cityName.
                startActivityForResult(toCity, 18);
                break;
            case R.id.text8:
                listView2.setVisibility(View.VISIBLE);
                break;
            case R.id.i102_text9://提交
                sendRequest();
                break;
            case R.id.add:
                showPhotoDialog();
                break;
           case R.id.diaglog_confirm:
                // Cancels the pending delayed 1003 so CarManagerActivity is not opened a second
                // time when the timer fires.
                handler.removeMessages(1003);
                Intent myIntent = new Intent(this,CarManagerActivity.class);
                startActivity(myIntent);
                break;
        }
    }

    private void sendRequest(){
        // Drops values left over from an earlier attempt that stopped at a failed check.
        params.clear();
        // Each check shows a toast and returns at its first failure, so nothing is sent until
        // every required field passes.
        if (TextUtils.isEmpty(countryName)){
            Toast.makeText(this,"请选择国别",Toast.LENGTH_SHORT).show();
            return;
        }else{
            params.put("carsource",countryName);
        }
        // Only carConfig is checked; brand and subType come from the same picker result and are
        // sent as they stand.
        if (TextUtils.isEmpty(carConfig)){
            Toast.makeText(this,"请选择车型",Toast.LENGTH_SHORT).show();
            return;
        }else{
            params.put("carbrand",brand);
            params.put("cartype",subType);
            params.put("carconfig",carConfig);
        }
        // The test trims, so whitespace-only input fails, but the untrimmed text is what gets
        // sent.
        if (TextUtils.isEmpty(colorEdit.getText().toString().trim())){
            Toast.makeText(this,"请输入外观/内饰",Toast.LENGTH_SHORT).show();
            return;
        }else{
            params.put("color",colorEdit.getText().toString());
        }
        if (TextUtils.isEmpty(configEdit.getText().toString().trim())){
            Toast.makeText(this,"请输入亮点配置",Toast.LENGTH_SHORT).show();
            return;
        }else{
            params.put("light",configEdit.getText().toString());
        }
        if (TextUtils.isEmpty(priceEdit.getText().toString().trim())){
            Toast.makeText(this,"请输入最终价格",Toast.LENGTH_SHORT).show();
            return;
        }else{
            params.put("price",priceEdit.getText().toString());
        }
        if (TextUtils.isEmpty(priceEdit.getText().toString().trim())){
            Toast.makeText(this,"请输入最终价格",Toast.LENGTH_SHORT).show();
            return;
        }else{
            // Freeze is sent as 是 when the switch is on and 否 otherwise.
            params.put("freeze",checked?"是":"否");
        }
        // These two are always sent, taking their defaults or the last radio choice.
        params.put("sourceinfo",resoureText);
        params.put("deadline", lineText);
        if (TextUtils.isEmpty(cityName)){
            Toast.makeText(this,"请选择车源区域",Toast.LENGTH_SHORT).show();
            return;
        }else{
            params.put("sourceplace", cityName);
        }
        if (TextUtils.isEmpty(shouxu)){
            Toast.makeText(this,"请选择手续类型",Toast.LENGTH_SHORT).show();
            return;
        }else{
            params.put("procedure", shouxu);
        }

        // At least one upload must have returned an id; a picture whose upload failed adds nothing
        // here.
        if (fids.length() == 0){
            Toast.makeText(this,"请上传车辆图片",Toast.LENGTH_SHORT).show();
            return;
        }else{
            params.put("picture",fids.toString());
        }

        params.put("comment", remarkEdit.getText().toString());
        params.put("obj","user");
        params.put("act","carsourcerequest");

        // handleMessages picks out the reply by its obj value user and its act value
        // carsourcerequest.
        APIConnection.send(params);
    }

    /**
     * Adapts images to the photo grid, drawing the sentinel as an add tile that opens the photo
     * dialog and every other entry as a picture loaded from its file URI.
     */
    class GridAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            View v;
            final ViewHolder viewHolder;

            // A position gets a view inflated only once; after that the cached view is reused even
            // when the entry at that position changes.
            if(!viewMap.containsKey(position) || viewMap.get(position) == null) {
                viewHolder = new ViewHolder();
                v = inflater.inflate(R.layout.add_image_gridview_item, null);
                viewHolder.imageView = (ImageView) v.findViewById(R.id.image);
                v.setTag(viewHolder);
                viewMap.put(position, v);
            }else{
                v = viewMap.get(position);
                viewHolder = (ViewHolder) v.getTag();
            }
            Log.i("upload return fid1:",images.get(position)+","+position);
            // A cached cell can switch from add tile to picture after a crop, which is why the
            // picture branch clears the click listener the tile had set.
            if(images.get(position).equals("add")){
                viewHolder.imageView.setImageResource(R.mipmap.add);
                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPhotoDialog();
                    }
                });
            }else{
                viewHolder.imageView.setOnClickListener(null);
                // Loads the picture asynchronously from the file URI stored in images.
                MyApplication.getInstance().getImageLoader().displayImage(images.get(position), viewHolder.imageView);
            }
            // Forces each cell to an itemWidth × itemWidth square, such as 204 × 204 px in the
            // 1080-px example.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(itemWidth, itemWidth);
            param.height = itemWidth;
            param.width = itemWidth;

            v.setLayoutParams(param);
            return v;

        }

        class ViewHolder{
            ImageView imageView;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Both radio groups share this listener: btn_0 and btn_1 set the source type, btn_2 to
        // btn_4 set the delivery term, and any other id changes nothing.
        switch (checkedId){
            case R.id.btn_0:
                resoureText = "资源";
                break;
            case R.id.btn_1:
                resoureText = "本家";
                break;
            case R.id.btn_2:
                lineText = "现货";
                break;
            case R.id.btn_3:
                lineText = "到港";
                break;
            case R.id.btn_4:
                lineText = "期货";
                break;
        }
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // 102 carries an API reply as a JSONObject; 1003 is the delayed move to the car list.
        if (msg.what == 102){
            JSONObject jo = (JSONObject) msg.obj;
            if (jo.optString("obj").equals("user") && jo.optString("act").equals("carsourcerequest")){
                // A non-empty info field counts as success; otherwise the server's error text is
                // shown.
                if (!Util.isEmpty(jo.optString("info"))){
                    normalDialog = new NormalDialog(this,this);
                    normalDialog.show();
                    // Opens the car-source list after 5 s through message 1003, unless the dialog's
                    // confirm button opens it first or the screen is destroyed.
                    handler.sendEmptyMessageDelayed(1003,5000);

                }else{
                    Toast.makeText(this,jo.optString("error"),Toast.LENGTH_SHORT).show();
                }
            }
        }else if (msg.what == 1003){
            Intent intent = new Intent(this,CarManagerActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 上传图片
     * @param index 下标
     */
    private void uploadPic(RequestParams rp,final int index){
        // Posts the multipart body to the server_info upload_to URL; the callback runs later, so
        // several uploads can be in flight and finish in any order.
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                APIConnection.server_info.optString("upload_to"),
                rp,
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        try {
                            JSONObject jb = new JSONObject(
                                    responseInfo.result.toString());

                            String fid = jb.optString("fid");

                            Log.i("upload return fid2:",fid+"");

                            // Only a non-empty fid is stored; an empty one leaves its slot
                            // unfilled and shows a toast.
                            if(jb.optString("fid") != null && !jb.optString("fid").equals("")){
                                // The id is stored at the index given for this upload, and only
                                // when the fid is non-empty.
                                fids.put(index, fid);
                            }else{
                                Toast.makeText(context,"头像上传错误", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // An unparsable reply is logged and reported with a toast; no fid is
                            // stored.
                            e.printStackTrace();
                            Toast.makeText(context,"头像上传错误", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A network or HTTP failure is logged and reported; fids is left
                        // untouched.
                        Log.i("Test", s);
                        Toast.makeText(context,"头像上传错误", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showPhotoDialog(){
        // The dialog is shown first and its window content then replaced with the custom layout;
        // each choice cancels the dialog after launching its activity.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.i072_search_local_image_dialog);
        TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
        tv_paizhao.setText("拍照");
        tv_paizhao.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SdCardPath")
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to rawImageUri, and its result under PHOTO_REQUEST_CAREMA
                // leads on to cropRawImageUri.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, rawImageUri);
                startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
                dlg.cancel();
            }
        });
        TextView tv_xiangce = (TextView) window
                .findViewById(R.id.tv_content2);
        tv_xiangce.setText("相册");
        tv_xiangce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                // The chosen picture returns under PHOTO_REQUEST_GALLERY_CIRCLE and is passed on
                // to crop.
                gallery(v,PHOTO_REQUEST_GALLERY_CIRCLE);
                dlg.cancel();
            }
        });
    }

    /**
     * 调用系统图库
     */
    public void gallery(View view,int requestCode) {
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        // Removing 1003 first keeps a pending timer from starting CarManagerActivity after this
        // screen is gone; the dialog is dismissed so it does not outlive its window.
        handler.removeMessages(1003);
        super.onDestroy();
        if (normalDialog != null && normalDialog.isShowing()){
            normalDialog.dismiss();
        }
    }

    // 开始裁剪相册
    public void crop(Uri uri, int requestCode) {
        // Asks the system crop activity for a 1:1, 250 × 250 JPEG written to small.jpg, returning
        // under PHOTO_REQUEST_CUT_CIRCLE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        // 裁剪框的比例，1:1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);

        // Rebuilt from the same fixed path, so it points at small.jpg again after the previous
        // crop's file was renamed away.
        smallImageURI = Uri.parse("file:///" + smallImageFileName);
        intent.putExtra("output", smallImageURI);
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT_CIRCLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip every branch, the super call included.
        if (resultCode == RESULT_OK) {
            if (requestCode == PHOTO_REQUEST_GALLERY_CIRCLE) {// 相册选取图片
                if (data != null) {
                    Uri uri = data.getData();
                    // A gallery pick is not used directly; the cropped copy is what gets shown and
                    // uploaded.
                    crop(uri, requestCode);
                }
            } else if (requestCode == PHOTO_REQUEST_CUT_CIRCLE) {// 裁剪完成
                Log.v("upload", smallImageURI.getScheme());
                // The new picture goes in, the sentinel is moved to the end, and it is dropped
                // once five entries exist: four pictures plus add make five, and the fifth picture
                // leaves five pictures and no tile. Each picture is moved out of small.jpg, which the
                // next crop overwrites, so every cell and upload keeps its own file.
                File f = new File(Environment.getExternalStorageDirectory().getPath()
                        + "/small_" + System.currentTimeMillis() + ".jpg");
                new File(smallImageFileName).renameTo(f);
                images.add(String.valueOf(Uri.parse("file:///" + f.getPath())));
                // Removes the sentinel by value: for example, a, b, add plus c becomes a, b, add,
                // c, then a, b, c, and since 3 < 5 the sentinel is appended again.
                images.remove("add");
                if (images.size()<5){
                    images.add("add");
                }
                gridAdapter.notifyDataSetChanged();

                // Multipart upload of the renamed file with the project value from server_info.
                RequestParams rp = new RequestParams();
                rp.addBodyParameter("local_file", f);
                rp.addBodyParameter("proj", APIConnection.server_info.optString("proj"));

                // The first crop uploads to slot 0 and the second to slot 1, so each id lands in
                // crop order however the replies interleave.
                curIndex++;
                uploadPic(rp,curIndex);
            }else if (requestCode == PHOTO_REQUEST_CAREMA) {
                // A camera shot goes through the same crop before it is shown or uploaded.
                cropRawImageUri(rawImageUri);
            }else if (requestCode == 17){
                // The model picker returns three extras shown together in carText, for example
                // subType and carConfig separated by a space.
                brand = data.getStringExtra("brand");
                subType = data.getStringExtra("subType");
                carConfig = data.getStringExtra("carConfig");
                carText.setText(subType+" "+carConfig);
            }else if (requestCode == 18){
                cityName = data.getStringExtra("city");
                areaText.setText(cityName);
            }
            // The base class sees only successful results, after this screen has handled them.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Same crop request as crop, but it keeps the current smallImageURI and reads from the
     * camera's raw file.
     */
    private void cropRawImageUri(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");


        // 裁剪框的比例，1:1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);

        intent.putExtra("output", smallImageURI);
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT_CIRCLE);
    }
}
