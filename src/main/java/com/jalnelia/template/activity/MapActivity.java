/*
 * Shows partner or imported-car shops as markers on a Baidu map, with a place-suggestion search
 * box, a shop info card and hand-off to the Baidu or Gaode navigation apps. onCreate reads
 * viewType, sends one list request chosen by it, sets up the map and its listeners, then starts a
 * one-shot location client that records the device position and city. The list reply arrives
 * through handleMessages, is kept in showInfoBean and drawn as markers whose extra bundle stores
 * each shop's list index. Tapping a marker copies that index into position, which the info card,
 * the detail screen and the navigation dialog all read. Zoom changes redraw every marker with a
 * large or small icon, and isShowBigPoint records which set is drawn.
 */
package com.jalnelia.template.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.sdk.APIConnection;
import com.jalnelia.sdk.JSONObject;
import com.jalnelia.template.MyApplication;
import com.jalnelia.template.adapter.MapAddressAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.ShowInfoBean;
import com.jalnelia.template.utils.FullScreenUtil;
import com.jalnelia.template.view.SelectMapDialog;
import com.jalrivia.car.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The map, suggestion search and location client are created in onCreate and released in
 * onDestroy. Fields below carry state between the asynchronous callbacks.
 */
public class MapActivity extends BaseActivity {

    @BindView(R.id.map)
    MapView mMapView;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.ll_search_view)
    LinearLayout llSearchView;
    @BindView(R.id.iv_shop)
    ImageView ivShop;
    @BindView(R.id.tv_shop_name)
    TextView tvShopName;
    @BindView(R.id.tv_shop_car)
    TextView tvShopCar;
    @BindView(R.id.tv_shop_address)
    TextView tvShopAddress;
    @BindView(R.id.ll_info)
    CardView llInfo;
    /**
     * Taken from mMapView in onCreate before initMap or any reply handler touches it.
     */
    private BaiduMap mBaiduMap;
    private MapAddressAdapter addressAdapter;
    private SuggestionSearch suggestionSearch;
    /**
     * City of the first location fix, used to scope suggestion searches; null until that fix
     * arrives.
     */
    private String cityPoint;
    private LocationClient client = null;
    private LocationClientOption mOption;
    /**
     * True while markers use icon_marker, false while they use icon_small_marker, so the zoom
     * listener redraws only when the size must actually change.
     */
    private boolean isShowBigPoint = false;
    /**
     * Makes the first accepted fix the only one that moves the camera and records startLocation
     * and cityPoint.
     */
    private boolean isFirst = true;
    /**
     * Last parsed shop list reply; null until handleMessages parses one, and every marker and card
     * path checks or reads it.
     */
    private ShowInfoBean showInfoBean;
    /**
     * Index into showInfoBean.getShop() of the last tapped marker; stays 0 until a marker is
     * tapped.
     */
    private int position;
    /**
     * Device position from the first fix, passed to the detail screen; null if no fix was accepted
     * yet.
     */
    private LatLng startLocation;
    /**
     * 0 requests the partner list and 1 the imported-shop list; any other value sends no request.
     * The value is forwarded to the detail screen.
     */
    private int viewType;
    /**
     * Kept so startGo can dismiss a dialog that is still showing before it opens a new one.
     */
    SelectMapDialog mSelectMapDialog;

    /**
     * Accepts only GPS, network and offline fix types while the map view still exists; any other
     * result leaves the client running until a usable fix comes.
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if(location != null && (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation) && mMapView != null){
                // The camera goes to a fixed target at zoom 5, not to the device position, which
                // is only stored.
                if(isFirst){
                    startLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.zoom(5.0f);
                    builder.target(new LatLng(36.03, 103.40));
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    cityPoint = location.getCity();
                    isFirst = false;
                }

                // Stops and unregisters after the first usable fix, so the location client works
                // one time only.
                stop();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBar();
        setContentView(R.layout.activity_map);
        ButterKnife.bind(this);
        // viewType must be read before getData, and mBaiduMap set before initMap and any reply
        // that draws markers.
        viewType = getIntent().getIntExtra("viewType", 0);
        mBaiduMap = mMapView.getMap();
        getData();
        initMap();
        initLoc();
    }

    private void initMap() {
        mMapView.showZoomControls(false);

        UiSettings settings = mBaiduMap.getUiSettings();
        settings.setCompassEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setOverlookingGesturesEnabled(false);

        // This zoom 7 is the start view; the first location fix replaces it with zoom 5.
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(7.0f);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        mBaiduMap.setMyLocationEnabled(true);

        suggestionSearch = SuggestionSearch.newInstance();
        // Starts empty; suggestion results replace its data through setNewData.
        addressAdapter = new MapAddressAdapter(R.layout.item_map_address, new ArrayList<SuggestionResult.SuggestionInfo>());
        recycler.setAdapter(addressAdapter);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.main_gray)
                .sizeResId(R.dimen.dp_1)
                .build());
        // Centres on the chosen suggestion at zoom 16 and closes the keyboard. At that zoom it
        // switches to large markers right away instead of waiting for the zoom listener.
        addressAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position1) {
                SuggestionResult.SuggestionInfo param = addressAdapter.getData().get(position1);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.zoom(16.0f);
                builder.target(param.getPt());
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                hideKeyBoard();
                if(showInfoBean != null && !isShowBigPoint){
                    mBaiduMap.clear();
                    addMarkerByShowInfo(showInfoBean, R.mipmap.icon_marker);
                    isShowBigPoint = true;
                }

                // Clearing the text fires afterTextChanged with an empty string, which hides the
                // suggestion panel and empties the adapter data.
                etSearch.setText("");
            }
        });

        suggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult suggestionResult) {
                List<SuggestionResult.SuggestionInfo> poiList = suggestionResult.getAllSuggestions();
                // Null or empty suggestion lists hide the panel instead of showing an empty list.
                if(poiList != null && poiList.size() > 0){
                    addressAdapter.setNewData(poiList);
                    llSearchView.setVisibility(View.VISIBLE);
                } else {
                    llSearchView.setVisibility(View.GONE);
                }
            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                // Any camera movement hides the shop card and the suggestion panel.
                llInfo.setVisibility(View.GONE);
                llSearchView.setVisibility(View.GONE);
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Threshold for the icon size: for example, zooming from 7 to 12 clears the map
                // and draws large icons, and going back to 10 draws small ones. Staying on the
                // same side of 11 redraws nothing, because isShowBigPoint already matches.
                if(mapStatus.zoom >= 11.0f){
                    if(showInfoBean != null && !isShowBigPoint){
                        mBaiduMap.clear();
                        addMarkerByShowInfo(showInfoBean, R.mipmap.icon_marker);
                        isShowBigPoint = true;
                    }
                } else {
                    if(showInfoBean != null && isShowBigPoint){
                        mBaiduMap.clear();
                        addMarkerByShowInfo(showInfoBean, R.mipmap.icon_small_marker);
                        isShowBigPoint = false;
                    }
                }
            }
        });

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Each marker from addMarkerByShowInfo carries its shop index under the key
                // position in this bundle.
                Bundle bundle = marker.getExtraInfo();
                position = bundle.getInt("position");
                if(showInfoBean != null){
                    llInfo.setVisibility(View.VISIBLE);
                    Glide.with(getApplicationContext()).load(MyApplication.imagePah + showInfoBean.getShop().get(position).getShoppic()).into(ivShop);
                    tvShopName.setText(showInfoBean.getShop().get(position).getShopname());
                    // For example, a count of 12 shows as "在售车型：12款".
                    tvShopCar.setText(String.valueOf("在售车型：" + showInfoBean.getShop().get(position).getCount() + "款"));
                    tvShopAddress.setText(showInfoBean.getShop().get(position).getShopaddress());
                }
                return false;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each non-blank edit sends a suggestion request with the trimmed text; the reply
                // is handled by the result listener set above.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    suggestionSearch.requestSuggestion(new SuggestionSearchOption().city(cityPoint).keyword(s.toString().trim()));
                } else {
                    llSearchView.setVisibility(View.GONE);
                    // The adapter's list is cleared in place, so its next setNewData starts from
                    // nothing.
                    addressAdapter.getData().clear();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The location client stops first. Then mMapView is nulled, so a late location callback
        // fails the listener's mMapView check and does nothing.
        stop();
        mMapView.onDestroy();
        mMapView = null;
        suggestionSearch.destroy();
        super.onDestroy();
    }

    private void initBar() {
        FullScreenUtil.fullScreen(this);
    }

    @Override
    public void handleMessages(Message msg) {
        super.handleMessages(msg);
        // Only messages with what 102 and a payload are handled. obj and act select the reply
        // type, and both known types parse into the same ShowInfoBean.
        if (msg.what == 102 && msg.obj != null) {
            final JSONObject jo = (JSONObject) msg.obj;
            Log.e(TAG, jo.toString());
            final String json = jo.toString();
            if(jo.s("obj").equals("user") && jo.s("act").equals("partnerlist")){
                showInfoBean = baseGson.fromJson(json, ShowInfoBean.class);
                // Drawn with small icons, which matches isShowBigPoint: it cannot become true
                // while showInfoBean is still null.
                addMarkerByShowInfo(showInfoBean, R.mipmap.icon_small_marker);
            } else if(jo.s("obj").equals("user") && jo.s("act").equals("shopimportlist")){
                showInfoBean = baseGson.fromJson(json, ShowInfoBean.class);
                addMarkerByShowInfo(showInfoBean, R.mipmap.icon_small_marker);
            }

        }
    }

    @OnClick({R.id.iv_logo, R.id.ll_info, R.id.rl_back})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_logo:
                // Uses the last tapped marker's index to build the destination from the shop's
                // stored latitude and longitude strings.
                ShowInfoBean.ShowInfo param = showInfoBean.getShop().get(position);
                LatLng latLng = new LatLng(Double.valueOf(param.getLatitude()), Double.valueOf(param.getLongitude()));
                startGo(param.getShopaddress(), latLng);
                break;
            case R.id.ll_info:
                Intent intent = new Intent(this, ShopShowDetailActivity.class);
                intent.putExtra("shopId", showInfoBean.getShop().get(position).getShopid());
                // startLocation is a LatLng, sent as a parcelable extra; it may still be null.
                intent.putExtra("location", startLocation);
                intent.putExtra("viewType",viewType);
                startActivity(intent);
                break;
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Adds one marker per shop that has non-empty latitude and longitude strings. It does not
     * clear the map, so callers clear first when redrawing.
     */
    private void addMarkerByShowInfo(ShowInfoBean showInfoBean,int mipmapSource){
        if(showInfoBean != null && showInfoBean.getShop() != null && showInfoBean.getShop().size() > 0){
            for(int i = 0; i < showInfoBean.getShop().size(); i++) {
                if(showInfoBean.getShop().get(i).getLatitude() != null && !TextUtils.isEmpty(showInfoBean.getShop().get(i).getLatitude()) &&
                        showInfoBean.getShop().get(i).getLongitude() != null && !TextUtils.isEmpty(showInfoBean.getShop().get(i).getLongitude())){
                    LatLng point = new LatLng(Double.valueOf(showInfoBean.getShop().get(i).getLatitude()), Double.valueOf(showInfoBean.getShop().get(i).getLongitude()));
                    // 构建Marker图标
                    BitmapDescriptor bitmap = BitmapDescriptorFactory
                            .fromResource(mipmapSource);

                    Bundle bundle = new Bundle();
                    // The loop index i is stored even when earlier shops were skipped, so a tapped
                    // marker always maps back to the right entry in getShop().
                    bundle.putInt("position", i);
                    // 构建MarkerOption，用于在地图上添加Marker
                    OverlayOptions option = new MarkerOptions().position(point).extraInfo(bundle).icon(bitmap);
                    mBaiduMap.addOverlay(option);
                }

            }
        }
    }

    /**
     * Sends at most one request. Page 0 with size 1000 fetches the list in a single page, and the
     * reply comes back through handleMessages.
     */
    private void getData(){
        if(viewType == 0){
            HashMap<String,Object> param = new HashMap<>();
            param.put("obj", "user");//对象
            param.put("act", "partnerlist");//操作
            param.put("page_num", 0);
            param.put("page_size", 1000);
            APIConnection.send(param);
        } else if(viewType == 1){
            HashMap<String,Object> param = new HashMap<>();
            param.put("obj", "user");//对象
            param.put("act", "shopimportlist");//操作
            param.put("page_num", 0);
            param.put("page_size", 1000);
            APIConnection.send(param);
        }
    }

    /**
     * Measures with UNSPECIFIED specs so the view takes its preferred size, lays it out at the
     * origin, then returns its drawing cache as the bitmap.
     */
    private Bitmap getViewBitmap(View view){
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w,h);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }


    /**
     * The listener is registered before start() so the first fix reaches mListener.
     */
    private void initLoc() {
        client = new LocationClient(getApplicationContext());
        client.setLocOption(getDefaultLocationClientOption());

        // 注册定位结果监听
        client.registerLocationListener(mListener);

        start();
    }

    /**
     * 开始定位
     *
     * <li>创建时判断没有启动则开始定位</li>
     */
    public void start() {
        // The isStarted check keeps a repeated call from starting the client twice.
        if (client != null && !client.isStarted()) {
            client.start();
            Log.d(TAG, "start");
        }
    }

    /**
     * 关闭定位，并注销定位结果监听
     */
    public void stop() {
        // After this runs, a later start() would run without mListener unless it is registered
        // again.
        if (client != null && client.isStarted()) {
            client.unRegisterLocationListener(mListener);
            client.stop();
            Log.d(TAG, "stop");
        }
    }

    /**
     * 获取默认定位参数（bd09ll坐标系）
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Built once and cached in mOption; later calls return the same object.
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // bd09ll matches the Baidu map's coordinates, so fix positions and shop points can be
            // used on the map and in the Baidu navigation URI without conversion.
            mOption.setCoorType("bd09ll");
            mOption.setIsNeedAddress(true);
            mOption.setIsNeedLocationDescribe(true);
            mOption.setNeedDeviceDirect(false);
            mOption.setLocationNotify(false);
            mOption.setIgnoreKillProcess(true);
            mOption.setIsNeedLocationDescribe(true);
            mOption.setIsNeedLocationPoiList(true);
            mOption.SetIgnoreCacheException(false);
            mOption.setIsNeedAltitude(false);
        }
        return mOption;

    }

    /**
     * Uses the search box's window token, so it works whichever view has focus in that window.
     */
    private void hideKeyBoard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // hideSoftInputFromWindow hides the keyboard if it is shown and leaves it hidden otherwise.
        inputMethodManager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
    }

    /**
     * 跳转 百度/高德地图 导航
     *
     * @param address   终点地名
     * @param endLocation 终点坐標点
     */
    private void startGo(final String address, final LatLng endLocation) {
        // Keeps at most one selection dialog on screen by dismissing a visible one before creating
        // the next.
        if (mSelectMapDialog != null && mSelectMapDialog.isShowing()) {
            mSelectMapDialog.dismiss();
        }
        mSelectMapDialog = new SelectMapDialog(context, new SelectMapDialog.OnOperateListen() {
            @Override
            public void onClick(int type) {
                mSelectMapDialog.dismiss();
                // Type 0 opens Baidu Map and type 1 Gaode; any other type only closes the dialog.
                switch (type) {
                    case 0:
                        if (isAvilible("com.baidu.BaiduMap")) {
                            Intent i1 = new Intent();
                            // Baidu Map takes the bd09 coordinates as they are. address is
                            // URL encoded.
                            i1.setData(Uri.parse("baidumap://map/navi?query=" + Uri.encode(address) + "&location=" + endLocation.latitude + "," + endLocation.longitude));
                            startActivity(i1);
                        } else
                            Toast.makeText(context, "请先安装百度地图", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        if (isAvilible("com.autonavi.minimap")) {
                            startNaviGao(endLocation, address);
                        } else
                            Toast.makeText(context, "请先安装高德地图", Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        });
        mSelectMapDialog.show();
    }

    /**
     * 检查手机上是否安装了指定的软件
     */
    private boolean isAvilible(String packageName) {
        // Checks the target package against the full list of installed package names.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> packageNames = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从packageInfos中将包名逐一取出，放入packageNames中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
    }

    /**
     * 高德跳转方法
     *
     * @param endpoint 终点坐標
     * @param address  终点地名
     */
    public void startNaviGao(LatLng endpoint, String address) {

        // 将百度地图坐标系经纬度转成高德地图坐标系经纬度
        double[] gd_lat_lon = bdToGaoDe(endpoint.latitude, endpoint.longitude);
        // The Gaode URI uses the converted coordinates, with index 0 as latitude and index 1 as
        // longitude.
        Intent intent = new Intent();
        intent.setData(Uri.parse("androidamap://navi?sourceApplication=test&poiname=" + Uri.encode(address) + "&lat="
                + gd_lat_lon[0] + "&lon=" + gd_lat_lon[1] + "&dev=0&style=2"));
        startActivity(intent);
    }

    /**
     * 百度转高德
     */
    private double[] bdToGaoDe(double bd_lat, double bd_lon) {
        double[] gd_lat_lon = new double[2];
        // Despite its name, this holds π scaled by 3000/180, not π itself; both correction terms
        // use it.
        double PI = 3.14159265358979324 * 3000.0 / 180.0;
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * PI);
        // The result keeps the latitude-first order of the arguments: index 0 is latitude and
        // index 1 is longitude.
        gd_lat_lon[0] = z * Math.sin(theta);
        gd_lat_lon[1] = z * Math.cos(theta);
        return gd_lat_lon;
    }

}
