/*
 * Shows one shop, named by the "shopId" extra, as a header with its name and picture above a paged
 * list of its cars. getShopDetail sends a "user"/"shopdetail" request for page curPage of pageSize
 * items. handleMessages fills the title, the header image and CarAdapter from the matching reply,
 * and moves curPage forward only when a full page arrived. Pulling to load more calls
 * getShopDetail again, while pull-to-refresh is switched off. Tapping a car opens
 * CarDetailActivity with its id and action 1.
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
import com.jalnelia.template.index.bean.CarDetail;
import com.jalnelia.template.view.KJListView;
import com.jalnelia.template.view.KJRefreshListener;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailActivity extends BaseActivity implements KJRefreshListener {

	KJListView mListView;
	CarAdapter adapter;
	private ImageView imageView;
	String shopId;
	/**
	 * Rows asked for per page; a reply shorter than this is taken as the last page.
	 */
	int pageSize = 10;
	/**
	 * Zero-based page to request next. It starts at 0 and handleMessages advances it only after a
	 * full page.
	 */
	int curPage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shopId = getIntent().getStringExtra("shopId");
		initView();
	}
	
	private void initView() {	
		initView("", R.layout.shop_detail_layout);
		View head = inflater.inflate(R.layout.shop_detail_head_layout, null);
		imageView = (ImageView) head.findViewById(R.id.shop_image);
		mListView =(KJListView) findViewById(R.id.car_list);
		adapter = new CarAdapter();
		mListView.addHeaderView(head);
		mListView.setAdapter(adapter);
		mListView.setOnRefreshListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long arg3) {
				// position 0 is the shop header, not a car
				if(position < 1 || position - 1 >= adapter.getCount()){
					return;
				}
				Intent intent = new Intent(ShopDetailActivity.this, CarDetailActivity.class);
				intent.putExtra("carId", ((CarDetail)adapter.getItem(position-1)).getId());
				intent.putExtra("action", 1);
				context.startActivity(intent);
			}
		});
		getShopDetail();
	}
	
	
	private void getShopDetail() {
		// params is shared with the base class, and clearing it drops keys left by any earlier
		// request.
		params.clear();
		params.put("obj", "user");
		params.put("act", "shopdetail");
		params.put("page_num", curPage);
		params.put("page_size", pageSize);
		params.put("id", shopId);
		APIConnection.send(params);	
	}




	@Override
	public void onClick(View v) {
		super.onClick(v);
		
	}

	@Override
	public void handleMessages(Message message) {
		super.handleMessages(message);
		if(message.what == 102){
			JSONObject jsonObject = (JSONObject) message.obj;
			if(jsonObject.optString("obj").equals("user") && jsonObject.optString("act").equals("shopdetail")){
				String shopName = jsonObject.optString("shopname");
				titleName.setText(shopName);
				// imagePah is a prefix joined to the file name the server sends, both for the
				// header picture and for each car's "fid".
				String pic = MyApplication.imagePah+jsonObject.optString("shoppic");
				MyApplication.getInstance().getImageLoader().displayImage(pic, imageView);
				JSONArray jsonArray = jsonObject.optJSONArray("carinfo");
				if(jsonArray != null && jsonArray.length() > 0){
					List<CarDetail> carDetails = new ArrayList<CarDetail>();
					for(int m=0 ;m <jsonArray.length();m++){
						CarDetail carDetail = new CarDetail();
						JSONObject subitem = jsonArray.optJSONObject(m);
						carDetail.setPrice(subitem.optString("price"));
						carDetail.setCarsource(subitem.optString("carsource"));
						carDetail.setDate(subitem.optString("date"));
						carDetail.setDeadline(subitem.optString("deadline"));
						carDetail.setId(subitem.optString("id"));
						carDetail.setName(subitem.optString("name"));
						carDetail.setSale(subitem.optString("sale"));
						carDetail.setCarImage(MyApplication.imagePah+subitem.optString("fid"));
						carDetails.add(carDetail);
					}
					// A reply for page 0 replaces the list instead of appending to it; this
					// happens only when the reply contains cars.
					if(curPage == 0){
						adapter.clear();
					}
					// With pageSize 10, a first reply of 10 cars moves curPage to 1 and keeps
					// load-more on. A next reply of 4 cars is appended, turns load-more off and
					// leaves curPage at 1.
					if(carDetails.size()<pageSize){
						mListView.setPullLoadEnable(false);
					}else {
						mListView.setPullLoadEnable(true);
						curPage++;
					}
					adapter.addData(carDetails);
				}else {
					// An absent or empty car array ends paging without clearing the rows already
					// shown.
					mListView.setPullLoadEnable(false);
				}
				
				// Called on every matching reply, so the list leaves its loading state even when
				// no cars came back.
				mListView.stopLoadMore();
				
			}
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		getShopDetail();
	}
	
	
	class CarAdapter extends BaseAdapter{

		/**
		 * Created on the first addData; until then every accessor treats the adapter as empty.
		 */
		private List<CarDetail> cars;



		public void clear() {
			if(cars != null){
				cars.clear();
			}
		}
		
		public void addData(List<CarDetail> carDetails) {
			if(cars == null){
				cars = new ArrayList<CarDetail>();
			}
			cars.addAll(carDetails);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return cars == null?0:cars.size();
		}

		@Override
		public Object getItem(int arg0) {
			return cars == null?null:cars.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Item ids are simply the row positions.
			return cars == null?0:arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder viewHolder;
			if(arg1 == null){
				viewHolder = new ViewHolder();
				// Each row is inflated once and its child views are cached in a ViewHolder tag, so
				// a recycled row only has its text and image rebound.
				arg1 = inflater.inflate(R.layout.shopdetai_car_list_item_layout, null);
				viewHolder.carsourceText = (TextView) arg1.findViewById(R.id.source);
				viewHolder.imageView = (ImageView) arg1.findViewById(R.id.car_image);
				viewHolder.dateText = (TextView) arg1.findViewById(R.id.date);
				viewHolder.deadlineText = (TextView) arg1.findViewById(R.id.deadline);
				viewHolder.nameText = (TextView) arg1.findViewById(R.id.car_name);
				viewHolder.priceText = (TextView) arg1.findViewById(R.id.car_price);
				viewHolder.saleText = (TextView) arg1.findViewById(R.id.sale);
				arg1.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) arg1.getTag();
			}
			// The list asks only for positions below getCount, so cars is non-null here.
			CarDetail carDetail = cars.get(arg0);
			viewHolder.carsourceText.setText("["+carDetail.getCarsource()+"]");
			viewHolder.dateText.setText(carDetail.getDate());
			viewHolder.deadlineText.setText("["+carDetail.getDeadline()+"]");
			viewHolder.nameText.setText(carDetail.getName());
			// A price of "12.5" is shown as "价格:12.5万".
			viewHolder.priceText.setText("价格:"+carDetail.getPrice()+"万");
			viewHolder.saleText.setText("销量:"+carDetail.getSale());
			MyApplication.getInstance().getImageLoader().displayImage(carDetail.getCarImage(), viewHolder.imageView);
			return arg1;
		}
		
		class ViewHolder{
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
