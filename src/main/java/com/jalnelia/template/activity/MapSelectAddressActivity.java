/*
 * Lets the user pick a location on a Baidu map and hands it back through EventBus. A location
 * client takes one fix and then stops. That fix, a tapped nearby place or a place returned from
 * the search screen each goes through the same two steps. First a reverse geocode, whose reply
 * refills the nearby-place list and updates province and city. Then addMarker, which moves the map
 * and drops a pin. The confirm button posts the latest point, city and province as a
 * SelectAddressEvent and closes the screen.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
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
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalnelia.template.adapter.MapSelectAdapter;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.base.MapSelectBean;
import com.jalnelia.template.event.SearchBackEvent;
import com.jalnelia.template.event.SelectAddressEvent;
import com.jalnelia.template.i052.ToastUtil;
import com.jalrivia.car.R;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MapSelectAddressActivity extends BaseActivity {
    @BindView(R.id.et_inpet)
    EditText etInpet;
    @BindView(R.id.iv_serach)
    ImageView ivSerach;
    @BindView(R.id.layout_search)
    LinearLayout layoutSearch;
    @BindView(R.id.map)
    MapView map;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.tv_sure)
    TextView tvSure;
    private BaiduMap mBaiduMap;
    private LocationClientOption DIYoption;
    private LocationClient client = null;
    private LocationClientOption mOption;
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Reports without a fix (types other than GPS, network and offline) are ignored, so the
            // client keeps running and reports again after the scan span.
            if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation)) {
                // city and pro are set here from the fix, then overwritten when the reverse
                // geocode reply for this point arrives.
                city = location.getCity();
                pro = location.getProvince();
                latLng = new LatLng(location.getLatitude(), location.getLongitude());
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                addMarker(latLng);
                // Stopping after the first good fix also unregisters this listener, so the 3000 ms
                // scan span yields at most one accepted report.
                stop();


            }
        }
    };
    private MapSelectAdapter adapter;
    /**
     * One geocoder serves every reverse lookup on this screen; its listener is attached in
     * initViews and it is released in onDestroy.
     */
    GeoCoder geoCoder = GeoCoder.newInstance();
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {

            }
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            //获取点击的反Geo坐标信息
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(MapSelectAddressActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
                return;
            }
            // Province and city from the geocoder replace those from the location fix, so after a
            // list tap or a search result they follow the newly chosen point.
            pro = result.getAddressDetail().province;
            city = result.getAddressDetail().city;
            // Each POI becomes one row with its own name and position, but every row gets the
            // district of the reversed point rather than its own. A missing or empty POI list
            // yields an empty list, which still replaces the rows shown.
            List<MapSelectBean> beans = new ArrayList<>();
            if (result.getPoiList() != null && !result.getPoiList().isEmpty()) {
                for (int i = 0; i < result.getPoiList().size(); i++) {
                    PoiInfo poi = result.getPoiList().get(i);
                    MapSelectBean mapSelectBean = new MapSelectBean();
                    mapSelectBean.setName(poi.getName());
                    mapSelectBean.setLatLng(poi.getLocation());
                    mapSelectBean.setArea(result.getAddressDetail().district);
                    beans.add(mapSelectBean);
                }
            }
            adapter.setNewData(beans);


        }
    };
    /**
     * latLng, city and pro are what the confirm button sends; they stay null until a fix, a list
     * tap or a search result sets them.
     */
    private LatLng latLng;
    private String city;
    private String pro;//省份
    /**
     * Request code matched in onActivityResult to recognise the search screen's reply.
     */
    private static final int SEARCH_ADDRESS = 0x112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_select_address);
        ButterKnife.bind(this);
        // Paired with the unregister at the end of onDestroy; it lets SearchBackEvent reach this
        // screen.
        EventBus.getDefault().register(this);
        initViews();
        // initViews must run first, because it creates the adapter and attaches the geocoder
        // listener that the first location fix relies on.
        initLoc();
    }

    @Override
    protected void initViews() {
        super.initViews();
        mBaiduMap = map.getMap();
        adapter = new MapSelectAdapter(R.layout.item_map_select_address, new ArrayList<MapSelectBean>());
        recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler.setAdapter(adapter);
        geoCoder.setOnGetGeoCodeResultListener(listener);
        recycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.gray_bg_helper)
                .sizeResId(R.dimen.divider_line_05)
                .marginResId(R.dimen.dp_15, R.dimen.dp_15)
                .build());


        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tapped row becomes the current point and is looked up again, so the list is
                // rebuilt around the chosen place and city and province follow it.
                MapSelectBean bean = (MapSelectBean) adapter.getData().get(position);
                latLng = bean.getLatLng();
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                addMarker(bean.getLatLng());
            }
        });

    }

    private void initLoc() {
        client = new LocationClient(getApplicationContext());
        // The options come from getDefaultLocationClientOption, which caches them in mOption.
        client.setLocOption(getDefaultLocationClientOption());
        client.registerLocationListener(mListener);
        start();
    }

    /**
     * Builds the options once and caches them in mOption; every later call returns that same
     * object.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
            mOption.setCoorType("bd09ll");// 设置返回经纬度坐标类型
            mOption.setScanSpan(3000);// 设置发起定位请求的间隔，单位ms
            mOption.setIsNeedAddress(true);// 设置需要地址信息
            mOption.setIsNeedLocationDescribe(true);// 设置需要地址描述
            mOption.setNeedDeviceDirect(false);// 设置不需要设备方向结果
            mOption.setLocationNotify(false);// 设置gps有效时不按照1S/1次频率输出GPS结果
            mOption.setIgnoreKillProcess(true);// 设置在stop的时候不杀死定位进程
            mOption.setIsNeedLocationDescribe(true);// 设置需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
            mOption.setIsNeedLocationPoiList(true);// 设置需要POI结果，可以在BDLocation.getPoiList里得到
            mOption.SetIgnoreCacheException(false);// 设置不忽略CRASH信息的收集
            mOption.setIsNeedAltitude(false);// 设置定位时不需要海拔信息
        }
        return mOption;
    }

    /**
     * 开始定位
     */
    public void start() {
        if (client != null && !client.isStarted()) {
            client.start();
            Log.d(TAG, "start");
        }
    }

    /**
     * 停止定位
     */
    public void stop() {
        // Besides stopping, the listener is removed, so a later start() alone brings no further
        // fixes to mListener.
        if (client != null && client.isStarted()) {
            client.unRegisterLocationListener(mListener);
            client.stop();
            Log.d(TAG, "stop");
        }
    }

    private void addMarker(LatLng latLng) {
        // Clearing first removes the earlier pin and any other overlays, so at most one marker is
        // shown.
        mBaiduMap.clear();
        // The map is first centred on the point, then a second status update sets zoom level 18
        // before the pin is added.
        MapStatusUpdate mapstatusupdate = MapStatusUpdateFactory.newLatLng(latLng);
        mBaiduMap.setMapStatus(mapstatusupdate);
        MarkerOptions ooA = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.loction));
        // 在地图上添加Marker，并显示
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(18.0F).build()));
        mBaiduMap.addOverlay(ooA);
    }

    @OnClick({R.id.et_inpet, R.id.tv_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.et_inpet:
                // The search screen receives the current city, which is null before any fix or
                // lookup.
                Intent intent = new Intent(getApplicationContext(), SearchAddressActivity.class);
                intent.putExtra("city", city);
                startActivityForResult(intent, SEARCH_ADDRESS);
                break;
            case R.id.tv_sure:
                SelectAddressEvent event = new SelectAddressEvent();
                event.setLatLng(latLng);
                event.setCity(city);
                event.setPro(pro);
                // finish() does not tear the activity down at once, so the post below still runs
                // and subscribers elsewhere get the event as this screen closes.
                this.finish();
                EventBus.getDefault().post(event);
                break;
        }
    }

    @Subscribe
    public void SearchBackEvent(SearchBackEvent event) {
        // MianSearchActivity posts SearchBackEvent from its back icon and back key; here it only
        // shows a short toast.
        ToastUtil.showShortToast(getApplicationContext(), "xxx");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK reply to the SEARCH_ADDRESS request is handled. Its "bean" extra goes through
        // the same lookup and marker steps as a list tap.
        if (resultCode == RESULT_OK) {
            if (SEARCH_ADDRESS == requestCode) {
                MapSelectBean bean = data.getParcelableExtra("bean");
                latLng = bean.getLatLng();
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                addMarker(latLng);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // The location client and geocoder are released before the map view. The EventBus
        // unregister comes last, after super.onDestroy().
        stop();
        geoCoder.destroy();
        map.onDestroy();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
