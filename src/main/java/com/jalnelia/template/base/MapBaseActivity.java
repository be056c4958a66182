/*
 * BaseActivity subclass that hosts a Baidu map. onCreate inflates map_base_layout under the title
 * "地图", finds the SupportMapFragment with id map, takes its BaiduMap and wraps it in a
 * MapControlImp. The onMapReady hook runs only after the map-loaded callback has set isMapLoading
 * while isLocation is also true. The class also holds a screen wake lock that is released on
 * destroy, and it formats the great-circle distance between two points.
 */
package com.jalnelia.template.base;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.jalrivia.car.R;

/**
 * 地图公共页面
 */

public class MapBaseActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback {
    protected MapControlImp mapControlImp;
    private SupportMapFragment supportMap;
    protected BaiduMap mAmap;
    private PowerManager.WakeLock wakeLock = null;
    public int locationType = 1;
    public String address = "";
    private Marker marker;
    private boolean isMapLoading;
    private boolean isLocation;
    public LatLng myLatlng;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because the fragment with id map can only be found after map_base_layout
        // has been inflated and added.
        getView();
        supportMap = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        initAMap();
        try {
            // If this constructor throws, the stack trace is printed and mapControlImp stays null.
            mapControlImp = new MapControlImp(mAmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startLocation(int locationType) {
        this.locationType = locationType;
    }

    View view;

    public void getView() {
        view = inflater.inflate(R.layout.map_base_layout, null);
        // For a view that is not yet attached, getRootView returns the view itself.
        initView("地图", view.getRootView());
    }

    public View getBaseView() {
        return view;
    }




    protected void initAMap() {
        // When the fragment is missing, mAmap stays null and no load callback is registered.
        if (supportMap != null) {
            mAmap = supportMap.getBaiduMap();
            mAmap.setOnMapLoadedCallback(this);
            supportMap.getMapView().showZoomControls(false);
            mAmap.getUiSettings();
        }
    }


    public void clickSmall(View view) {
        mAmap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
    }

    public void clickBig(View view) {
        mAmap.animateMapStatus(MapStatusUpdateFactory.zoomIn());

    }

    //点击重新获取定位点
    public void clickPostion(View v) {
        // This only records location type 1 through startLocation, which stores the value.
        startLocation(1);

    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        powerUnLock();

        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }


    @Override
    public void onMapLoaded() {
        isMapLoading = true;
        isFinishMap();
    }

    private void isFinishMap() {
        // Both flags must be true. onMapLoaded sets only isMapLoading, so onMapReady waits until
        // isLocation is true as well.
        if (isMapLoading && isLocation) {
            onMapReady();
        }
    }

    //地图加载完成
    public void onMapReady() {
    }

    public void powerLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The lock keeps the screen bright, and ON_AFTER_RELEASE keeps it on for a short time
            // after release.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "eric");
            // The lock is not reference-counted, so one release frees it however many times
            // acquire was called.
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }

    public void powerUnLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        wakeLock = null;
    }


    public String getDistance(LatLng target1, LatLng target2) {
        double lat1 = (Math.PI / 180) * target1.latitude;
        double lat2 = (Math.PI / 180) * target2.latitude;

        double lon1 = (Math.PI / 180) * target1.longitude;
        double lon2 = (Math.PI / 180) * target2.longitude;

        double R = 6371; // 地球半径km
        // Spherical law of cosines with radius 6371 km; the argument is clamped to [-1, 1] so
        // rounding cannot push acos outside its domain. Example: two points 0.01° of latitude
        // apart on the same meridian give about 1.112 km, formatted as "1.11km".
        double d = Math.acos(Math.min(1.0, Math.max(-1.0, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1)
                * Math.cos(lat2) * Math.cos(lon2 - lon1))))
                * R;
        String distance;
        if (d < 1) {
            // Distances under 1 km are shown as whole metres, truncated; for example 0.5 km gives
            // "500m".
            distance = (int) (d * 1000) + "m";
        } else {
            // Formatting uses the default locale, so the decimal separator follows the device
            // settings.
            distance = String.format("%.2f", d) + "km";
        }
        return distance;
    }
}
