/*
 * Shows a paged, pull-to-refresh list of shops below a header carousel of advertising images. On
 * creation it builds the banner header and the list, then sends two requests through APIConnection
 * using the inherited params map: one for banner ads and one for the first page of shops. Replies
 * come back through handleMessages and are routed by the obj and act values they carry. The
 * curPage field is shared by the request builder, the refresh and load-more callbacks and the
 * reply handler. Taps on a shop image or a car open a detail screen, with the id passed as an
 * extra.
 */
package com.jalnelia.template.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.index.adapter.ShopListAdapter;
import com.jalnelia.template.index.bean.AdvertiseBean;
import com.jalnelia.template.index.bean.CarBean;
import com.jalnelia.template.index.bean.ShopInfo;
import com.jalnelia.template.view.KJListView;
import com.jalnelia.template.view.KJRefreshListener;
import com.jalrivia.car.R;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShopListActivity extends BaseActivity implements  OnBannerListener, KJRefreshListener, ShopListAdapter.OnHandleItemClick {
    private Banner mBanner;
    KJListView mListView;
    ShopListAdapter adapter;
    /**
     * Zero-based page index sent as page_num. It is reset to 0 on refresh and advanced only when a
     * reply returns a full page.
     */
    int curPage;
    /**
     * Number of shops asked for per request. A reply with fewer rows than this is treated as the
     * last page.
     */
    int pageSize = 5;
    /**
     * Holds a copy of the ads last shown in the banner, so a banner position maps to an entry
     * here. The handler builds its own local list of the same name and passes it in.
     */
    List<AdvertiseBean> advertiseBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Auto-play runs only while the screen is visible and is stopped again in onStop.
        if(mBanner!=null) {
            mBanner.startAutoPlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mBanner!=null) {
            mBanner.stopAutoPlay();
        }
    }

    private void initView() {
        initView("店铺街", R.layout.shop_list_layout);
        // The header is inflated without a parent because the list attaches it as a header view.
        View head = inflater.inflate(R.layout.shop_list_head_layout,null);
        mBanner = (Banner) head.findViewById(R.id.banner);
        // The banner starts with no images. updateBanner fills it once the ad reply arrives.
        mBanner.setImages(new ArrayList<>());
        mBanner.setBannerStyle(0);
        mBanner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // The path is cast to String because updateBanner feeds the banner only URL
                // strings.
                Log.d(TAG, "displayImage:"+(String)path);
                MyApplication.getInstance().getImageLoader().displayImage((String)path, imageView);
            }
        });
        mBanner.setOnBannerListener(this);
        mBanner.start();
        mListView = (KJListView)findViewById(R.id.shop_list);
        adapter = new ShopListAdapter(this,this);
        // The header is added before the adapter is set.
        mListView.addHeaderView(head);
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        // Each request method clears the shared params map before filling it, so keys from one
        // request do not carry over into the other.
        getBinner();
        getShopList();
    }

    private void getBinner() {
        params.clear();
        params.put("obj", "user");
        params.put("act", "shopstreetad");
        APIConnection.send(params);
    }

    private void getShopList() {
        params.clear();
        params.put("obj", "user");
        params.put("act", "shopstreet");
        params.put("page_num", curPage);
        params.put("page_size", pageSize);
        APIConnection.send(params);
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // Only messages with what equal to 102 are parsed. All others are left to the base class.
        if (msg.what == 102) {
            JSONObject jo = (JSONObject) msg.obj;
            if (jo.optString("obj").equals("user")) {
                if(jo.optString("act").equals("shopstreetad")) {
                    JSONArray ad = jo.optJSONArray("advertising");
                    // A missing or empty advertising array leaves the current banner unchanged.
                    if(ad!=null&&ad.length()>0) {
                        List<AdvertiseBean> advertiseBeanList = new ArrayList<>();
                        for (int i=0;i<ad.length();i++) {
                            AdvertiseBean advertiseBean = new AdvertiseBean();
                            advertiseBean.setLink(ad.optJSONObject(i).optString("link"));
                            // Image URLs are built by prefixing MyApplication.imagePah to the file
                            // id returned by the server.
                            advertiseBean.setImageUrl(MyApplication.imagePah+ad.optJSONObject(i).optString("fid"));
                            advertiseBeanList.add(advertiseBean);
                        }
                        updateBanner(advertiseBeanList);
                    }
                }
                else if(jo.optString("act").equals("shopstreet")) {
                    JSONArray shops = jo.optJSONArray("shop");
                    if(shops!=null&&shops.length()>0) {
                        List<ShopInfo> shopList = new ArrayList<>();
                        for (int i=0;i<shops.length();i++) {
                            JSONObject shop = shops.optJSONObject(i);
                            ShopInfo shopInfo = new ShopInfo();
                            shopInfo.setShopId(shop.optString("shopid"));
                            shopInfo.setShopImage(MyApplication.imagePah+shop.optString("shoppic"));
                            JSONArray cars = shop.optJSONArray("carinfo");
                            // A shop with no carinfo entries gets no car list set on its ShopInfo.
                            if(cars!=null&&cars.length()>0) {
                                List<CarBean> carBeanList = new ArrayList<>();
                                for (int j=0;j<cars.length();j++) {
                                    JSONObject car = cars.optJSONObject(j);
                                    CarBean carBean = new CarBean();
                                    carBean.setCarImg(MyApplication.imagePah+car.optString("fid"));
                                    carBean.setCarId(car.optString("id"));
                                    carBean.setPrice(car.optString("price"));
                                    carBean.setCarModel(car.optString("name"));
                                    carBeanList.add(carBean);
                                }
                                shopInfo.setCars(carBeanList);
                            }
                            shopList.add(shopInfo);
                        }
                        // On page 0 the adapter is cleared first, so a refresh replaces the old
                        // rows instead of following them.
                        if(curPage==0) {
                            adapter.clear();
                        }
                        // For example, with pageSize 5, a reply of 3 shops disables load-more and
                        // leaves curPage unchanged. A reply of 5 moves curPage from 0 to 1, so the
                        // next onLoadMore asks for page 1.
                        if(shopList.size()<pageSize) {
                            mListView.setPullLoadEnable(false);
                        }
                        else {
                            mListView.setPullLoadEnable(true);
                            curPage ++;
                        }
                        adapter.setData(shopList);
                    }
                    else {
                        // An empty reply on the first page shows an empty list. On a later page
                        // the rows already shown are kept.
                        if(curPage==0) {
                            adapter.clear();
                            adapter.setData(new ArrayList<ShopInfo>());
                        }
                        mListView.setPullLoadEnable(false);
                    }
                    // The pull indicator is stopped in both branches, whether or not rows came
                    // back.
                    mListView.stopRefreshData();
                }
            }
        }
    }

    /**
     * The banner URLs are passed in the same order as the ads, so banner positions line up with
     * advertiseBeanList.
     */
    private void updateBanner(List<AdvertiseBean> advertiseBeanList) {
        if(this.advertiseBeanList==null) {
            this.advertiseBeanList = new ArrayList<>();
        }
        this.advertiseBeanList.clear();
        this.advertiseBeanList.addAll(advertiseBeanList);
        List<String> urls = new ArrayList<>();
        for (int i=0;i<advertiseBeanList.size();i++) {
            urls.add(advertiseBeanList.get(i).getImageUrl());
        }
        mBanner.update(urls);
    }

    @Override
    public void OnBannerClick(int position) {

    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh");
        // Resetting to page 0 makes the reply handler clear the adapter before adding rows.
        curPage = 0;
        getShopList();
    }

    @Override
    public void onLoadMore() {
        Log.d(TAG, "onLoadMore");
        // No reset here. The request reuses the curPage that the last full reply advanced.
        getShopList();
    }

    @Override
    public void onImageClick(String shopId) {
        Log.d(TAG, "onImageClick:"+shopId);
        Intent intent = new Intent(this, ShopDetailActivity.class);
        // The shop id is passed under the key "shopId" for ShopDetailActivity to read.
        intent.putExtra("shopId", shopId);
        startActivity(intent);
    }

    @Override
    public void onCarClick(String carId) {
        Log.d(TAG, "onCarClick:"+carId);
        Intent intent = new Intent(this, CarDetailActivity.class);
        // The car id goes under "carId", together with an "action" extra of 0.
        intent.putExtra("carId", carId);
        intent.putExtra("action", 0);
        context.startActivity(intent);
    }
}
