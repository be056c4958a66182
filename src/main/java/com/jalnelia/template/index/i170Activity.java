/*
 * Lists flash-sale cars page by page and opens CarDetailActivity with action 2 and the car's id
 * when a row is tapped. getList posts a "seccarlist" request for curPage when the screen is
 * created and again on each load-more pull. Pull-to-refresh is switched off and onRefresh does
 * nothing. Each reply reaches handleMessages, where the "carseclist" array is turned into
 * SeccarInfo objects and appended to the adapter. Load-more is disabled once a reply brings back
 * no entries or fewer than five.
 */
package com.jalnelia.template.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.index.bean.SeccarInfo;
import com.jalnelia.template.view.KJListView;
import com.jalnelia.template.view.KJRefreshListener;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.List;

public class i170Activity extends BaseActivity implements KJRefreshListener {
    KJListView listView;
    ListAdapter adapter;
    /**
     * Defaults to 0, so the first request asks for page 0. It advances only after a non-empty page
     * arrives, so each page number is sent until data comes back for it.
     */
    int curPage ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        getList();
    }

    private void getList(){
        params.clear();
        params.put("obj","user");
        params.put("act","seccarlist");
        params.put("page_num",curPage);
        APIConnection.send(params);
    }

    private void initView() {
        initView("特价秒杀", R.layout.i170_main_layout);
        listView = (KJListView)findViewById(R.id.list);
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setPullLoadEnable(true);
        // With refresh disabled, the list only ever grows through load-more; nothing clears or
        // reloads it.
        listView.setPullRefreshEnable(false);
        listView.setLoadMoreText("正在加载更多数据...");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(i170Activity.this,CarDetailActivity.class);
                intent.putExtra("action",2);
                // The clicked position is one ahead of the adapter index, so 1 is subtracted: a
                // tap at list position 1 reads adapter item 0.
                intent.putExtra("carId",((SeccarInfo)adapter.getItem(position - 1)).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        if(msg.what == 102){
            JSONObject jo = (JSONObject) msg.obj;
            if(jo.optString("obj").equals("user")){
                if(jo.optString("act").equals("seccarlist")){
                    JSONArray array = jo.optJSONArray("carseclist");
                    // A missing or empty array is taken as the end of the data, and load-more is
                    // turned off without touching curPage or the adapter.
                    if(array != null && array.length() > 0){
                        List<SeccarInfo> temp = new ArrayList<>();
                        for (int i = 0;i<array.length();i++){
                            JSONObject item = array.optJSONObject(i);
                            // Null entries are skipped, and they do not count toward the five-item
                            // check below.
                            if(item != null){
                                SeccarInfo seccarInfo = new SeccarInfo();
                                seccarInfo.setId(item.optString("id"));
                                // The image URL is built by prefixing MyApplication.imagePah to
                                // the file id "fid".
                                seccarInfo.setCar_url(MyApplication.imagePah + item.optString("fid"));
                                seccarInfo.setCarsource(item.optString("carsource"));
                                seccarInfo.setColor(item.optString("color"));
                                seccarInfo.setCompanyname(item.optString("companyname"));
                                seccarInfo.setDeadline(item.optString("deadline"));
                                seccarInfo.setName(item.optString("name"));
                                seccarInfo.setPrice(item.optString("price"));
                                seccarInfo.setNumber(item.optInt("num"));
                                seccarInfo.setStatus(item.optString("status"));
                                seccarInfo.setTime(item.optLong("time"));
                                seccarInfo.setSeckillvalue(item.optString("seckillvalue"));
                                temp.add(seccarInfo);
                            }
                        }
                        // The page is counted even if every entry was null, as long as the array
                        // itself was non-empty.
                        curPage ++;
                        // A short page is treated as the last one but is still appended. For
                        // example, a page of 3 cars is shown, then load-more stops.
                        if(temp.size() < 5){
                            listView.setPullLoadEnable(false);
                        }
                        adapter.setData(temp);
                    }else {
                        listView.setPullLoadEnable(false);
                    }
                }
                // This runs for every "user" reply, including acts other than seccarlist, so the
                // loading indicator always stops once such a reply arrives.
                listView.stopRefreshData();
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        getList();
    }

    /**
     * Backs the list with a growing list of SeccarInfo rows and binds each row's texts, image and
     * status icon.
     */
    class ListAdapter extends BaseAdapter {

        /**
         * Stays null until the first page arrives. Until then getCount returns 0 and getItem
         * returns null.
         */
        private List<SeccarInfo> list;

        /**
         * Appends rather than replaces, so pages build up in the order their replies arrive, and a
         * repeated page would show its rows twice.
         */
        public void setData(List<SeccarInfo> data){
            if(list == null){
                list = new ArrayList<>();
            }
            list.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list == null ? 0:list.size();
        }

        @Override
        public Object getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return list == null ? 0 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows inflate the item layout once and keep their child views in a ViewHolder
            // tag. Recycled rows reuse that tag instead of looking the views up again.
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.i170_list_item_layout,null);
                viewHolder.imageView = (ImageView)convertView.findViewById(R.id.car_image);
                viewHolder.text1 = (TextView)convertView.findViewById(R.id.car_name);
                viewHolder.text2 = (TextView)convertView.findViewById(R.id.car_price);
                viewHolder.text3 = (TextView)convertView.findViewById(R.id.sale_price);
                viewHolder.text4 = (TextView)convertView.findViewById(R.id.sale_num);
                viewHolder.text5 = (TextView)convertView.findViewById(R.id.source);
                viewHolder.text6 = (TextView)convertView.findViewById(R.id.deadline);
                viewHolder.text7 = (TextView)convertView.findViewById(R.id.color);
                viewHolder.text8 = (TextView)convertView.findViewById(R.id.shoptype);
                viewHolder.text9 = (TextView)convertView.findViewById(R.id.time);
                viewHolder.status = (ImageView)convertView.findViewById(R.id.status);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // getView is only reached when getCount is above zero, which means list is already
            // non-null here.
            SeccarInfo item = list.get(position);
            MyApplication.getInstance().getImageLoader().displayImage(item.getCar_url(),viewHolder.imageView);
            viewHolder.text1.setText(item.getName());
            viewHolder.text2.setText("价格" + item.getPrice() + "万");
            viewHolder.text3.setText("秒杀价：" + item.getSeckillvalue() + "万");

            // getNumber comes from optInt("num"), so a missing field shows as 0.
            viewHolder.text4.setText("数量:" + item.getNumber() + "辆");

            viewHolder.text5.setText(item.getCarsource());
            viewHolder.text6.setText(item.getDeadline());
            viewHolder.text7.setText(item.getColor());
            viewHolder.text8.setText(item.getCompanyname());

            // Rows are styled by matching the status text exactly against three values. A status
            // that matches none of them leaves text9 and the status image as they were when the
            // recycled row was last bound.
            if("活动正在进行".equals(item.getStatus())){
                // The time is shown as the raw long read from "time", with no formatting.
                viewHolder.text9.setText("结束倒计时:" + item.getTime());
                viewHolder.status.setVisibility(View.GONE);
            }else if("活动已结束".equals(item.getStatus())){
                viewHolder.text9.setText("");
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.status.setImageResource(R.mipmap.activity_end);
            }else if("活动未开始".equals(item.getStatus())){
                viewHolder.text9.setText("开始时间:" + item.getTime());
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.status.setImageResource(R.mipmap.activity_start);
            }


            return convertView;
        }

        /**
         * Caches the row's child views so getView can rebind a recycled row without findViewById.
         */
        class ViewHolder{
            ImageView imageView,status;
            TextView text1,text2,text3,text4,text5,text6,text7,text8,text9;
        }
    }
}
