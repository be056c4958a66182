/*
 * Builds the home screen: a pull-to-refresh container holding an ad banner, a fixed set of
 * shortcut entries and two car grids. initView wires the views and sends the homepage request,
 * which is sent again on each pull. handleMessages parses the reply into banner images and car
 * beans for the two grid adapters, then ends the refresh. Most shortcuts open a screen directly,
 * but one first sends a shopquery request and opens the shop application screen only if the reply
 * carries info. Banner autoplay follows the fragment lifecycle.
 */
package com.jalnelia.template.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.BaseFragment;
import com.jalnelia.template.index.adapter.IndexGrid1Adapter;
import com.jalnelia.template.index.adapter.IndexGridAdapter;
import com.jalnelia.template.index.bean.AdvertiseBean;
import com.jalnelia.template.index.bean.CarBean;
import com.jalnelia.template.view.DefaultHeader;
import com.jalnelia.template.view.MyGridView;
import com.shizhefei.view.coolrefreshview.CoolRefreshView;
import com.shizhefei.view.coolrefreshview.SimpleOnPullListener;
import com.jalrivia.car.R;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页视图
 */
public class IndexFragment extends BaseFragment implements View.OnClickListener,OnBannerListener{
	private CoolRefreshView coolRefreshView;
	private Banner mBanner;
	/**
	 * Holds the ads last shown, refilled by updateBanner in the same order as the banner images.
	 */
	List<AdvertiseBean> advertiseBeanList;
	private IndexGridAdapter gridAdapter;
	private IndexGrid1Adapter gridAdapter1;
	private MyGridView gridView1,gridView2;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Autoplay starts here and in onResume, and stops in onPause.
	 * The null check covers the case where no view has been built.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (mBanner != null)
			mBanner.startAutoPlay();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mBanner != null)
			mBanner.startAutoPlay();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.index_fragment_layout1, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBanner != null)
			mBanner.stopAutoPlay();
	}

	private void initView(View view) {
		coolRefreshView = (CoolRefreshView) view.findViewById(R.id.scrollview);
		coolRefreshView.setBackgroundColor(Color.WHITE);
		// Each pull sends the homepage request; the spinner stops only when that reply is handled.
		coolRefreshView.addOnPullListener(new SimpleOnPullListener(){
			@Override
			public void onRefreshing(CoolRefreshView refreshView) {
				requestData();
			}
		});
		coolRefreshView.setPullHeader(new DefaultHeader());
		// All these entries go to onClick, which switches on the view id.
		view.findViewById(R.id.index_text1_1_1).setOnClickListener(this);
		view.findViewById(R.id.index_text1_1_2).setOnClickListener(this);
		view.findViewById(R.id.index_text1_2_1).setOnClickListener(this);
		view.findViewById(R.id.index_text1_2_2).setOnClickListener(this);
		view.findViewById(R.id.index_text2_1_1).setOnClickListener(this);
		view.findViewById(R.id.index_text2_1_2).setOnClickListener(this);
		view.findViewById(R.id.index_text2_2_1).setOnClickListener(this);
		view.findViewById(R.id.index_text2_2_2).setOnClickListener(this);
		view.findViewById(R.id.index_text3_1).setOnClickListener(this);
		view.findViewById(R.id.index_text3_2).setOnClickListener(this);
		view.findViewById(R.id.index_text4_1_1).setOnClickListener(this);
		view.findViewById(R.id.index_text4_1_2).setOnClickListener(this);
		view.findViewById(R.id.index_text4_2_1).setOnClickListener(this);
		view.findViewById(R.id.index_text4_2_2).setOnClickListener(this);
		view.findViewById(R.id.index_next).setOnClickListener(this);

		mBanner = (Banner) view.findViewById(R.id.banner);
		// The banner starts with an empty list; the image URLs arrive later through updateBanner.
		List<Integer> images=new ArrayList<>();
		mBanner.setImages(images);
		mBanner.setBannerStyle(0);
		mBanner.setImageLoader(new ImageLoader(){
			@Override
			public void displayImage(Context context, Object path, ImageView imageView) {
				// The cast holds because updateBanner passes only URL strings.
				Log.d(TAG,"displayImage:"+(String)path);
				MyApplication.getInstance().getImageLoader().displayImage((String)path,imageView);
			}
		});
		mBanner.setOnBannerListener(this);
		mBanner.start();
		gridView1 = (MyGridView) view.findViewById(R.id.index_gridview1);
		gridView2 = (MyGridView) view.findViewById(R.id.index_gridview2);
		gridAdapter = new IndexGridAdapter(baseActivity);
		gridAdapter1 = new IndexGrid1Adapter(baseActivity);
		// The second grid shows the recommended cars, and their detail screen opens with action 0.
		gridView2.setAdapter(gridAdapter);
		gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter item at the clicked position supplies the car id for the detail
				// screen.
				CarBean carBean=(CarBean)gridAdapter.getItem(position);
				Intent intent = new Intent(getActivity(),CarDetailActivity.class);
				intent.putExtra("carId",carBean.getCarId());
				intent.putExtra("action", 0);
				getActivity().startActivity(intent);
			}
		});
		// The first grid shows the seckill cars, and their detail screen opens with action 2.
		gridView1.setAdapter(gridAdapter1);
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CarBean carBean=(CarBean)gridAdapter1.getItem(position);
				Intent intent=new Intent(getActivity(),CarDetailActivity.class);
				intent.putExtra("carId",carBean.getCarId());
				intent.putExtra("action",2);
				getActivity().startActivity(intent);
			}
		});

		// Loads the home data once when the view is built.
		requestData();
	}
	/**
	 * Sends obj user, act homepage; the reply arrives later in handleMessages.
	 */
	private void requestData(){
		HashMap<String,Object> params= new HashMap<>();
		params.put("obj","user");
		params.put("act","homepage");
		APIConnection.send(new com.jalnelia.sdk.JSONObject(params));
	}
	/**
	 * Sends obj user, act shopquery; the reply decides in handleMessages whether to open the shop
	 * application.
	 */
	private void queryShopStatus(){
		HashMap<String,Object> params= new HashMap<>();
		params.put("obj","user");
		params.put("act","shopquery");
		APIConnection.send(new com.jalnelia.sdk.JSONObject(params));
	}
	/**
	 * Copies the ads into the field and maps each one to its image URL in order, so banner
	 * position i matches advertiseBeanList entry i.
	 */
	private void updateBanner(List<AdvertiseBean> advertiseBeanList){
		if (this.advertiseBeanList==null)
			this.advertiseBeanList=new ArrayList<>();
		this.advertiseBeanList.clear();
		this.advertiseBeanList.addAll(advertiseBeanList);
		List<String> images=new ArrayList<>();
		for (int i=0;i<advertiseBeanList.size();i++){
			images.add(advertiseBeanList.get(i).getImageUrl());
		}
		mBanner.update(images);
	}
	@Override
	public void handleMessages(Message msg) {
		super.handleMessages(msg);
		// Only messages with what 102 and obj user are parsed, then split by act.
		if (msg.what == 102) {
			JSONObject jo = (JSONObject) msg.obj;
			Log.d(TAG, jo.toString());
			if (jo.optString("obj").equals("user")) {
				if (jo.optString("act").equals("homepage")) {
					JSONArray ad = jo.optJSONArray("advertising");
					// A missing or empty array leaves the banner as it is; the two grids below
					// follow the same rule.
					if (ad != null && ad.length() > 0) {
						List<AdvertiseBean> advertiseBeanList = new ArrayList<>();
						for (int i = 0; i < ad.length(); i++) {
							AdvertiseBean advertiseBean = new AdvertiseBean();
							advertiseBean.setLink(ad.optJSONObject(i).optString("link"));
							// The image URL is MyApplication.imagePah followed by the file id
							// "fid".
							advertiseBean.setImageUrl(MyApplication.imagePah+ad.optJSONObject(i).optString("fid"));
							advertiseBeanList.add(advertiseBean);
						}
						updateBanner(advertiseBeanList);
					}
					JSONArray recommend = jo.optJSONArray("recommend");
					if (recommend != null && recommend.length() > 0) {
						List<CarBean> recommendList = new ArrayList<>();
						for (int i = 0; i < recommend.length(); i++) {
							CarBean carBean = new CarBean();
							carBean.setPrice(recommend.optJSONObject(i).optString("price"));
							carBean.setCarImg(MyApplication.imagePah+recommend.optJSONObject(i).optString("fid"));
							carBean.setCarModel(recommend.optJSONObject(i).optString("name"));
							carBean.setCarId(recommend.optJSONObject(i).optString("id"));
							recommendList.add(carBean);
						}
						gridAdapter.setData(recommendList);
					}
					JSONArray seckill = jo.optJSONArray("seckill");
					if (seckill != null && seckill.length() > 0) {
						List<CarBean> seckillList = new ArrayList<>();
						for (int i = 0; i < seckill.length(); i++) {
							CarBean carBean = new CarBean();
							carBean.setCarModel(seckill.optJSONObject(i).optString("name"));
							carBean.setPrice(seckill.optJSONObject(i).optString("price"));
							carBean.setCarImg(MyApplication.imagePah+seckill.optJSONObject(i).optString("fid"));
							carBean.setCarId(seckill.optJSONObject(i).optString("id"));
							seckillList.add(carBean);
						}
						gridAdapter1.setData(seckillList);
					}
					// Runs after parsing whether or not any array was present, so a pull always
					// ends once a homepage reply arrives.
					coolRefreshView.setRefreshing(false);
				} else if (jo.optString("act").equals("shopquery")) {
					// A non-empty "info" opens the shop application screen; otherwise the server's
					// "error" text is shown.
					if (!TextUtils.isEmpty(jo.optString("info"))){
						Intent intent = new Intent(baseActivity, ApplyForShopActivity.class);
						baseActivity.startActivity(intent);
					}else{
						Toast.makeText(baseActivity,jo.optString("error"),Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Stays null for the shop query entry and for any id without a case, so nothing starts.
		Intent intent=null;
		switch (view.getId()){
			case R.id.index_text1_1_1:
				// Four entries open the same screen and differ only in the action extra: 100, 102,
				// 104 or 106.
				intent=new Intent(baseActivity,i102CommonActivty.class);
				intent.putExtra("action",100);
				break;
			case R.id.index_text1_1_2:
				intent=new Intent(baseActivity,i102CommonActivty.class);
				intent.putExtra("action",102);
				break;
			case R.id.index_text1_2_1:
				intent=new Intent(baseActivity,i102CommonActivty.class);
				intent.putExtra("action",104);
				break;
			case R.id.index_text1_2_2:
				intent=new Intent(baseActivity,i102CommonActivty.class);
				intent.putExtra("action",106);
				break;
			case R.id.index_text2_1_1:
				intent=new Intent(baseActivity,ShopListActivity.class);
				break;
			case R.id.index_text2_1_2:
				intent=new Intent(baseActivity, SearchCarActivity.class);
				break;
			case R.id.index_text2_2_1:
				intent=new Intent(baseActivity, RefitActivity.class);
				break;
			case R.id.index_text2_2_2:
				intent=new Intent(baseActivity, OverseaActivity.class);
				break;
			case R.id.index_text3_1:
				// Starts no screen here; the navigation waits for the shopquery reply.
				queryShopStatus();
				break;
			case R.id.index_text3_2:
				intent=new Intent(baseActivity, PublishCarActivity.class);
				break;
			case R.id.index_text4_1_1:
				intent=new Intent(baseActivity, i321Activity.class);
				break;
			case R.id.index_text4_1_2:
				intent=new Intent(baseActivity, i331Activity.class);
				break;
			case R.id.index_next:
				intent=new Intent(baseActivity, i170Activity.class);
				break;
		}
		if (intent!=null)
			baseActivity.startActivity(intent);
	}

	@Override
	public void OnBannerClick(int position) {
		Toast.makeText(baseActivity,"点击了第"+position+"个",Toast.LENGTH_LONG).show();
	}
}
