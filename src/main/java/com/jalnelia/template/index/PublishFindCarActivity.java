/*
 * Collects a car-search request and hands the server's order reply to the payment screen. The car
 * model and the city are chosen in separate picker activities and come back through
 * onActivityResult. The source label is picked from an inline list that pushes the next row down
 * while it is open. sendRequest checks each field in a fixed order and sends one request. The
 * reply arrives in handleMessages, which fills mOrderReturnInfo and shows a dialog. doPay then
 * opens PayActivity either when the dialog is confirmed or after a 5-second timer, whichever comes
 * first.
 */
package com.jalnelia.template.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.Util;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.car.PayActivity;
import com.jalnelia.template.car.bean.OrderReturnInfo;
import com.jalnelia.template.index.adapter.SelectListAdapter;
import com.jalnelia.template.index.bean.SearchCarBean;
import com.jalnelia.template.view.MyListView;
import com.jalnelia.template.view.NormalDialog;
import com.jalrivia.car.R;

/**
 * Shared state: brand, subType, config and city are set only by picker results. country is set
 * only by the inline list. mOrderReturnInfo is set only by a successful reply.
 */
public class PublishFindCarActivity extends BaseActivity {
    private TextView text1, text2, text3, text2_1;
    private EditText edit2, edit4, edit5, edit6, edit7, edit8, edit9, edit10, edit11, edit12, edit13;
    private String config, subType, brand, country, city;
    NormalDialog normalDialog;
    SelectListAdapter adapter;
    ListView listview;
    LinearLayout.LayoutParams layoutParams;
    OrderReturnInfo mOrderReturnInfo;
    /**
     * Fixed labels shown by the inline list; the chosen entry becomes country and is sent as
     * "carsource".
     */
    private String[] countries = new String[]{"中东版", "美规", "加规", "欧规", "墨西哥版"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        initView("发布寻车", R.layout.publish_find_car_layout);
        text1 = findViewById(R.id.find_car_text1);
        text2 = findViewById(R.id.find_car_text2);
        text2_1 = findViewById(R.id.find_car_text2_1);
        layoutParams = (LinearLayout.LayoutParams) text2_1.getLayoutParams();
        text3 = findViewById(R.id.find_car_text3);
        text1.setOnClickListener(this);
        text2.setOnClickListener(this);
        text3.setOnClickListener(this);
        edit2 = findViewById(R.id.find_car_edit2);
        edit4 = findViewById(R.id.find_car_edit4);
        edit5 = findViewById(R.id.find_car_edit5);
        edit6 = findViewById(R.id.find_car_edit6);
        edit7 = findViewById(R.id.find_car_edit7);
        edit8 = findViewById(R.id.find_car_edit8);
        edit9 = findViewById(R.id.find_car_edit9);
        edit10 = findViewById(R.id.find_car_edit10);
        edit11 = findViewById(R.id.find_car_edit11);
        edit12 = findViewById(R.id.find_car_edit12);
        edit13 = findViewById(R.id.find_car_edit13);
        findViewById(R.id.find_car_text14).setOnClickListener(this);
        listview = (MyListView) findViewById(R.id.listview);
        adapter = new SelectListAdapter(this, countries);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes countries directly because the adapter was built from the same
                // array.
                country = countries[position];
                text2.setText(country);
                listview.setVisibility(View.GONE);
                // Closing the list resets the bottom margin of text2_1 to 0, undoing the margin
                // that reserved room for the open list.
                layoutParams.setMargins(0, (int) resources.getDimension(R.dimen.ten), 0, 0);
                text2_1.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Submit button; sendRequest may stop at a toast without sending anything.
            case R.id.find_car_text14:
                sendRequest();
                break;
            case R.id.find_car_text1:
                Intent intent = new Intent(this, SelectCarActivity.class);
                intent.putExtra("action", 5);
                // Request code 18 is matched in onActivityResult to read brand, subType and
                // carConfig.
                startActivityForResult(intent, 18);
                break;
            case R.id.find_car_text2:
                // Toggles the inline list. While it is open, text2_1 gets a bottom margin equal to
                // the list height so the list has room.
                if (listview.getVisibility() == View.GONE) {
                    listview.setVisibility(View.VISIBLE);
                    // height is 0 only before the list is first opened. measureListViewHeight
                    // gives a nonzero value at once. Message 1004 is posted with zero delay so it
                    // runs after layout, then replaces height with the list's real laid-out
                    // height. Later openings reuse that stored value.
                    if (height == 0) {
                        height = measureListViewHeight(listview);
                        handler.sendEmptyMessageDelayed(1004, 0);
                    } else {
                        layoutParams.setMargins(0, (int) resources.getDimension(R.dimen.ten), 0, height);
                        text2_1.setLayoutParams(layoutParams);
                    }
                } else {
                    listview.setVisibility(View.GONE);
                    layoutParams.setMargins(0, (int) resources.getDimension(R.dimen.ten), 0, 0);
                    text2_1.setLayoutParams(layoutParams);
                }
                break;
            case R.id.find_car_text3:
                Intent intent1 = new Intent(this, SelectCityActivity.class);
                intent1.putExtra("action", 6);
                // Request code 19 is matched in onActivityResult to read the city.
                startActivityForResult(intent1, 19);
                break;
            // Confirm button of the success dialog goes straight to payment without waiting for
            // the timer.
            case R.id.diaglog_confirm:
                doPay();
                break;
        }
    }

    /**
     * Cached pixel height of the opened list; 0 means not measured yet.
     */
    private int height;

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // 102 carries a server reply. Replies whose obj/act are not user/mysearchrequest are
        // ignored, so this screen reacts only to its own request.
        if (msg.what == 102) {
            JSONObject jsonObject = (JSONObject) msg.obj;
            if (jsonObject.optString("obj").equals("user") && jsonObject.optString("act").equals("mysearchrequest")) {
                // An empty error field means success; any non-empty error text is shown as a
                // toast, and the user stays on the form.
                if (Util.isEmpty(jsonObject.optString("error"))) {
                    mOrderReturnInfo = new OrderReturnInfo();
                    mOrderReturnInfo.setBody(jsonObject.optString("body"));
                    mOrderReturnInfo.setEarnest(jsonObject.optString("earnest"));
                    mOrderReturnInfo.setId(jsonObject.optString("id"));
                    mOrderReturnInfo.setSubject(jsonObject.optString("subject"));
                    mOrderReturnInfo.setType(jsonObject.optString("type"));
                    normalDialog = new NormalDialog(this, this, "发布成功!");
                    normalDialog.show();
                    // Auto-advance: if the dialog is not confirmed within 5000 ms, message 1003
                    // calls doPay.
                    handler.sendEmptyMessageDelayed(1003, 5000);
                } else {
                    Toast.makeText(this, jsonObject.optString("error"), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (msg.what == 1003) {
            doPay();
        } else if (msg.what == 1004) {
            // Runs after the list was made visible and laid out, so getHeight returns its real
            // height.
            height = listview.getHeight();
            layoutParams.setMargins(0, (int) resources.getDimension(R.dimen.ten), 0, height);
            text2_1.setLayoutParams(layoutParams);
        }
    }

    private void doPay() {
        // doPay can be reached from both the dialog button and the delayed 1003 message. Removing
        // the pending message means the payment screen is opened only once.
        if (handler.hasMessages(1003))
            handler.removeMessages(1003);
        if (normalDialog != null)
            normalDialog.dismiss();
        Intent intent = new Intent(this, PayActivity.class);
        // The summary for the payment screen is read from the visible texts (model line, region,
        // source, colour), not from the raw picker fields.
        SearchCarBean mSearchCarBean = new SearchCarBean();
        mSearchCarBean.setColor(edit2.getText().toString());
        mSearchCarBean.setName(text1.getText().toString());
        mSearchCarBean.setRegion(text3.getText().toString());
        mSearchCarBean.setCarsource(text2.getText().toString());
        intent.putExtra("OrderReturnInfo", mOrderReturnInfo);
        intent.putExtra("searchInfo", mSearchCarBean);
        intent.putExtra("action", 1);
        intent.putExtra("type", 0);
        startActivity(intent);
        // Finishing removes the form from the back stack, so returning from payment does not show
        // it again.
        finish();
    }

    private void sendRequest() {
        // params is the shared request map. Clearing it first keeps keys from an earlier failed or
        // sent attempt out of this request.
        params.clear();
        // Checks run in a fixed order. Each passing field is put into params and leads to the next
        // check. The first failure shows its toast and stops, so APIConnection.send runs only when
        // every check passes. Typed fields are tested after trim(), so blank-only input counts as
        // empty, but the untrimmed text is what gets sent. subType and config are sent without
        // their own check.
        if (TextUtils.isEmpty(brand)) {
            Toast.makeText(this, "请选择车型", Toast.LENGTH_SHORT).show();
        } else {
            params.put("carbrand", brand);
            params.put("cartype", subType);
            params.put("carconfig", config);
            if (TextUtils.isEmpty(country)) {
                Toast.makeText(this, "请选择国别", Toast.LENGTH_SHORT).show();
            } else {
                params.put("carsource", country);
                if (TextUtils.isEmpty(edit2.getText().toString().trim())) {
                    Toast.makeText(this, "请输入外观/内饰", Toast.LENGTH_SHORT).show();
                } else {
                    params.put("color", edit2.getText().toString());
                    if (TextUtils.isEmpty(city)) {
                        Toast.makeText(this, "请选择区域", Toast.LENGTH_SHORT).show();
                    } else {
                        params.put("region", city);
                        if (TextUtils.isEmpty(edit4.getText().toString().trim())) {
                            Toast.makeText(this, "请输入环保排放", Toast.LENGTH_SHORT).show();
                        } else {
                            params.put("discharge", edit4.getText().toString());
                            if (TextUtils.isEmpty(edit5.getText().toString().trim())) {
                                Toast.makeText(this, "请输入车辆现状", Toast.LENGTH_SHORT).show();
                            } else {
                                params.put("deadline", edit5.getText().toString());
                                if (TextUtils.isEmpty(edit6.getText().toString().trim())) {
                                    Toast.makeText(this, "请输入手续", Toast.LENGTH_SHORT).show();
                                } else {
                                    params.put("procedure", edit6.getText().toString());
                                    if (TextUtils.isEmpty(edit7.getText().toString().trim())) {
                                        Toast.makeText(this, "请输入发票种类", Toast.LENGTH_SHORT).show();
                                    } else {
                                        params.put("tickettype", edit7.getText().toString());
                                        if (TextUtils.isEmpty(edit8.getText().toString().trim())) {
                                            Toast.makeText(this, "请输入开票金额", Toast.LENGTH_SHORT).show();
                                        } else {
                                            params.put("ticketvalue", edit8.getText().toString());
                                            if (TextUtils.isEmpty(edit9.getText().toString().trim())) {
                                                Toast.makeText(this, "请输入配置要求", Toast.LENGTH_SHORT).show();
                                            } else {
                                                params.put("config", edit9.getText().toString());
                                                if (TextUtils.isEmpty(edit10.getText().toString().trim())) {
                                                    Toast.makeText(this, "请输入其他要求", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    params.put("other", edit10.getText().toString());
                                                    if (TextUtils.isEmpty(edit11.getText().toString().trim())) {
                                                        Toast.makeText(this, "请输入联系人", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        params.put("name", edit11.getText().toString());
                                                        if (TextUtils.isEmpty(edit12.getText().toString().trim())) {
                                                            Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            params.put("phone", edit12.getText().toString());
                                                            if (TextUtils.isEmpty(edit13.getText().toString().trim())) {
                                                                Toast.makeText(this, "请输入有效期天数", Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                params.put("days", edit13.getText().toString());
                                                                // earnest, obj and act are fixed values, not taken
                                                                // from the form. The reply is matched on the same
                                                                // obj and act in handleMessages.
                                                                params.put("earnest", "1000");
                                                                params.put("obj", "user");
                                                                params.put("act", "mysearchrequest");
                                                                APIConnection.send(params);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers leave the previous selection unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 18:
                    brand = data.getStringExtra("brand");
                    subType = data.getStringExtra("subType");
                    config = data.getStringExtra("carConfig");
                    // Shows the three picker values joined by single spaces, for example brand
                    // "A", subType "B", config "C" gives "A B C".
                    text1.setText(brand + " " + subType + " " + config);
                    break;
                case 19:
                    city = data.getStringExtra("city");
                    text3.setText(city);
                    break;
            }
        }
    }

    /**
     * Sums each item's measured height plus the dividers between items. For example, 5 items of 40
     * px with a 1 px divider give 5×40 + 1×4 = 204.
     */
    public int measureListViewHeight(ListView listView) {
        int totalHeight = 0;
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // measure(0, 0) passes MeasureSpec.UNSPECIFIED for both sides, so each row reports its
            // natural size.
            listItem.measure(0, 0);  //计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
        }
        // 加上子项间分隔符占用的高度
        totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
        return totalHeight;
    }
}
