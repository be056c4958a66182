/*
 * A form screen for publishing a car listing, or, when started with an "id" extra, for loading an
 * existing listing to edit or republish. Requests go out through APIConnection.send, and replies
 * arrive later at mHandler, which routes each one by its "obj" and "act" fields: detail replies
 * fill the form, and save replies show a result and close the screen. Photos are picked,
 * compressed with Luban and uploaded over HTTP. The returned file ids are kept in the grid adapter
 * ahead of a trailing "add" placeholder item. Choices from pickers, radio rows and child
 * activities are held in fields and text views until sumbit validates them and builds the request.
 */
package com.jalnelia.template.activity;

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

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.Util;
import com.jalnelia.template.adapter.AddPhotoAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.bean.AddPhotoBean;
import com.jalnelia.template.bean.PulishCarDetails;
import com.jalnelia.template.event.PartnerModifyEvent;
import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.index.SelectCarActivity;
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 发布车源
 */

public class PulishCarActivity extends BaseActivity {

    /**
     * Request code for the image picker. onActivityResult treats a result as photos only when this
     * code and the picker's own result code both match.
     */
    private static final int ADD_OTHER = 0x115;

    /**
     * Backing list given to the photo adapter. Its first entry is a placeholder whose thumb and
     * fid are both "add". Photos are always inserted into the adapter at index 0, which keeps the
     * placeholder last, where it acts as the "add photo" cell.
     */
    private LinkedList<AddPhotoBean> images = new LinkedList<>();
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.et_color)
    EditText etColor;
    @BindView(R.id.et_car_light)
    EditText etCarLight;
    @BindView(R.id.et_price)
    EditText etPrice;
    @BindView(R.id.et_supplyprice)
    EditText etSupplyprice;
    @BindView(R.id.tv_car_area)
    TextView tvCarArea;
    @BindView(R.id.tv_procedures)
    TextView tvProcedures;
    @BindView(R.id.et_remarks)
    EditText etRemarks;
    @BindView(R.id.rv_add_photo)
    RecyclerView rvAddPhoto;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.layout_title)
    RelativeLayout layoutTitle;

    private AddPhotoAdapter addPhotoAdapter;
    /**
     * Country-version choices for the selectAddress picker, filled in initDatas. The picker
     * reports an index into this list.
     */
    private List<String> areas = new ArrayList<>();
    @BindView(R.id.tv_type_car)
    TextView tvTypeCar;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.layout_car_info)
    LinearLayout layoutCarInfo;
    /**
     * The layout_area click opens SelectCarActivity for the brand and type.
     */
    @BindView(R.id.layout_area)
    LinearLayout layoutCarType;
    @BindView(R.id.layout_car_area)
    LinearLayout layoutCarArea;

    @BindView(R.id.layout_car_source)
    LinearLayout layoutCarSource;
    @BindView(R.id.layout_procedures)
    LinearLayout layoutProcedures;
    @BindView(R.id.layout_remarks)
    LinearLayout layoutRemarks;

    @BindView(R.id.layout_select_price)
    LinearLayout layoutSelectPrice;
    @BindView(R.id.layout_select_address)
    LinearLayout layoutSelectAddress;

    @BindView(R.id.iv_un_sale_car)
    ImageView ivUnSaleCar;
    @BindView(R.id.layout_unsalable_car)
    LinearLayout layoutUnsalableCar;
    /**
     * Request codes for the two child selectors. They must differ from each other and from
     * ADD_OTHER so that onActivityResult can route each result.
     */
    private final int SELECT_CAR_TYPE = 0x110;
    private final int SELECT_AREA_CODE = 0x111;

    /**
     * Unsalable flag. It is toggled by iv_un_sale_car, turned on when loaded details carry "是",
     * and sent as "是" or "否".
     */
    private boolean freeze;

    @BindView(R.id.iv_resources)
    ImageView ivResources;
    @BindView(R.id.layout_resources)
    LinearLayout layoutResources;
    @BindView(R.id.iv_good_self)
    ImageView ivGoodSelf;
    @BindView(R.id.layout_good_self)
    LinearLayout layoutGoodSelf;
    @BindView(R.id.iv_futures)
    ImageView ivFutures;
    @BindView(R.id.layout_futures)
    LinearLayout layoutFutures;
    @BindView(R.id.iv_arrival_port)
    ImageView ivArrivalPort;
    @BindView(R.id.layout_arrival_port)
    LinearLayout layoutArrivalPort;
    @BindView(R.id.iv_spot_goods)
    ImageView ivSpotGoods;
    @BindView(R.id.layout_spot_goods)
    LinearLayout layoutSpotGoods;
    @BindView(R.id.iv_back)
    ImageView ivBack;

    /**
     * Paperwork choices for the selectProcedures picker.
     */
    private List<String> procedures = new ArrayList<>();

    /**
     * Set by SelectCarActivity or by the loaded details, and sent as they are. The label shows
     * only brand followed by type.
     */
    private String carbrand, carconfig, cartype;
    /**
     * sourceinfo and deadline hold the radio-row choices and start as "资源" and "现货", so an
     * untouched form submits those values. price, supplyprice and sourceplace are copied from the
     * form in sumbit.
     */
    private String color, price, supplyprice, sourceplace, sourceinfo = "资源", deadline = "现货";
    /**
     * id names the listing to load and comes from the launching intent. city is the name returned
     * by the city selector.
     */
    private String city, id;
    /**
     * Mode from the "action" extra, 0 when absent. With 1, a loaded listing has its supply price
     * locked, and submitting creates a new listing instead of modifying the loaded one.
     */
    private int action;
    /**
     * Dialog for the last create reply. The delayed 0x1004 message dismisses it if it is still
     * showing.
     */
    CommonDialog mCommonDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pulish_car);

        // Binding must come before initDatas, which uses rvAddPhoto.
        ButterKnife.bind(this);

        // Registered before initDatas so that the detail reply requested there reaches this
        // handler. It is removed again in onDestroy.
        APIConnection.registerHandler(mHandler);

        initDatas();
        initViews();
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // Placeholder cell that opens the picker. sumbit recognises it by its "add" thumb and
        // leaves it out of the picture ids.
        AddPhotoBean addPhotoBean = new AddPhotoBean();
        addPhotoBean.setThumb("add");
        addPhotoBean.setFid("add");
        images.add(addPhotoBean);
        areas.add("中东版");
        areas.add("美规");
        areas.add("加规");
        areas.add("欧规");
        areas.add("墨西哥版");
        procedures.add("齐全");
        procedures.add("7天内");
        procedures.add("15天内");
        procedures.add("30天内");
        procedures.add("暂不确定");
        // Photos are taken uncropped.
        ImagePicker.getInstance().setCrop(false);
        addPhotoAdapter = new AddPhotoAdapter(R.layout.item_add_photo, images);
        // Three-column photo grid.
        rvAddPhoto.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        rvAddPhoto.setAdapter(addPhotoAdapter);
        addPhotoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Six items means five photos plus the placeholder, so further picking is refused.
                // In that state the toast appears on a tap of any cell, including a photo.
                if (adapter.getItemCount() == 6) {
                    ToastUtil.showShortToast(getApplicationContext(), "最多能选择5张图片");
                } else {
                    // Only the last cell, the placeholder, opens the picker. Taps on photo cells
                    // do nothing.
                    if (position == adapter.getItemCount() - 1) {
                        Intent intent = new Intent(getApplicationContext(), ImageGridActivity.class);
                        startActivityForResult(intent, ADD_OTHER);
                    }
                }
            }
        });

        // With an id extra the form is filled from the server. Without one it starts empty for a
        // new listing.
        id = getIntent().getStringExtra("id");
        action = getIntent().getIntExtra("action", 0);
        if (!TextUtils.isEmpty(id)) {
            getDetails();
        }

    }

    /**
     * 根据id获取车源详情
     */
    private void getDetails() {
        // The reply is handled by the "newcardetail" branch of mHandler.
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "newcardetail");
        params.put("id", id);
        JSONObject jsonObject = new JSONObject(params);
        APIConnection.send(jsonObject);
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("发布车源");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are recognised by the picker's result code, not by RESULT_OK. Only the
        // first selected image is uploaded.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == ADD_OTHER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                String path = images.get(0).path;
                upArrayImages(path, 0);

            }
        }
        // Results from the two selectors, read from the extras each one returns.
        if (RESULT_OK == resultCode) {
            //选择车型返回
            switch (requestCode) {
                case SELECT_CAR_TYPE:
                    carconfig = data.getStringExtra("carConfig");
                    carbrand = data.getStringExtra("brand");
                    cartype = data.getStringExtra("subType");
                    // Brand and subtype are joined with no separator. For example, "A" and "B"
                    // display as "AB".
                    tvTypeCar.setText(carbrand + cartype);
                    break;
                //选择车源区域返回
                case SELECT_AREA_CODE:
                    city = data.getStringExtra("city");
                    tvCarArea.setText(city);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so replies stop reaching this activity once it
        // is destroyed.
        APIConnection.removeHandler(mHandler);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies that arrive after finish() are dropped, so no dialog or view update is
            // attempted on a closing screen.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                // 接口返回的 JSON 数据
                case 102:
                    if (msg.obj != null) {
                        JSONObject jo = (JSONObject) msg.obj;
                        Log.e(TAG, jo.toString());




                        if (jo.s("obj").equals("user") && jo.s("act").equals("carsourcerequest")) {
                            // A non-empty "info" counts as success: the dialog shows it, and
                            // message 0x1004 closes the screen one second later. Otherwise the
                            // "ustr" text is shown and the screen stays open. PartnerModifyEvent
                            // is posted in both cases.
                            if(!Util.isEmpty(jo.optString("info"))){
                                mCommonDialog = new CommonDialog(PulishCarActivity.this, jo.optString("info"), true);
                                mCommonDialog.show();
                                mHandler.sendEmptyMessageDelayed(0x1004,1000);
                            }else{
                                mCommonDialog = new CommonDialog(PulishCarActivity.this, jo.optString("ustr"), false);
                                mCommonDialog.show();
                            }
                            EventBus.getDefault().post(new PartnerModifyEvent());

                        } else if (jo.s("obj").equals("user") && jo.s("act").equals("newcardetail")) {
                            // A non-empty "ustr" marks a failed lookup, and the form is left
                            // unchanged.
                            if (TextUtils.isEmpty(jo.optString("ustr"))) {
                                //车源详情信息
                                String json = jo.toString();
                                // The whole reply is mapped onto PulishCarDetails by the
                                // activity's Gson instance.
                                PulishCarDetails pulishCarDetails = baseGson.fromJson(json, PulishCarDetails.class);
                                tvAddress.setText(pulishCarDetails.getCarsource());
                                etCarLight.setText(pulishCarDetails.getLight());
                                etColor.setText(pulishCarDetails.getColor());
                                // Concatenating with "" turns the price values into their text
                                // form.
                                etPrice.setText(pulishCarDetails.getPrice() + "");
                                etSupplyprice.setText(pulishCarDetails.getSupplyprice() + "");
                                // In action 1 the supply price stays as loaded and cannot be
                                // edited.
                                if(action==1){
                                    etSupplyprice.setEnabled(false);
                                }
                                tvCarArea.setText(pulishCarDetails.getSourceplace());
                                tvProcedures.setText(pulishCarDetails.getProcedure());
                                etRemarks.setText(pulishCarDetails.getComment());
                                carbrand=pulishCarDetails.getCarbrand();
                                carconfig=pulishCarDetails.getCarconfig();
                                cartype=pulishCarDetails.getCartype();
                                tvTypeCar.setText(carbrand+cartype);
                                // Only "是" turns freeze on; any other value leaves it false.
                                if("是".equals(pulishCarDetails.getFreeze())){
                                    freeze=true;
                                    ivUnSaleCar.setImageResource(R.mipmap.opne);
                                }
                                // Only the non-default choices are applied here. For other values,
                                // sourceinfo and deadline keep their initial "资源" and "现货".
                                if ("本家".equals(pulishCarDetails.getSourceinfo())) {
                                    ivResources.setImageResource(R.mipmap.un_select_source);
                                    ivGoodSelf.setImageResource(R.mipmap.select_source);
                                    sourceinfo="本家";
                                }
                                if ("到港".equals(pulishCarDetails.getDeadline())) {
                                    deadline="到港";
                                    ivFutures.setImageResource(R.mipmap.un_select_source);
                                    ivArrivalPort.setImageResource(R.mipmap.select_source);
                                    ivSpotGoods.setImageResource(R.mipmap.un_select_source);
                                } else if ("期货".equals(pulishCarDetails.getDeadline())) {
                                    deadline="期货";
                                    ivFutures.setImageResource(R.mipmap.select_source);
                                    ivArrivalPort.setImageResource(R.mipmap.un_select_source);
                                    ivSpotGoods.setImageResource(R.mipmap.un_select_source);
                                }
                                // Each id becomes both fid and thumb and is inserted at index 0,
                                // so the order ends up reversed with the placeholder still last.
                                // For example, ids [a, b] give [b, a, add].
                                for (String fid : pulishCarDetails.getFid()) {
                                    AddPhotoBean addPhotoBean = new AddPhotoBean();
                                    addPhotoBean.setFid(fid);
                                    addPhotoBean.setThumb(fid);
                                    addPhotoAdapter.add(0, addPhotoBean);
                                }
                                addPhotoAdapter.notifyDataSetChanged();
                            }
                        } else if (jo.s("obj").equals("user") && jo.s("act").equals("carmodifyrequest")) {
                            finish();
                            ToastUtil.showShortToast(getApplicationContext(), jo.optString("info"));
                            EventBus.getDefault().post(new PartnerModifyEvent());
                        }

                    }

                    break;
                // Delayed close after a successful create, scheduled from the carsourcerequest
                // branch.
                case 0x1004:
                    if(mCommonDialog!=null && mCommonDialog.isShowing()){
                        mCommonDialog.dismiss();
                    }
                    finish();
                    break;
            }

        }

    };



    /**
     * 上传图片
     *
     * @param filepath 图片路径
     */
    public void upArrayImages(final String filepath, final int postion) {
        // Compresses the picked file, then uploads it. ignoreBy(100) leaves files under 100 KB
        // uncompressed. The grid only changes once the upload reply supplies a file id.
        Luban.with(this)
                .load(filepath)
                .ignoreBy(100)
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        HttpUtils http = new HttpUtils();
                        // Multipart POST of the compressed file plus the project name. Both the
                        // endpoint and the project come from APIConnection.server_info.
                        RequestParams req = new RequestParams();
                        req.addBodyParameter("local_file", file);
                        req.addBodyParameter("proj", APIConnection.server_info.optString("proj"));

                        http.send(HttpRequest.HttpMethod.POST, APIConnection.server_info.optString("upload_to"), req, new RequestCallBack<Object>() {
                            @Override
                            public void onSuccess(ResponseInfo<Object> responseInfo) {
                                try {
                                    JSONObject jb = new JSONObject(responseInfo.result.toString());
                                    String fid = jb.optString("fid");
                                    // A reply without a fid is ignored silently: no photo is added
                                    // and no message is shown.
                                    if (TextUtils.isEmpty(fid)) {
                                        return;
                                    }
                                    // The thumbnail is the same value as the file id.
                                    String thumb = jb.optString("fid");
                                    AddPhotoBean addPhotoBean = new AddPhotoBean();
                                    addPhotoBean.setFid(fid);
                                    addPhotoBean.setThumb(thumb);
                                    // Inserting at index 0 keeps the placeholder cell last.
                                    addPhotoAdapter.add(0, addPhotoBean);
                                    addPhotoAdapter.notifyDataSetChanged();
                                } catch (Throwable e) {
                                    // Parse errors escape the callback unchanged and are not
                                    // reported to the user.
                                    throw rethrow(e);
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String msg) {
                                Log.i("Test", msg);
                                // On network failure the grid is left unchanged.
                                ToastUtil.showShortToast(getApplicationContext(), "网络错误，选择图片失败");
                            }

                            // 原样抛出受检异常，无需在方法上声明
                            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                                throw (T) thrown;
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 压缩过程出现问题时调用
                        ToastUtil.showShortToast(getApplicationContext(), "图片处理失败，选择图片失败");
                    }
                }).launch();
    }

    @OnClick({R.id.btn_submit, R.id.layout_select_address, R.id.layout_select_price, R.id.tv_procedures, R.id.iv_un_sale_car, R.id.layout_futures, R.id.layout_arrival_port, R.id.layout_spot_goods, R.id.layout_resources, R.id.layout_good_self, R.id.iv_right, R.id.layout_area, R.id.layout_car_area})
    public void onViewClicked(View view) {
        // The keyboard is hidden first on every click, so pickers and selector screens are not
        // covered by it.
        hide();
        Intent intent;
        switch (view.getId()) {
            case R.id.layout_select_address:
                selectAddress();
                break;
            // Deadline radio row. Each case sets deadline and marks exactly one of the three icons
            // as selected.
            case R.id.layout_futures:
                deadline = "期货";
                ivFutures.setImageResource(R.mipmap.select_source);
                ivArrivalPort.setImageResource(R.mipmap.un_select_source);
                ivSpotGoods.setImageResource(R.mipmap.un_select_source);
                break;
            case R.id.layout_arrival_port:
                deadline = "到港";
                ivFutures.setImageResource(R.mipmap.un_select_source);
                ivArrivalPort.setImageResource(R.mipmap.select_source);
                ivSpotGoods.setImageResource(R.mipmap.un_select_source);
                break;
            case R.id.layout_spot_goods:
                deadline = "现货";
                ivFutures.setImageResource(R.mipmap.un_select_source);
                ivArrivalPort.setImageResource(R.mipmap.un_select_source);
                ivSpotGoods.setImageResource(R.mipmap.select_source);
                break;
            // Source radio row. Each case sets sourceinfo and marks one of the two icons as
            // selected.
            case R.id.layout_resources:
                sourceinfo = "资源";
                ivResources.setImageResource(R.mipmap.select_source);
                ivGoodSelf.setImageResource(R.mipmap.un_select_source);
                break;
            case R.id.layout_good_self:
                sourceinfo = "本家";
                ivResources.setImageResource(R.mipmap.un_select_source);
                ivGoodSelf.setImageResource(R.mipmap.select_source);
                break;
            case R.id.tv_procedures:
                selectProcedures();
                break;
            case R.id.iv_un_sale_car:
                // Flips freeze and swaps the icon between opne and close to match.
                if (freeze) {
                    freeze = false;
                    ivUnSaleCar.setImageResource(R.mipmap.close);
                } else {
                    freeze = true;
                    ivUnSaleCar.setImageResource(R.mipmap.opne);
                }
                break;
            case R.id.btn_submit:
                sumbit();
                break;
            case R.id.iv_right:
                finish();
                break;
            case R.id.layout_area:
                intent = new Intent(getApplicationContext(), SelectCarActivity.class);
                startActivityForResult(intent, SELECT_CAR_TYPE);
                break;
            case R.id.layout_car_area:
                intent = new Intent(getApplicationContext(), SelectNewCityActivity.class);
                startActivityForResult(intent, SELECT_AREA_CODE);
                break;
        }
    }

    /**
     * Checks the form in a fixed order and stops at the first gap with a toast. Picker-backed
     * fields count as unset while their text is still "请选择". The local color is read from the
     * form; the color field is not used here.
     */
    private void sumbit() {
        String address = tvAddress.getText().toString();
        String color = etColor.getText().toString();
        String light = etCarLight.getText().toString();
        price = etPrice.getText().toString();
        supplyprice = etSupplyprice.getText().toString();
        sourceplace = tvCarArea.getText().toString();
        String procedure = tvProcedures.getText().toString();
        String comment = etRemarks.getText().toString();
        if ("请选择".equals(address)) {
            ToastUtil.showShortToast(getApplicationContext(), "请选择国别");
            return;
        }
        if ("请选择".equals(tvTypeCar.getText().toString())) {
            ToastUtil.showShortToast(getApplicationContext(), "请选择品牌车型");
            return;
        }
        if (TextUtils.isEmpty(color)) {
            ToastUtil.showShortToast(getApplicationContext(), "请输入外观/内饰");
            return;
        }
        if (TextUtils.isEmpty(light)) {
            ToastUtil.showShortToast(getApplicationContext(), "亮点配置");
            return;
        }
        if (TextUtils.isEmpty(price)) {
            ToastUtil.showShortToast(getApplicationContext(), "请输入最终报价");
            return;
        }
        if (TextUtils.isEmpty(supplyprice)) {
            ToastUtil.showShortToast(getApplicationContext(), "请输入供货价");
            return;
        }
        if ("请选择".equals(sourceplace)) {
            ToastUtil.showShortToast(getApplicationContext(), "请选择车源区域");
            return;
        }
        if ("请选择".equals(procedure)) {
            ToastUtil.showShortToast(getApplicationContext(), "请选择手续");
            return;
        }
        if (TextUtils.isEmpty(comment)) {
            ToastUtil.showShortToast(getApplicationContext(), "请输入备注");
            return;
        }
        // Size 1 means only the placeholder remains, so there is no photo.
        if (addPhotoAdapter.getData().size() == 1) {
            ToastUtil.showShortToast(getApplicationContext(), "至少选择一张车辆图片");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        // An id with action other than 1 modifies that listing. No id, or action 1, sends a new
        // listing, so action 1 republishes a loaded listing as a new one.
        if (!TextUtils.isEmpty(id)&&action!=1) {
            params.put("act", "carmodifyrequest");
            params.put("id", id);
        } else {
            params.put("act", "carsourcerequest");
        }
        params.put("carsource", address);
        params.put("carbrand", carbrand);
        params.put("cartype", cartype);
        params.put("carconfig", carconfig);
        params.put("color", color);
        params.put("light", light);
        params.put("price", price);
        params.put("supplyprice", supplyprice);
        if (freeze) {
            params.put("freeze", "是");
        } else {
            params.put("freeze", "否");
        }
        params.put("sourceinfo", sourceinfo);
        params.put("deadline", deadline);
        params.put("sourceplace", sourceplace);
        params.put("procedure", procedure);
        params.put("comment", comment);
        JSONArray jsImage = new JSONArray();
        // The placeholder is skipped by its "add" thumb. The remaining fids are sent in grid
        // order.
        for (AddPhotoBean addPhotoBean : addPhotoAdapter.getData()) {
            if (!"add".equals(addPhotoBean.getThumb())) {
                jsImage.put(addPhotoBean.getFid());
            }
        }
        JSONObject jsonObject = new JSONObject(params);
        jsonObject.xput("picture", jsImage);
        // The reply returns to mHandler under act carsourcerequest or carmodifyrequest.
        APIConnection.send(jsonObject);
    }

    /**
     * 选择国别
     */
    private void selectAddress() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(PulishCarActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is the chosen row's index in areas.
                tvAddress.setText(areas.get(options1));
            }
        })
                .build();
        pvOptions.setPicker(areas);
        pvOptions.show();
    }

    /**
     * 选择手续
     */
    private void selectProcedures() {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(PulishCarActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is the chosen row's index in procedures.
                tvProcedures.setText(procedures.get(options1));
            }
        })
                .build();
        pvOptions.setPicker(procedures);
        pvOptions.show();
    }


    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    private void hide() {
        // Any view's window token identifies the whole window, so using etColor's token closes the
        // keyboard whichever field had focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etColor.getWindowToken(), 0);
    }
}
