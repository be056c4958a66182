/*
 * Shows the details of one cooperating company. It sends a user/cooperationdetail request for the
 * id taken from the launching intent, and the reply fills a header row: a picture banner, the
 * name, the address, the description and the distance. That header sits above an otherwise empty
 * RecyclerView. The device location is requested at the same time, and both the detail reply and
 * the location callback try to compute the distance, so whichever of the two arrives second fills
 * it in. The reply's coordinates, phone and name are then used by the navigation, call and service
 * buttons; call and service require a logged-in user. Scrolling the list fades in a tinted title
 * bar.
 */
package com.jalnelia.template.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.LocationService;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.Util;
import com.jalnelia.template.adapter.ShopCarListAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.index.i321Activity;
import com.jalnelia.template.user.LoginActivity;
import com.jalnelia.template.utils.GlideImageLoader;
import com.jalnelia.template.utils.LoginUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrivia.car.R;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LogisticsDetailActivity extends BaseActivity {
    @BindView(R.id.top_layout)
    LinearLayout topLayout;
    @BindView(R.id.banner)
    Banner empty_mBanner;
    @BindView(R.id.service_layout)
    LinearLayout server_layout;
    @BindView(R.id.phone_layout)
    LinearLayout phone_layout;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.layout_title)
    LinearLayout layoutRootSearcher;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    /**
     * Full picture URLs from the last detail reply. The banner shows them, and the page counter
     * divides by their count.
     */
    private List<String> images = new ArrayList();
    ShopCarListAdapter adapter;
    /**
     * Everything here except logisticsId is filled from the detail reply; logisticsId comes from
     * the launching intent and is sent as "id". The coordinates stay strings until a LatLng is
     * needed.
     */
    String logisticsId, companyName, address, companyDetail, lat, lon, servicephone, distanceStr;

    /**
     * These views are found inside the inflated header, not bound by ButterKnife, and they are the
     * ones the reply writes to.
     */
    TextView companyText, addressText, imageNum, distanceText, tvCompanyDetail;
    @BindView(R.id.name)
    TextView empty_companyText;
    @BindView(R.id.address)
    TextView empty_addressText;
    @BindView(R.id.image_num)
    TextView empty_imageNum;
    @BindView(R.id.distance)
    TextView empty_distanceText;
    Banner mBanner;
    private View headView;
    LatLng shopLocation;
    /**
     * Set only by the location callback. A fresh activity starts with it null, so onCreate always
     * asks for a location.
     */
    private LatLng curLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logisticsId = getIntent().getStringExtra("logisticsId");
        if (curLocation == null) {
            requestLocation();
        }
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_logistics_detail_layout);
        ButterKnife.bind(this);
        APIConnection.registerHandler(mHandler);
        // initViews must run before initDatas, because it inflates headView and initDatas adds
        // that view as the adapter's header.
        initViews();
        initDatas();

    }

    @Override
    protected void initViews() {
        super.initViews();
        initHeadView();
        initEmptyView();
    }

    private void initHeadView() {
        // Inflated with no parent because the adapter hosts it as the list's first row.
        headView = inflater.inflate(R.layout.activity_logistics_detail_head_layout, null, false);
        mBanner = headView.findViewById(R.id.banner);
        companyText = headView.findViewById(R.id.name);
        addressText = headView.findViewById(R.id.address);
        distanceText = headView.findViewById(R.id.distance);
        imageNum = headView.findViewById(R.id.image_num);
        tvCompanyDetail = headView.findViewById(R.id.tv_company_detail);
        // Clicks on the header's layout_right area are routed to this activity's onClick.
        headView.findViewById(R.id.layout_right).setOnClickListener(this);
        mBanner.setImageLoader(new GlideImageLoader());
        mBanner.setBannerStyle(BannerConfig.NOT_INDICATOR);
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
            }
        });
        mBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Pages are zero-based, so the second of five images shows "2/5". Any page
                // selection reported here also stops auto-play.
                imageNum.setText((i + 1) + "/" + images.size());
                mBanner.stopAutoPlay();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initEmptyView() {
        // Sets up mBanner, the header banner, with the same loader, style and listeners that
        // initHeadView gives it.
        mBanner.setImageLoader(new GlideImageLoader());
        mBanner.setBannerStyle(BannerConfig.NOT_INDICATOR);
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
            }
        });
        mBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                imageNum.setText((i + 1) + "/" + images.size());
                mBanner.stopAutoPlay();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click; only layout_right is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_right:
                // Until the detail reply has set lat and lon, the tap does nothing.
                if (Util.isEmpty(lat) || Util.isEmpty(lon)) break;
                Intent intent = new Intent(context, NaviActivity.class);
                intent.putExtra("endLocation", new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)));
                intent.putExtra("address", address);
                intent.putExtra("shopName", companyName);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the ButterKnife-bound buttons. The navigation case repeats onClick's logic and its
     * empty-coordinate guard.
     */
    @OnClick({R.id.phone_layout, R.id.service_layout, R.id.layout_right, R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_right://导航
                if (Util.isEmpty(lat) || Util.isEmpty(lon)) break;
                Intent intent = new Intent(context, NaviActivity.class);
                intent.putExtra("endLocation", new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)));
                intent.putExtra("address", address);
                intent.putExtra("shopName", companyName);
                startActivity(intent);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.phone_layout:
                // Calling needs a logged-in user and a non-empty phone from the reply. Otherwise
                // the login screen opens or a toast is shown.
                if (LoginUtil.isLogin(this)) {
                    if (Util.isEmpty(servicephone)) {
                        ToastUtil.showShortToast(this, "联系电话为空");
                    } else {
                        showCallDialog();
                    }
                } else {
                    Intent intent8 = new Intent(context, LoginActivity.class);
                    startActivity(intent8);
                }
                break;
            case R.id.service_layout:
                if (LoginUtil.isLogin(this)) {
                    // Passes the raw id, name and coordinate strings. Before the reply arrives,
                    // the name and coordinates are null.
                    Intent toI321 = new Intent(this, i321Activity.class);
                    toI321.putExtra("cooperationid", logisticsId);
                    toI321.putExtra("cooperationname", companyName);
                    toI321.putExtra("latitude", lat);
                    toI321.putExtra("longitude", lon);
                    startActivity(toI321);
                } else {
                    Intent intent8 = new Intent(context, LoginActivity.class);
                    startActivity(intent8);
                }
                break;
        }
    }

    /**
     * Called from the detail-reply branch of the handler, after topLayout is hidden.
     */
    private void addScroll() {
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Below dp_40 of scroll the bar is transparent and the title hidden. Above that,
                // the tint's alpha grows linearly over the next dp_100. For example, if these
                // resolve to 40 and 100 px, disY 90 gives alpha 0.5 and colorA 127, while disY 200
                // gives alpha 1.6, or 408, clamped to 255.
                int disY = getScollYDistance();
                if (disY < getResources().getDimension(R.dimen.dp_40)) {
                    layoutRootSearcher.setBackgroundColor(Color.TRANSPARENT);
                    tvTitle.setVisibility(View.GONE);
                } else {
                    float alpha = (disY - getResources().getDimension(R.dimen.dp_40)) / getResources().getDimension(R.dimen.dp_100);
                    int colorA = (int) (255 * alpha);
                    if (colorA > 255) {
                        colorA = 255;
                    }
                    int color = Color.argb(colorA, 55,
                            160, 243);
                    layoutRootSearcher.setBackgroundColor(color);
                    tvTitle.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // The list starts empty and only the header is shown. Pull-to-refresh is disabled, so
        // there is no reload gesture.
        adapter = new ShopCarListAdapter(R.layout.item_car_list_layout, new ArrayList());
        adapter.addHeaderView(headView);
        recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler.setAdapter(adapter);
        refresh.setEnabled(false);
        HashMap<String, Object> params = new HashMap();
        params.put("obj", "user");
        params.put("act", "cooperationdetail");
        // The reply comes back to mHandler with what 102; nothing here waits for it.
        params.put("id", logisticsId);
        APIConnection.send(new JSONObject(params));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        APIConnection.removeHandler(mHandler);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 102 carries server replies. 4099 is this activity's own signal that curLocation
            // has just been set.
            if (msg.what == 102) {
                if (msg.obj != null) {
                    JSONObject jo = (JSONObject) msg.obj;
                    Log.e(TAG, jo.toString());
                    if (jo.s("obj").equals("user") && jo.s("act").equals("cooperationdetail")) {
                        // Each picture name is prefixed with the image base path to form the URL
                        // the banner loads.
                        JSONObject jsonObject = jo.optJSONObject("info");
                        JSONArray pics = jsonObject.optJSONArray("pictures");
                        // Cleared first so that a repeated reply replaces the pictures instead of
                        // adding to them.
                        images.clear();
                        for (int i = 0; i < pics.length(); i++) {
                            images.add(MyApplication.imagePah + pics.optString(i));
                        }
                        address = jsonObject.optString("address");
                        lat = jsonObject.optString("latitude");
                        lon = jsonObject.optString("longitude");
                        // The distance is computed here only if the location is already known;
                        // otherwise the 4099 message fills it in later.
                        if (!Util.isEmpty(lat) && !Util.isEmpty(lon) && curLocation != null) {
                            shopLocation = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
                            distanceStr = Util.getDistance(curLocation, shopLocation);
                        }
                        servicephone = jsonObject.optString("phone");
                        companyName = jsonObject.optString("companyname");
                        companyDetail = jsonObject.optString("comment");
                        companyText.setText(companyName);
                        addressText.setText(address);
                        distanceText.setText(distanceStr);
                        tvCompanyDetail.setText(companyDetail);

                        topLayout.setVisibility(View.GONE);
                        addScroll();

                        // The banner starts only with at least one image; with none it is never
                        // started.
                        if (images != null && images.size() > 0) {
                            mBanner.setImages(images);
                            mBanner.start();
                        }
                    }
                }
            } else if (msg.what == 4099) {
                // Covers the case where the reply came first. If the reply has not arrived yet,
                // lat and lon are empty and nothing changes.
                if (!Util.isEmpty(lat) && !Util.isEmpty(lon) && curLocation != null) {
                    LatLng shopLocation = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
                    distanceText.setText(Util.getDistance(curLocation, shopLocation));
                }
            }
        }
    };

    private void showCallDialog() {
        // The dialog is shown before its window content is set, so the custom layout replaces the
        // default content the dialog builds when it is shown.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.call_phone_dialog);
        window.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        TextView phoneText = window.findViewById(R.id.phone_number);
        phoneText.setText(servicephone);
        Log.v("sdk-api", servicephone);
        window.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
                final Intent mIntent = new Intent(Intent.ACTION_CALL);
                mIntent.setData(Uri.parse("tel:" + servicephone));
                RxPermissions rxPermissions = new RxPermissions(context);
                // The call starts only if the combined request reports true, which RxPermissions
                // does only when every requested permission is granted.
                rxPermissions.request(Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_PHONE_STATE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            startActivity(mIntent);
                        } else {
                            ToastUtil.showShortToast(getApplicationContext(), "需要拨打电话权限");
                        }
                    }
                });
            }
        });
    }

    @SuppressLint("CheckResult")
    private void requestLocation() {
        RxPermissions rxPermissions = new RxPermissions(context);
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    new LocationService(LogisticsDetailActivity.this)
                            .requestLocation(new LocationService.OnLocationCallBack() {
                                @Override
                                public void onLocation(BDLocation bdLocation) {
                                    // A result arriving after the activity is finishing is
                                    // dropped. A null location leaves curLocation null, so no
                                    // distance is shown.
                                    if (!isFinishing()) {
                                        if (bdLocation != null) {
                                            curLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                                            // Posting through mHandler moves the distance update
                                            // onto the thread whose looper the handler was created
                                            // on.
                                            mHandler.sendEmptyMessage(4099);
                                        }
                                    }
                                }
                            });
                } else {
                    ToastUtil.showShortToast(context, "选择位置需要权限");
                }
            }
        });
    }

    /**
     * Estimates the scroll offset by treating every row above the first visible one as having its
     * height. For example, position 2, height 300 and top -50 give 2*300+50 = 650. While the
     * header is first, position 0 makes the result just -top.
     */
    public int getScollYDistance() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getHeight();
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }

}
