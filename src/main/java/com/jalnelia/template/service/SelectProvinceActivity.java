/*
 * Lets the user pick a province and city from an expandable list loaded from the server, then
 * returns them to the caller as an activity result. The type extra decides which activity class
 * the result intent names: 0 gives i904Activity and 1 gives SubmitOrderActivity. The
 * "cityprovince" reply arrives in handleMessages, which flattens the keyed groups into
 * ProvinceCity objects for ProvinceAdapter, one group per province with its cities as children. A
 * SideBar jumps to the first group for a touched letter, and a child tap puts the province and
 * city into the result.
 */
package com.jalnelia.template.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.car.SubmitOrderActivity;
import com.jalnelia.template.service.adapter.ProvinceAdapter;
import com.jalnelia.template.service.bean.ProvinceCity;
import com.jalnelia.template.view.SideBar;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectProvinceActivity extends BaseActivity {

    ExpandableListView mExpandableListView;

    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is absent, which selects i904Activity.
        type = getIntent().getIntExtra("type", 0);
        initView();
    }

    private void initView() {
        initView("选择城市", R.layout.select_province_main_layout);
        mExpandableListView = (ExpandableListView) findViewById(R.id.expandlistview);
        mSideBar = (SideBar) findViewById(R.id.sidrbar);
        textView = (TextView) findViewById(R.id.dialog);
        // The sidebar shows the touched letter in this text view.
        mSideBar.setTextView(textView);

        //设置右侧[A-Z]快速导航栏触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s);
                // -1 means no group exists for that letter, so the list stays where it is.
                if (position != -1) {
                    mExpandableListView.setSelectedGroup(position);
                }

            }
        });


        adapter = new ProvinceAdapter(this);
        mExpandableListView.setAdapter(adapter);



        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = null;
                if(type == 0){
                     intent = new Intent(context, i904Activity.class);
                }else if(type == 1){
                     intent = new Intent(context, SubmitOrderActivity.class);
                }

                // Group items are ProvinceCity objects and child items are city strings, as built
                // in handleMessages.
                intent.putExtra("province", ((ProvinceCity) adapter.getGroup(groupPosition)).getProvince());
                intent.putExtra("city", (String) adapter.getChild(groupPosition, childPosition));
                setResult(RESULT_OK, intent);
                context.finish();
                // Returning false reports the click as not consumed.
                return false;
            }
        });

        // The request is sent only after the adapter exists, so the reply can be loaded into it.
        getProvinceList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    private void getProvinceList() {
        params.clear();
        params.put("obj", "user");
        params.put("act", "cityprovince");
        APIConnection.send(params);
    }


    ProvinceAdapter adapter;
    private TextView textView;
    private SideBar mSideBar;

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        int what = msg.what;
        if (what == 102) {
            JSONObject jo = (JSONObject) msg.obj;
            if (jo.optString("obj").equals("user") && jo.optString("act").equals("cityprovince")) {
                JSONArray array = jo.optJSONArray("provincecity");
                List<ProvinceCity> provinceCities = new ArrayList<>();
                // Each array element is an object whose keys each map to an array of items, and
                // each item becomes one ProvinceCity tagged with that key. Example:
                // [{"A":[{"province":"P","order":"1","city":["c1","c2"]}]}] gives one ProvinceCity
                // with key A, province P, order 1 and cities [c1, c2].
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.optJSONObject(i);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONArray values = jsonObject.optJSONArray(key);
                        for (int j = 0; j < values.length(); j++) {
                            ProvinceCity provincecity = new ProvinceCity();
                            provincecity.setKey(key);
                            JSONObject item = values.optJSONObject(j);
                            JSONArray citys = item.optJSONArray("city");
                            provincecity.setOrder(item.optString("order"));
                            provincecity.setProvince(item.optString("province"));
                            List<String> cities = new ArrayList<>();
                            for (int m = 0; m < citys.length(); m++) {
                                cities.add(citys.optString(m));
                            }
                            provincecity.setCities(cities);
                            provinceCities.add(provincecity);
                        }
                    }
                }
                // The adapter receives the list once, after the whole reply has been parsed.
                adapter.setData(provinceCities);

            }
        }
    }


}
