/*
 * Lists car brands grouped under index letters, with a letter side bar for jumping through them.
 * initView builds the views and sends the findbrandlist request. handleMessages turns the response
 * into CarModel entries with their sub-types and hands them to CarModelNewAdapter. The side bar
 * stays hidden until that data arrives. Picking a car in the adapter calls back into onCarBrand,
 * which opens NewCarListActivity.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.utils.StringUtils;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.index.adapter.CarModelNewAdapter;
import com.jalnelia.template.index.bean.CarModel;
import com.jalnelia.template.index.bean.SubCarModel;
import com.jalnelia.template.view.SideBar;
import com.shizhefei.view.coolrefreshview.CoolRefreshView;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 品牌找车
 */

public class FindCarActivity extends BaseActivity implements CarModelNewAdapter.OnCarItemSelect {

    CarModelNewAdapter carModelNewAdapter;
    private TextView titleText;
    private ListView listview;
    private SideBar mSideBar;
    private TextView dialogTxt;
    CoolRefreshView coolRefreshView;

    private String brand;
    private String subType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        brand = getIntent().getStringExtra("brand");
        subType = getIntent().getStringExtra("subType");
        initView();
    }

    private void initView() {
        initViewWithNoTitle(R.layout.activity_find_car);
        mSideBar = (SideBar) findViewById(R.id.sidrbar);
        listview = (ListView) findViewById(R.id.expandlistview);
        coolRefreshView = (CoolRefreshView) findViewById(R.id.scrollview);
        // Pull-to-refresh is switched off; the list is loaded once, when the screen is built.
        coolRefreshView.setEnabled(false);
        dialogTxt = (TextView) findViewById(R.id.dialog);
        mSideBar.setTextView(dialogTxt);
        // Hidden until handleMessages has data for it to index.
        mSideBar.setVisibility(View.GONE);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection returns -1 for a letter with no entries, and the list then
                // stays where it is.
                int position = carModelNewAdapter.getPositionForSection(s);
                if (position != -1) {
                    listview.setSelection(position);
                }
            }
        });
        carModelNewAdapter = new CarModelNewAdapter(this, this, 3, true);
        listview.setAdapter(carModelNewAdapter);
        // The activity itself handles the back button, in onClick.
        findViewById(R.id.iv_back).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("品牌找车");
        getCarList();
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                leftClick();
                break;
            default:
                break;
        }
    }
    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // Only messages whose what is 102 and whose obj and act match the brand request are
        // parsed.
        if (msg.what == 102) {
            JSONObject jo = (com.jalnelia.sdk.JSONObject) msg.obj;
            if (jo.optString("obj").equals("user")) {
                if (jo.optString("act").equals("findbrandlist")) {
                    com.jalnelia.sdk.JSONArray cars = jo.optJSONArray("cartype");
                    // A null or empty cartype array leaves the adapter and side bar untouched.
                    if (cars != null && cars.length() > 0) {
                        List<CarModel> carModels = new ArrayList<>();
                        for (int i = 0; i < cars.length(); i++) {
                            JSONObject item = cars.optJSONObject(i);
                            // Each key of an object is a group letter mapping to an array of cars;
                            // the key is upper-cased into the sort key, so a key "b" files its
                            // cars under "B".
                            Iterator<String> iterator = item.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                JSONArray data = item.optJSONArray(key);
                                for (int j = 0; j < data.length(); j++) {
                                    CarModel carModel = new CarModel();
                                    JSONObject car = data.optJSONObject(j);
                                    carModel.setSortKey(key.toUpperCase());
                                    carModel.setOrder(car.optString("order"));
                                    carModel.setType(car.optString("type"));
                                    JSONArray subTypes = car.optJSONArray("subtype");
                                    List<SubCarModel> subs = new ArrayList<>();
                                    // A missing subtype array gives the car an empty sub-type list
                                    // instead of failing.
                                    for (int m = 0; subTypes != null && m < subTypes.length(); m++) {
                                        SubCarModel mSubCarModel = new SubCarModel();
                                        JSONObject subItem = subTypes.optJSONObject(m);
                                        // A sub-type is kept only when both its type and its
                                        // picture are non-empty; the picture path is prefixed with
                                        // MyApplication.imagePah to form the image address.
                                        if (!StringUtils.isEmpty(subItem.optString("type")) && !StringUtils.isEmpty(subItem.optString("picture"))){
                                            mSubCarModel.setName(subItem.optString("type"));
                                            mSubCarModel.setImageUrl(MyApplication.imagePah + subItem.optString("picture"));
                                            subs.add(mSubCarModel);
                                        }

                                    }
                                    carModel.setSubType(subs);
                                    carModels.add(carModel);
                                }
                            }
                        }
                        // The side bar is shown only after the adapter holds the grouped data.
                        carModelNewAdapter.setData(carModels);
                        mSideBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void getCarList() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("obj", "user");
        params.put("act", "findbrandlist");
        APIConnection.send(new JSONObject(params));
    }


    @Override
    public void onCarBrand(String brand, String subType) {
        Intent intent = new Intent(context, NewCarListActivity.class);
        intent.putExtra("carbrand", brand);
        intent.putExtra("cartype", subType);
        startActivity(intent);
    }
}
