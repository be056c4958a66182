/*
 * Shows a list of offline partner outlets fetched from the server, plus a control that opens
 * i904Activity. onCreate builds the list and then posts a "websitelist" request. The reply arrives
 * in handleMessages, which turns each JSON entry into a WbsiteInfo and hands the list to the inner
 * OfflineShopAdapter. The adapter appends rather than replaces, so each reply adds to the rows
 * already shown; each row shows its index, province, city, address and phone. The params map and
 * the inflater are inherited from BaseActivity.
 */
package com.jalnelia.template.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.service.bean.WbsiteInfo;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.List;

public class OfflineShopActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before the request is sent, so that the adapter exists when the reply
        // is handled.
        initView();
        getOfflineList();
    }

    private void initView() {
        // The base-class initView(title, layout) sets the content view, so the findViewById calls
        // below only work after it.
        initView("线下合作网点", R.layout.offline_shop_main_layout);
        listview = (ListView) findViewById(R.id.listview);
        adapter = new OfflineShopAdapter();
        listview.setAdapter(adapter);
        // The activity itself is the click listener, and onClick routes by view id.
        findViewById(R.id.text1).setOnClickListener(this);

    }

    private void getOfflineList() {
        // The shared params map is cleared so that keys from an earlier request are not sent along
        // with this one.
        params.clear();
        params.put("obj", "user");
        params.put("act", "websitelist");
        APIConnection.send(params);
    }

    @Override
    public void onClick(View v) {
        // super runs first so that the base class still handles its own controls.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.text1:
                Intent intent = new Intent(this, i904Activity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        int what = msg.what;
        // Only messages with what 102 whose obj and act echo this request are handled, so replies
        // to other requests are ignored.
        if (what == 102) {
            JSONObject jo = (JSONObject) msg.obj;
            if (jo.optString("obj").equals("user") && jo.optString("act").equals("websitelist")) {
                JSONArray array = jo.optJSONArray("websitelist");
                // A missing or empty array leaves the list as it is.
                if (array != null && array.length() > 0) {
                    List<WbsiteInfo> wbsiteInfoList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        WbsiteInfo wbsiteInfo = new WbsiteInfo();
                        wbsiteInfo.setProvince(object.optString("province"));
                        wbsiteInfo.set_id(object.optString("_id"));
                        wbsiteInfo.setStatus(object.optString("status"));
                        wbsiteInfo.setAddress(object.optString("address"));
                        wbsiteInfo.setCity(object.optString("city"));
                        wbsiteInfo.setCompany(object.optString("company"));
                        wbsiteInfo.setEt(object.optString("et"));
                        wbsiteInfo.setPerson_id(object.optString("person_id"));
                        wbsiteInfo.setName(object.optString("name"));
                        wbsiteInfo.setPhone(object.optString("phone"));
                        wbsiteInfo.setTelephone(object.optString("telephone"));
                        wbsiteInfo.setType(object.optString("type"));
                        wbsiteInfo.setUt(object.optString("ut"));
                        wbsiteInfoList.add(wbsiteInfo);
                    }
                    // The adapter adds these outlets to the ones it already holds.
                    adapter.setData(wbsiteInfoList);
                }

            }
        }
    }

    OfflineShopAdapter adapter;

    /**
     * An inner class, so it can use the activity's inflater. Its list stays null until the first
     * setData, and the count, item and id methods check for that.
     */
    class OfflineShopAdapter extends BaseAdapter {
        List<WbsiteInfo> wbsiteInfoList;

        /**
         * Appends without clearing, so calling it twice with the same list shows every outlet
         * twice.
         */
        public void setData(List<WbsiteInfo> list) {
            if (wbsiteInfoList == null) {
                wbsiteInfoList = new ArrayList<>();
            }
            wbsiteInfoList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (wbsiteInfoList == null) ? 0 : wbsiteInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return (wbsiteInfoList == null) ? null : wbsiteInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (wbsiteInfoList == null) ? 0 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.offline_item_layout, null);
                viewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
                viewHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
                viewHolder.text3 = (TextView) convertView.findViewById(R.id.text3);
                viewHolder.text4 = (TextView) convertView.findViewById(R.id.text4);
                viewHolder.text5 = (TextView) convertView.findViewById(R.id.text5);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            WbsiteInfo info = wbsiteInfoList.get(position);
            // The first column shows the zero-based position, so the top row reads 0.
            viewHolder.text1.setText(String.valueOf(position));
            viewHolder.text2.setText(info.getProvince());
            viewHolder.text3.setText(info.getCity());
            viewHolder.text4.setText(info.getAddress());
            viewHolder.text5.setText(info.getPhone());

            return convertView;
        }
    }

    /**
     * Holds the five text views of one row; it is stored in the row's tag so that a recycled row
     * skips the lookups.
     */
    class ViewHolder {
        TextView text1;
        TextView text2;
        TextView text3;
        TextView text4;
        TextView text5;
    }

    ListView listview;


}
