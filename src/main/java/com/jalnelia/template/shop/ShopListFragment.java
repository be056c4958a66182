/*
 * Shows a banner of shop street ads. getBinner asks the server for the "shopstreetad" list,
 * handleMessages turns the reply's advertising array into AdvertiseBean items, and updateBanner
 * copies them into the advertiseBeanList field and hands their image URLs to mBanner. Replies
 * arrive through handleMessages with what 102 and are matched by the obj and act values they
 * carry.
 */
package com.jalnelia.template.shop;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.BaseFragment;
import com.jalnelia.template.index.bean.AdvertiseBean;
import com.jalrivia.car.R;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopListFragment extends BaseFragment implements OnBannerListener {
	private Banner mBanner;
    List<AdvertiseBean> advertiseBeanList;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onStart() {
		super.onStart();
		// The banner may not exist yet, so autoplay only restarts when it does, each time the
		// fragment starts.
		if (mBanner != null) {
			mBanner.startAutoPlay();
		}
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
		View view = inflater.inflate(R.layout.shop_list_layout, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
	}

	private void getShopList(){
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("obj", "user");// 用户
		params.put("act", "homepage");
		APIConnection.send(new JSONObject(params));
	}
	private void getBinner(){
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("obj", "user");// 用户
		params.put("act", "shopstreetad");
		APIConnection.send(new JSONObject(params));
	}
	@Override
	public void handleMessages(Message msg) {
		super.handleMessages(msg);
		if(msg.what==102){
			JSONObject jo = (JSONObject) msg.obj;
			// Replies for other objects or acts fall through without touching the banner.
			if (jo.optString("obj").equals("user")) {				
				if (jo.optString("act").equals("shopstreetad")) {
					JSONArray ad = jo.optJSONArray("advertising");
					// A missing or empty advertising array leaves the current banner as it was.
					if(ad != null && ad.length()  > 0) {
						List<AdvertiseBean> advertiseBeanList = new ArrayList<AdvertiseBean>();
						for (int i = 0; i < ad.length(); i++) {
							AdvertiseBean advertiseBean = new AdvertiseBean();
							advertiseBean.setLink(ad.optJSONObject(i).optString("link"));
							// Image URL is MyApplication.imagePah, set at login from the server's
							// download_path, followed by the ad's fid.
							advertiseBean.setImageUrl(MyApplication.imagePah + ad.optJSONObject(i).optString("fid"));
							advertiseBeanList.add(advertiseBean);
						}
                        updateBanner(advertiseBeanList);
					}

		        }else if(jo.optString("act").equals("shopstreet")){
		        }
			
			}
		}
	}
	private void updateBanner(List<AdvertiseBean> advertiseBeanList) {
		if(this.advertiseBeanList == null){
			this.advertiseBeanList = new ArrayList<AdvertiseBean>();
		}
		// Clear before addAll so the field holds only the latest reply, in the same order as the
		// URLs handed to the banner.
		this.advertiseBeanList.clear();
		this.advertiseBeanList.addAll(advertiseBeanList);
		List<String> urls = new ArrayList<>();
		// URLs keep the list order, so banner page i shows advertiseBeanList item i.
		for (int i = 0; i < advertiseBeanList.size(); i++) {
			urls.add(advertiseBeanList.get(i).getImageUrl());
		}
		mBanner.update(urls);
	}

	@Override
	public void OnBannerClick(int position) {

	}
}
