/*
 * Shows a destination and the user's current position on a map, and hands navigation off to an
 * installed map app. onCreate reads the destination point, address and shop name from the intent,
 * then initView fills the bottom panel. Once the map has loaded, onMapLoaded marks the destination
 * and centres on it, then asks LocationService for the location. Its callback marks the user's
 * position and writes the distance. A click on right_layout passes the destination to startNavi,
 * which picks the first installed app it finds and starts it with a URI.
 */
package com.jalnelia.template.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.jalnelia.template.LocationService;
import com.jalnelia.template.base.MapBaseActivity;
import com.jalrivia.car.R;

import java.util.List;

/**
 * 导航：地图上标出目的地（extra "endLocation"）和当前位置，底部显示名称（"shopName"）、距离和地址（"address"），
 * "开始导航" 交给百度地图或高德地图。
 */
public class NaviActivity extends MapBaseActivity {

    /**
     * This is null when the intent carries no "endLocation", and every use of it checks for that.
     */
    private LatLng endLocation;
    private String address;
    private String shopName;
    /**
     * Set only by the location callback, so it stays null until a location arrives.
     */
    private LatLng center;
    private TextView nameText, distanceText, addressText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        endLocation = getIntent().getParcelableExtra("endLocation");
        address = getIntent().getStringExtra("address");
        shopName = getIntent().getStringExtra("shopName");
        resetTitle("导航");
        initView();
    }

    /**
     * Reuses the shared map layout from getBaseView and switches it to the single-destination
     * panel. layout1 and the list are hidden, layout2 and the bottom bar are shown, and
     * right_layout sends its clicks to this activity's onClick.
     */
    private void initView() {
        View view = getBaseView();
        view.findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.layout1).setVisibility(View.GONE);
        view.findViewById(R.id.listview).setVisibility(View.GONE);
        view.findViewById(R.id.layout2).setVisibility(View.VISIBLE);
        view.findViewById(R.id.right_layout).setOnClickListener(this);
        nameText = (TextView) view.findViewById(R.id.text1);
        distanceText = (TextView) view.findViewById(R.id.text2);
        addressText = (TextView) view.findViewById(R.id.text3);
        nameText.setText(shopName);
        addressText.setText(address);
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        if (endLocation != null) {
            // The destination marker and the move to zoom 14 happen only here. A null destination
            // leaves the map at its default view, but the user's position is still requested and
            // marked.
            mAmap.addOverlay(new MarkerOptions().position(endLocation).title(shopName)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_marker)));
            mapControlImp.moveToPoint(true, endLocation, 14);
        }
        new LocationService(this).requestLocation(new LocationService.OnLocationCallBack() {
            @Override
            public void onLocation(BDLocation mBDLocation) {
                // The callback can arrive after the screen has started closing. Returning early
                // then stops the code from adding overlays or setting text on an activity that is
                // finishing.
                if (isFinishing() || mBDLocation == null) {
                    return;
                }
                center = new LatLng(mBDLocation.getLatitude(), mBDLocation.getLongitude());
                mAmap.addOverlay(new MarkerOptions().position(center).title("我的位置")
                        .icon(BitmapDescriptorFactory.fromView(inflater.inflate(R.layout.map_pop_layout, null))));
                if (endLocation != null) {
                    // getDistance comes from the base class. The distance text is filled only once
                    // both points exist.
                    distanceText.setText(getDistance(center, endLocation));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.right_layout) {
            if (endLocation == null) {
                Toast.makeText(this, "没有目的地位置", Toast.LENGTH_SHORT).show();
                return;
            }
            startNavi(endLocation, address);
        }
    }

    /**
     * Baidu Map first, with the coordinates as they are; else AutoNavi, with converted ones.
     */
    private void startNavi(LatLng end, String name) {
        // The package com.baidu.BaiduMap is checked before com.autonavi.minimap. Each branch
        // builds a URI in the target app's own scheme and starts an Intent that carries only that
        // URI.
        if (isInstalled("com.baidu.BaiduMap")) {
            Intent intent = new Intent();
            // Uri.encode keeps spaces and non-ASCII characters intact inside the query. The
            // coordinates are written with Java's default double-to-string formatting.
            intent.setData(Uri.parse("baidumap://map/navi?query=" + Uri.encode(name) + "&location=" + end.latitude + "," + end.longitude));
            startActivity(intent);
        } else if (isInstalled("com.autonavi.minimap")) {
            // Only this branch converts the point before building its URI. The first branch passes
            // the stored coordinates unchanged.
            double[] gd_lat_lon = bdToGaoDe(end.latitude, end.longitude);
            Intent intent = new Intent();
            intent.setData(Uri.parse("androidamap://navi?sourceApplication=test&poiname=" + Uri.encode(name) + "&lat="
                    + gd_lat_lon[0] + "&lon=" + gd_lat_lon[1] + "&dev=0&style=2"));
            startActivity(intent);
        } else {
            Toast.makeText(this, "请先安装百度地图或高德地图", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isInstalled(String packageName) {
        // Scans every installed package returned with flags 0 and compares names exactly. It
        // returns false when the list is null or contains no match.
        List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            for (PackageInfo info : packageInfos) {
                if (packageName.equals(info.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Baidu (BD-09) to AutoNavi (GCJ-02); index 0 is the latitude, 1 the longitude.
     */
    private double[] bdToGaoDe(double bd_lat, double bd_lon) {
        // The point is shifted by fixed offsets and turned into a radius z and an angle theta.
        // Each is then nudged by a small sine or cosine term of the scaled coordinate, and the
        // point is rebuilt as z·sin(theta), z·cos(theta). The local PI is pi multiplied by
        // 3000/180, not pi itself.
        double PI = 3.14159265358979324 * 3000.0 / 180.0;
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }
}
