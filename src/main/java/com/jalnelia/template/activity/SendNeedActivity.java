/*
 * Lets the user post a car-buying request by choosing a car model, a province and city, and a
 * visit time, then sending them to the server. onCreate registers mHandler with APIConnection and
 * asks for the province-city list; mHandler parses the reply into provinceCities and sets isLoad,
 * which gates the area picker. The model comes back through onActivityResult from
 * SelectCarActivity, the time from DateTimePickerDialog and the area from showPickerView, all into
 * fields that sendNeed checks before sending. A successful send shows a dialog, then one second
 * later posts a MessageEvent and closes the screen.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.utils.StringUtils;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.dialog.DateTimePickerDialog;
import com.jalnelia.template.event.MessageEvent;
import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.index.SelectCarActivity;
import com.jalnelia.template.service.bean.City;
import com.jalnelia.template.service.bean.Province;
import com.jalnelia.template.view.CommonDialog;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SendNeedActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_area)
    TextView areaText;
    @BindView(R.id.tv_time)
    TextView timeText;
    @BindView(R.id.tv_cartype)
    TextView carType;
    /**
     * Filled from the SelectCarActivity result; sendNeed checks and sends only carbrand, and
     * cartype appears only in the shown label.
     */
    private String carconfig;
    private String carbrand;
    private String cartype;
    /**
     * Request code for SelectCarActivity; onActivityResult switches on it.
     */
    private final int SELECT_CAR_TYPE = 0x110;
    private final int SELECT_AREA_CODE = 0x111;
    /**
     * province and city are set by the picker (city also by a SELECT_AREA_CODE result), time by
     * the date dialog; they stay null until chosen, and sendNeed will not send while province or
     * time is empty.
     */
    String province, city, time;

    /**
     * Becomes true only after the province-city reply is parsed; until then tapping the area row
     * shows a loading toast instead of opening the picker.
     */
    private boolean isLoad = false;
    DateTimePickerDialog dateTimePickerDialog;


    /**
     * One Province per entry in the reply, kept in reply order; showPickerView relies on index i
     * here matching index i of options2Items.
     */
    List<Province> provinceCities = new ArrayList<Province>();//解析省市后的数据
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before getProvinceList sends, so the handler is in place for the reply; it is
        // removed in onDestroy.
        APIConnection.registerHandler(mHandler);
        setContentView(R.layout.activity_sendneed_layout);
        ButterKnife.bind(this);
        initDatas();
        initViews();
        getProvinceList();
    }

    //获取城市列表
    private void getProvinceList() {
        // params is cleared first so keys from an earlier request are not sent with this one.
        params.clear();
        params.put("obj", "user");
        params.put("act", "cityprovince");
        APIConnection.send(params);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ivRight.setVisibility(View.GONE);
        tvTitle.setText("发起需求");
    }

    @OnClick({R.id.iv_back, R.id.layout_area, R.id.layout_time, R.id.layout_select_type, R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_area:
                if (isLoad) {
                    showPickerView();
                } else {
                    ToastUtil.showShortToast(this, "正在加载城市列表!");
                }
                break;
            case R.id.layout_time:
                // A new dialog is made on each tap; its callback stores the chosen text in time
                // and turns the label black.
                dateTimePickerDialog = new DateTimePickerDialog(SendNeedActivity.this, new DateTimePickerDialog.
                        OnConfrimListen() {
                    @Override
                    public void handlerTime(String datetime) {
                        time = datetime;
                        timeText.setTextColor(resources.getColor(R.color.black));
                        timeText.setText(time);
                    }
                });
                dateTimePickerDialog.show();
                break;
            case R.id.layout_select_type:
                Intent intent = new Intent(getApplicationContext(), SelectCarActivity.class);
                startActivityForResult(intent, SELECT_CAR_TYPE);
                break;
            case R.id.btn_submit:
                sendNeed();
                break;
        }
    }

    /**
     * 发布需求
     */
    private void sendNeed() {
        params.clear();
        // Checks run in the order model, area, time, and only the first missing item is reported;
        // province stands for the area because the picker sets province and city together.
        if (StringUtils.isEmpty(carbrand)) {
            Toast.makeText(context, "请输入您的意向车型", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(province)) {
            Toast.makeText(context, "请选择需求所在城市", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(time)) {
            Toast.makeText(context, "请选择您预计到店的时间", Toast.LENGTH_SHORT).show();
        } else {
            params.put("obj", "user");
            params.put("act", "drequirementadd");
            params.put("carbrand", carbrand);
            params.put("province", province);
            params.put("city", city);
            params.put("date", time);
            APIConnection.send(params);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, e.g. the user backing out of SelectCarActivity, leaves earlier
        // choices as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_CAR_TYPE:
                    carconfig = data.getStringExtra("carConfig");
                    carbrand = data.getStringExtra("brand");
                    cartype = data.getStringExtra("subType");
                    carType.setText(carbrand + " " + cartype);
                    break;
                case SELECT_AREA_CODE:
                    // This branch sets only city, so province keeps whatever value it had before.
                    city = data.getStringExtra("city");
                    areaText.setText(city);
                    break;
            }
        }
    }

    CommonDialog mCommonDialog;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Messages arriving once the activity is finishing are dropped, so no view or dialog
            // is touched after it closes.
            if (!isFinishing()) {
                // what 102 carries a server reply as a JSONObject; its obj and act values pick the
                // branch.
                if (message.what == 102) {
                    if (message.obj != null) {
                        JSONObject jo = (JSONObject) message.obj;
                        Log.e(TAG, jo.toString());
                        if (jo.optString("obj").equals("user") &&
                                jo.optString("act").equals("cityprovince")) {
                            // Each object in provincecity maps keys to arrays of province entries;
                            // every entry becomes one Province tagged with that key, its order and
                            // name, and a City per string in its city array.
                            JSONArray array = jo.optJSONArray("provincecity");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.optJSONObject(i);
                                Iterator<String> iterator = jsonObject.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    JSONArray jsonArray = jsonObject.optJSONArray(key);

                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        Province pro = new Province();
                                        pro.setKey(key);
                                        JSONObject citysObj = jsonArray.optJSONObject(k);
                                        JSONArray cities = citysObj.optJSONArray("city");
                                        pro.setOrder(citysObj.optString("order"));
                                        pro.setProvince(citysObj.optString("province"));
                                        List<City> city = new ArrayList<City>();
                                        for (int j = 0; j < cities.length(); j++) {
                                            City s = new City();
                                            s.setCityName(cities.optString(j));
                                            city.add(s);
                                        }
                                        pro.setCities(city);
                                        provinceCities.add(pro);
                                    }
                                }
                            }
                            // Set only once the whole list has been parsed, which opens the area
                            // picker to taps.
                            isLoad = true;
                        } else if (jo.optString("obj").equals("user") &&
                                jo.optString("act").equals("drequirementadd")) {
                            // An empty ustr means success: info is shown in a dialog and 0x1004 is
                            // queued for one second later so the dialog is seen before the screen
                            // closes; otherwise ustr is shown as a toast and the form stays open.
                            if (Util.isEmpty(jo.optString("ustr"))) {
                                mCommonDialog = new CommonDialog(context,
                                        jo.optString("info"), true);
                                mCommonDialog.show();
                                mHandler.sendEmptyMessageDelayed(0x1004, 1000);
                            } else {
                                ToastUtil.showShortToast(context, jo.optString("ustr"));
                            }
                        }
                    }
                } else if (message.what == 0x1004) {
                    // Posts a MessageEvent tagged drequirementadd on the default EventBus, then
                    // closes this screen.
                    EventBus.getDefault().post(new MessageEvent("drequirementadd"));
                    finish();
                } else if (message.what == 0x10003) {
                    // Sent by the picker callback; province and city are joined with two spaces,
                    // e.g. province A and city B show as "A  B".
                    areaText.setText(province + "  " + city);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so APIConnection no longer delivers to this activity's handler.
        APIConnection.removeHandler(mHandler);
    }

    //展示地区选择框
    private void showPickerView() {// 弹出选择器
        // Rebuilt on every opening from provinceCities, so the outer index of options2Items always
        // matches the province index the picker returns.
        options2Items.clear();
        for (int i = 0; i < provinceCities.size(); i++) {
            ArrayList<String> options2Item = new ArrayList<String>();
            ArrayList<City> city = new ArrayList<City>();
            for (int j = 0; j < provinceCities.get(i).getCities().size(); j++) {
                String CityName = provinceCities.get(i).getCities().get(j).getCityName();
                options2Item.add(CityName);
            }
            options2Items.add(options2Item);
        }
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                province = provinceCities.get(options1).getPickerViewText();
                // options1 indexes the province and options2 the city within it, e.g. (2, 0) picks
                // the first city of the third province.
                city = options2Items.get(options1).get(options2);
                Log.d("sdk-api", "showPickerView," + province + "," + city);
                String tx = provinceCities.get(options1).getPickerViewText() +
                        options2Items.get(options1).get(options2);
                // The label update goes through mHandler as 0x10003, where it is also skipped if
                // the activity is finishing.
                mHandler.sendEmptyMessage(0x10003);
            }
        }).setTitleText("请选择").setDividerColor(Color.BLACK)
                .setTextColorCenter(resources.getColor(R.color.main_blue)) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        // provinceCities is the first column, its text taken from getPickerViewText, with
        // options2Items as the linked second column.
        pvOptions.setPicker(provinceCities, options2Items);
        pvOptions.show();
    }

}
