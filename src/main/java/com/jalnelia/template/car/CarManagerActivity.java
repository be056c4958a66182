/*
 * Lists the cars returned by carpersonlist and opens CarDetailActivity for the tapped one.
 * initView binds the views, sets the adapter and then sends the request through the shared params
 * map. The reply arrives at handleMessages as a what 102 message whose obj is a JSONObject. That
 * method matches obj and act, turns each data row into a CarDetail and hands the new list to
 * CarAdapter, which draws the rows. The adapter is set on the ListView before the request goes
 * out, so the reply always finds an adapter to fill.
 */
package com.jalnelia.template.car;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.index.CarDetailActivity;
import com.jalnelia.template.index.bean.CarDetail;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆管理: the cars the user has published (user/carpersonlist). A tap opens the car's detail.
 */
public class CarManagerActivity extends BaseActivity {
    private ListView listView;
    private TextView emptyText;
    /**
     * Created once in initView and reused; each successful reply replaces its whole list.
     */
    private CarAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // The findViewById calls below rely on this call having set the layout that holds listview
        // and empty_text.
        initView("车辆管理", R.layout.car_manager_layout);
        listView = (ListView) findViewById(R.id.listview);
        emptyText = (TextView) findViewById(R.id.empty_text);
        adapter = new CarAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CarManagerActivity.this, CarDetailActivity.class);
                // The position indexes the adapter's current list, so the id sent as carId belongs
                // to the row that was tapped. The extra action is fixed at 0 on this screen.
                intent.putExtra("carId", ((CarDetail) adapter.getItem(position)).getId());
                intent.putExtra("action", 0);
                startActivity(intent);
            }
        });
        // Sent last, after the adapter exists, because handleMessages calls adapter.setData on the
        // reply.
        getCarList();
    }

    private void getCarList() {
        // params is shared by the activity's requests, so it is cleared first to drop keys left
        // over from an earlier one. The reply echoes obj and act, which handleMessages matches.
        params.clear();
        params.put("obj", "user");
        params.put("act", "carpersonlist");
        APIConnection.send(params);
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // Only what 102 replies whose obj and act match this request are handled here; any other
        // message passes through this method untouched after the base class has seen it.
        if (msg.what == 102) {
            JSONObject jo = (JSONObject) msg.obj;
            if (jo.optString("obj").equals("user") && jo.optString("act").equals("carpersonlist")) {
                // A blank or missing error value means success. Any error text is shown as a
                // toast, and the list keeps its previous rows.
                if (TextUtils.isEmpty(jo.optString("error"))) {
                    List<CarDetail> cars = new ArrayList<>();
                    JSONArray data = jo.optJSONArray("data");
                    // With no data array, an empty list is passed on, which hides the list and
                    // shows the empty text.
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.optJSONObject(i);
                            CarDetail carDetail = new CarDetail();
                            carDetail.setId(item.optString("id"));
                            carDetail.setName(item.optString("name"));
                            carDetail.setPrice(item.optString("price"));
                            carDetail.setCarsource(item.optString("carsource"));
                            carDetail.setDate(item.optString("date"));
                            carDetail.setDeadline(item.optString("deadline"));
                            carDetail.setSale(item.optString("sale"));
                            // The image URL is the shared prefix MyApplication.imagePah followed
                            // by the row's fid; for example, prefix P and fid abc give Pabc.
                            carDetail.setCarImage(MyApplication.imagePah + item.optString("fid"));
                            cars.add(carDetail);
                        }
                    }
                    adapter.setData(cars);
                    // The empty text stands in for the list when nothing is published.
                    emptyText.setVisibility(cars.size() == 0 ? View.VISIBLE : View.GONE);
                    listView.setVisibility(cars.size() == 0 ? View.GONE : View.VISIBLE);
                } else {
                    Toast.makeText(this, jo.optString("error"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    class CarAdapter extends BaseAdapter {
        private List<CarDetail> cars = new ArrayList<>();

        /**
         * Takes the caller's list object instead of copying it, then notifies the view so that
         * getCount and getView read the new rows.
         */
        public void setData(List<CarDetail> list) {
            cars = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return cars.size();
        }

        @Override
        public Object getItem(int position) {
            return cars.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, since the car ids are Strings.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row already holds its ViewHolder in its tag, so the seven child lookups
            // run only when a row is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated with a null parent, so the layout attributes on the row's root element
                // are not applied.
                convertView = inflater.inflate(R.layout.shopdetai_car_list_item_layout, null);
                viewHolder.carsourceText = (TextView) convertView.findViewById(R.id.source);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.car_image);
                viewHolder.dateText = (TextView) convertView.findViewById(R.id.date);
                viewHolder.deadlineText = (TextView) convertView.findViewById(R.id.deadline);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.car_name);
                viewHolder.priceText = (TextView) convertView.findViewById(R.id.car_price);
                viewHolder.saleText = (TextView) convertView.findViewById(R.id.sale);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            CarDetail carDetail = cars.get(position);
            // Source and deadline are wrapped in brackets, and the price gets the 价格: label and
            // the 万 unit, so a car priced 12.5 reads 价格:12.5万.
            viewHolder.carsourceText.setText("[" + carDetail.getCarsource() + "]");
            viewHolder.dateText.setText(carDetail.getDate());
            viewHolder.deadlineText.setText("[" + carDetail.getDeadline() + "]");
            viewHolder.nameText.setText(carDetail.getName());
            viewHolder.priceText.setText("价格:" + carDetail.getPrice() + "万");
            viewHolder.saleText.setText("销量:" + carDetail.getSale());
            // On each bind, the shared image loader is asked to load this car's URL into the
            // possibly recycled ImageView.
            MyApplication.getInstance().getImageLoader().displayImage(carDetail.getCarImage(), viewHolder.imageView);
            return convertView;
        }

        class ViewHolder {
            TextView carsourceText;
            ImageView imageView;
            TextView dateText;
            TextView deadlineText;
            TextView nameText;
            TextView priceText;
            TextView saleText;
        }
    }
}
