/*
 * Shows one shop's details and a paged list of its cars, using a single shared request/response
 * channel. onCreate reads shopId, an optional location and viewType from the intent, registers
 * mHandler with APIConnection, builds the header and empty-state views, and then initDatas calls
 * onRefresh to send the first "shopdetail" request. Each reply arrives on mHandler as message 102.
 * The handler fills the shop fields and images, shows either the list header or the top layout,
 * and passes the cars to setData to advance paging. The fields page_num and isRefresh are set
 * before each send and read when the reply arrives, and a late location fix posts 4099 so the
 * distance is recomputed.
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
import android.view.LayoutInflater;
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONArray;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.LocationService;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.Util;
import com.jalnelia.template.adapter.ShopCarListAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.ShopCarBean;
import com.jalnelia.template.i052.ToastUtil;
import com.jalnelia.template.i052Chatactivity;
import com.jalnelia.template.share.ShareInfo;
import com.jalnelia.template.share.ShareManager;
import com.jalnelia.template.user.LoginActivity;
import com.jalnelia.template.utils.GlideImageLoader;
import com.jalnelia.template.utils.LoginUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrivia.car.R;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Load-more comes from the adapter. The swipe-refresh gesture is disabled in initDatas, so
 * onRefresh runs only from that direct call.
 */
public class ShopShowDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.service_layout)
    LinearLayout server_layout;
    @BindView(R.id.phone_layout)
    LinearLayout phone_layout;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.layout_title)
    LinearLayout layoutRootSearcher;
    /**
     * Holds 0 until the first refresh reply, then 1, and rises by one with each load-more reply.
     * getDatas sends it as the page_num parameter.
     */
    private int page_num = 0;
    /**
     * Set by onRefresh or onLoadMoreRequested just before sending, and read by mHandler when the
     * reply comes back, so a reply is treated as belonging to the most recent request.
     */
    protected boolean isRefresh = true;
    ShopCarListAdapter adapter;
    private String shopId;
    private String shopName;
    private View headView;
    Banner mBanner;
    TextView companyText;
    TextView addressText;
    TextView imageNum;
    TextView distanceText;
    private String distanceStr;
    private String address;
    private View emptyView;
    private String lon;
    private String lat;
    private String servicephone;
    /**
     * Comes from the intent extra or from the location callback, and is needed before any distance
     * can be computed.
     */
    private LatLng curLocation;
    /**
     * Assigned only when the reply has non-empty latitude and longitude and curLocation is known.
     * Until then it is null when passed to NaviActivity.
     */
    LatLng shopLocation;
    private String serviceid;
    /**
     * A value of 1 changes the title and hides the share button. It is also forwarded to the car
     * detail screen.
     */
    private int viewType;
    /**
     * Holds full image URLs built from MyApplication.imagePah plus each shoppic entry. It is
     * cleared on every reply and read by both banners, their counters and the share thumbnail.
     */
    private List<String> images = new ArrayList<>();
    /**
     * These views sit inside top_layout in the activity's own layout and repeat the header's
     * fields. They are shown only when a refresh returns no cars.
     */
    @BindView(R.id.name)
    TextView empty_companyText;
    @BindView(R.id.address)
    TextView empty_addressText;
    @BindView(R.id.distance)
    TextView empty_distanceText;
    @BindView(R.id.image_num)
    TextView empty_imageNum;
    @BindView(R.id.banner)
    Banner empty_mBanner;
    @BindView(R.id.top_layout)
    LinearLayout topLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopId = getIntent().getStringExtra("shopId");
        curLocation = getIntent().getParcelableExtra("location");
        viewType = getIntent().getIntExtra("viewType",0);
        // The location comes back asynchronously, so the first reply may arrive before curLocation
        // is set.
        if(curLocation==null) {
            requestLocation();
        }
        // On Lollipop and later, content is drawn behind a transparent status bar so the title bar
        // overlays the banner. addScroll then fades the bar in as the list scrolls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_show_detail_layout);
        ButterKnife.bind(this);
        // Registration must come before initDatas, because onRefresh sends a request right away
        // and its reply reaches only registered handlers.
        APIConnection.registerHandler(mHandler);
        initViews();
        initDatas();
    }

    @Override
    protected void initViews() {
        super.initViews();
        ivRight.setVisibility(View.VISIBLE);
        // Inflated with no parent and handed to the adapter as its empty view in initDatas.
        emptyView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.empty_view, null);
        if(viewType==1){
            tvTitle.setText("进口商详情");
            ivRight.setVisibility(View.GONE);
        }
        initHeadView();
        initEmptyView();
    }

    /**
     * Keeps the title bar transparent and the title hidden until the list has scrolled dp_40.
     * After that, the bar's blue background becomes more opaque over the next dp_100.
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
                int disY = getScollYDistance();
                if (disY < getResources().getDimension(R.dimen.dp_40)) {

                    layoutRootSearcher.setBackgroundColor(Color.TRANSPARENT);
                    tvTitle.setVisibility(View.GONE);
                } else {
                    // For example, if dp_40 were 40px and dp_100 were 100px, a disY of 90 gives
                    // alpha 0.5 and a colorA of 127.
                    float alpha = (disY - getResources().getDimension(R.dimen.dp_40)) / getResources().getDimension(R.dimen.dp_100);
                    int colorA = (int) (alpha * 255);
                    // With the same sizes, any disY above 140 would give an alpha over 1, so
                    // colorA is clamped to fully opaque.
                    if (colorA > 255) colorA = 255;
                    int color = Color.argb(colorA, 55, 160, 243);

                    layoutRootSearcher.setBackgroundColor(color);
                    tvTitle.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sets up the banner shown in the empty state, mirroring initHeadView but writing to the
     * empty_ views.
     */
    private void initEmptyView() {
        empty_mBanner.setImageLoader(new GlideImageLoader());
        //设置banner样式
        empty_mBanner.setBannerStyle(BannerConfig.NOT_INDICATOR);
        //设置点击事件
        empty_mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
            }
        });
        empty_mBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based, so position 0 with three images reads "1/3".
                // stopAutoPlay runs on every selection, whether it comes from a swipe or from
                // auto-play.
                empty_imageNum.setText((position + 1) + "/" + images.size());
                empty_mBanner.stopAutoPlay();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The header is inflated without a parent, because the adapter places it as the first list
     * row. Its views are looked up by hand, since ButterKnife binds only views in the activity's
     * layout.
     */
    private void initHeadView() {

        headView = inflater.inflate(R.layout.activity_show_head_layout, null, false);
        mBanner = (Banner) headView.findViewById(R.id.banner);
        companyText = (TextView) headView.findViewById(R.id.name);
        addressText = (TextView) headView.findViewById(R.id.address);
        distanceText = (TextView) headView.findViewById(R.id.distance);
        imageNum = (TextView) headView.findViewById(R.id.image_num);
        // The header's navigation button is routed to onClick(View) below, not to the ButterKnife
        // handler.
        headView.findViewById(R.id.layout_right).setOnClickListener(this);
        //设置图片加载器
        mBanner.setImageLoader(new GlideImageLoader());
        //设置banner样式
        mBanner.setBannerStyle(BannerConfig.NOT_INDICATOR);
        //设置点击事件
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
            }
        });
        mBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                imageNum.setText((position + 1) + "/" + images.size());
                mBanner.stopAutoPlay();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The adapter starts with an empty list. The header and empty view are attached before
     * setAdapter, and onRefresh then sends the page-0 request.
     */
    @Override
    protected void initDatas() {
        super.initDatas();
        adapter = new ShopCarListAdapter(R.layout.item_car_list_layout, new ArrayList<ShopCarBean.CarInfo>());
        adapter.addHeaderView(headView);
        adapter.setEmptyView(emptyView);
        recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.main_gray)
                .sizeResId(R.dimen.dp_1)
                .build());
        onRefresh();

        // With the gesture disabled, later pages arrive only through onLoadMoreRequested.
        refresh.setEnabled(false);
        refresh.setOnRefreshListener(this);
        adapter.setOnLoadMoreListener(this);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getApplicationContext(), NewCarDetailsActivity.class);
                intent.putExtra("id", ((ShopCarBean.CarInfo) adapter.getItem(position)).getId());
                intent.putExtra("viewType",viewType);
                startActivity(intent);
            }
        });
    }

    /**
     * Receives clicks from the header's layout_right view, which was given this listener in
     * initHeadView. It opens navigation with the shop's location, address and name.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_right:
                Intent intent = new Intent(context, NaviActivity.class);
                intent.putExtra("endLocation", shopLocation);
                intent.putExtra("address", address);
                intent.putExtra("shopName",shopName);
                startActivity(intent);
                break;
        }
    }

    /**
     * Handles clicks on views bound from the activity layout, including the layout_right inside
     * top_layout.
     */
    @OnClick({R.id.iv_back,R.id.iv_right, R.id.service_layout, R.id.phone_layout,R.id.layout_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                String des = "地址:"+address+"\n电话:"+servicephone;
                // The first banner image becomes the share thumbnail, or null when the shop has no
                // pictures.
                ShareInfo shareInfo = new ShareInfo(2,shopName,des,shopId,images.isEmpty() ? null : images.get(0));
                new ShareManager(context).share(shareInfo);
                break;
            case R.id.layout_right:
                Intent intent = new Intent(context, NaviActivity.class);
                intent.putExtra("endLocation", shopLocation);
                intent.putExtra("address", address);
                intent.putExtra("shopName",shopName);
                startActivity(intent);
                break;
            case R.id.service_layout:
                // Chat and calling both require a logged-in user. Otherwise only the login screen
                // opens, and the user must tap again afterwards.
                if (LoginUtil.isLogin(this)) {
                    Intent intent1 = new Intent(this, i052Chatactivity.class);
                    intent1.putExtra("title", shopName);
                    intent1.putExtra("chatId", serviceid);
                    startActivity(intent1);
                } else {
                    Intent intent2 = new Intent(context, LoginActivity.class);
                    startActivity(intent2);
                }
                break;
            case R.id.phone_layout:
                if (LoginUtil.isLogin(this)) {
                    // An empty phone number stops here, so the call dialog never shows a blank
                    // number.
                    if (Util.isEmpty(servicephone)) {
                        ToastUtil.showShortToast(this, "联系电话为空");
                        return;
                    }
                    showCallDialog();
                } else {
                    Intent intent2 = new Intent(context, LoginActivity.class);
                    startActivity(intent2);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops replies that arrive after destroy from reaching this handler and its
        // views.
        APIConnection.removeHandler(mHandler);
    }

    /**
     * A refresh response sets page_num to 1 and a load-more response advances it, empty or not, so
     * the next getDatas asks for the following page. A refresh replaces the list. A load-more appends only non-empty pages.
     */
    private void setData(boolean isRefresh, List<ShopCarBean.CarInfo> data) {
        Log.d("sdk-api", "setData:" + data.size() + "," + isRefresh);
        // Trace: the refresh sends page_num 0 and its reply sets it to 1. A load-more then sends 1
        // and its reply sets 2, even when that page is empty.
        page_num = isRefresh ? 1 : page_num + 1;
        refresh.setRefreshing(false);
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            Log.d("sdk-api", "1");
            adapter.setNewData(data);
        } else {
            if (size > 0) {
                adapter.addData(data);
            }
        }

        // The threshold matches the page_size of 10 sent by getDatas. A page of 7 calls
        // loadMoreEnd and stops paging, while a page of 10 calls loadMoreComplete so a later
        // scroll can request the next page.
        if (size < 10) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off while the first page is being requested.
        adapter.setEnableLoadMore(false);
        page_num = 0;
        isRefresh = true;
        getDatas();
    }

    @Override
    public void onLoadMoreRequested() {
        isRefresh = false;
        getDatas();
    }

    /**
     * Nothing is returned here. The reply is delivered to every registered handler as message 102,
     * and mHandler matches it by its obj and act fields.
     */
    private void getDatas() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("obj", "user");
        params.put("act", "shopdetail");
        params.put("id", shopId);
        params.put("page_num", page_num + "");
        params.put("page_size", "10");
        APIConnection.send(new JSONObject(params));
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 102: API response, 4099: current location obtained
            if (msg.what == 102) {
                if (msg.obj != null) {
                    JSONObject jo = (JSONObject) msg.obj;
                    Log.e(TAG, jo.toString());
                    // Replies to other requests on the shared APIConnection fail this check and
                    // are ignored.
                    if (jo.s("obj").equals("user") && jo.s("act").equals("shopdetail")) {
                        JSONArray pics = jo.optJSONArray("shoppic");
                        images.clear();
                        // A missing shoppic array skips the loop and leaves images empty, so
                        // neither banner is started.
                        for (int i = 0; pics != null && i < pics.length(); i++) {
                            images.add(MyApplication.imagePah + pics.optString(i));
                        }
                        shopName = jo.optString("shopname");
                        address = jo.optString("shopaddress");
                        lat = jo.optString("latitude");
                        lon = jo.optString("longitude");
                        // If coordinates or the current location are missing, distanceStr keeps
                        // its previous value (null the first time) until message 4099 recomputes
                        // it.
                        if(!Util.isEmpty(lat)&&!Util.isEmpty(lon)&&curLocation!=null) {
                            shopLocation = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
                            distanceStr = Util.getDistance(curLocation,shopLocation);
                        }
                        servicephone = jo.optString("servicephone");
                        serviceid = jo.optString("serviceid");
                        List<ShopCarBean.CarInfo> carInfoList = new ArrayList<>();
                        JSONArray array = jo.optJSONArray("carinfo");
                        // A non-empty page uses list mode: top_layout is hidden, scroll fading is
                        // attached, and the header is filled. The banner and header text are
                        // refreshed on every page, including load-more pages.
                        if (array != null && array.length() > 0) {
                            topLayout.setVisibility(View.GONE);
                            addScroll();
                            if (images.size() > 0) {
                                mBanner.setImages(images);
                                mBanner.start();
                            }
                            addressText.setText(address);
                            companyText.setText(shopName);
                            distanceText.setText(distanceStr);

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                ShopCarBean.CarInfo carInfo = new ShopCarBean.CarInfo();
                                carInfo.setCarsource(item.optString("carsource"));
                                carInfo.setCity(item.optString("city"));
                                carInfo.setDate(item.optString("date"));
                                carInfo.setDeadline(item.optString("deadline"));
                                carInfo.setFid(item.optString("fid"));
                                carInfo.setId(item.optString("id"));
                                carInfo.setName(item.optString("name"));
                                carInfo.setPrice(item.optString("price"));
                                carInfo.setSale(item.optString("sale"));
                                carInfoList.add(carInfo);
                            }
                            setData(isRefresh, carInfoList);
                        } else {
                            // An empty refresh switches to the top layout with a reset title bar.
                            // setData then installs an empty list, so the adapter shows emptyView.
                            if(isRefresh){
                                layoutRootSearcher.setBackgroundColor(Color.TRANSPARENT);
                                tvTitle.setVisibility(View.GONE);
                                topLayout.setVisibility(View.VISIBLE);
                                if (images.size() > 0) {
                                    empty_mBanner.setImages(images);
                                    empty_mBanner.start();
                                }
                                empty_addressText.setText(jo.optString("shopaddress"));
                                empty_companyText.setText(jo.optString("shopname"));
                                empty_distanceText.setText(distanceStr);
                                setData(isRefresh, carInfoList);
                            }else{
                                // An empty load-more page only finishes paging, leaving the
                                // existing rows and header as they are.
                                setData(isRefresh, carInfoList);
                            }

                        }
                    }
                }
            }else if(msg.what==4099){
                // Recomputes the distance only once a reply has supplied coordinates. If the
                // location arrives first, the reply handler computes it instead when the reply
                // comes in.
                if(!Util.isEmpty(lat)&&!Util.isEmpty(lon)&&curLocation!=null){
                    shopLocation = new LatLng(Double.valueOf(lat), Double.valueOf(lon));
                    distanceStr = Util.getDistance(curLocation,shopLocation);
                    distanceText.setText(distanceStr);
                    empty_distanceText.setText(distanceStr);
                }
            }
        }
    };

    /**
     * Asks for all four permissions in one request. The consumer receives a single Boolean, and
     * the location lookup runs only when it is true.
     */
    private void requestLocation() {
        RxPermissions rxPermissions = new RxPermissions(context);
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            new LocationService(ShopShowDetailActivity.this).requestLocation(new LocationService.OnLocationCallBack() {
                                @Override
                                public void onLocation(BDLocation bdLocation) {
                                    // A fix that arrives after the activity starts finishing is
                                    // dropped, so no message is posted to update its views.
                                    if (isFinishing()) return;
                                    if(bdLocation!=null) {
                                        curLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                                        mHandler.sendEmptyMessage(4099);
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
     * The dialog's window receives the custom layout only after show(), and the Cancel and Call
     * buttons are then looked up in that layout.
     */
    private void showCallDialog() {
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
        ((TextView) window.findViewById(R.id.phone_number)).setText(servicephone);
        Log.v("sdk-api", servicephone);
        window.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
                // ACTION_CALL dials without a confirmation step and needs CALL_PHONE. The intent
                // is started only if the permission request returns true.
                final Intent mIntent = new Intent(Intent.ACTION_CALL);
                mIntent.setData(Uri.parse("tel:" + servicephone));
                RxPermissions rxPermissions = new RxPermissions(context);
                rxPermissions.request(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
                        .subscribe(new Consumer<Boolean>() {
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

    /**
     * Estimates the list's vertical scroll offset, assuming every row above the first visible one
     * has that row's height. For example, position 2 with a height of 300 and a top of -50 gives
     * 2*300+50 = 650. While the header is first, the result is just how far it has scrolled off
     * the top.
     */
    public int getScollYDistance() {
        int position;
        int itemHeight;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
        //获取可视的第一个view
        position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        itemHeight = firstVisiableChildView.getHeight();
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }
}
