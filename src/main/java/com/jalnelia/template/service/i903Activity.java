/*
 * Finds gas stations or repair shops near the device and hands a chosen one to an installed
 * navigation app. Once the map loads, a location request sets the center and starts a Baidu nearby
 * POI search. Its result draws markers, a center marker and a circle, and fills a bottom list.
 * Tapping a marker starts a detail search whose result fills the bottom panel and stores the place
 * for the navigate button, while tapping a list row navigates at once. The callbacks share the
 * center point and the view fields set in initView, so the detail and click handlers depend on
 * initView having run first.
 */
package com.jalnelia.template.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.jalnelia.template.LocationService;
import com.jalnelia.template.base.MapBaseActivity;
import com.jalnelia.template.service.map.PoiOverlay;
import com.jalrivia.car.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * 页面：附近加油站 / 维修店搜索与导航
 */
public class i903Activity extends MapBaseActivity implements OnGetPoiSearchResultListener {

    /**
     * Created in onCreate and released in onDestroy; this activity is its only result listener, so
     * nearby and detail searches both report back through the onGet callbacks below.
     */
    private PoiSearch mPoiSearch = null;
    private PoiNearbySearchOption nearbySearchOption = null;
    /**
     * Device position from the location callback; null until it arrives, and no search starts
     * before it is set, so result handlers and distance labels read it non-null.
     */
    LatLng center = null;
    /**
     * Search radius passed to the nearby search; the drawn circle uses its own fixed 1000 instead.
     */
    int radius = 20000;
    private LatLng endLocation;
    /**
     * Place last loaded by the detail callback, read when the navigate button is tapped.
     */
    PoiDetailInfo curPoiDetailResult;
    String curAddress;
    /**
     * 0 searches for gas stations; any other value searches for repair shops.
     */
    private int type;

    /**
     * Labels of the supported map apps found installed, filled once in onCreate in a fixed order.
     */
    private List<String> maps = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, the gas-station case.
        this.type = getIntent().getIntExtra("type", 0);
        this.endLocation = getIntent().getParcelableExtra("endLocation");
        resetTitle("导航");
        getInstallMap();

        // The listener is registered here, before onMapLoaded can issue a search, so every result
        // has a receiver.
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the search engine before the base class tears down the activity.
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        new LocationService(i903Activity.this).requestLocation(new LocationService.OnLocationCallBack() {
            @Override
            public void onLocation(BDLocation mBDLocation) {
                // A null location leaves center unset and starts no search, so the map shows no
                // results.
                if (mBDLocation != null) {
                    center = new LatLng(mBDLocation.getLatitude(), mBDLocation.getLongitude());
                    curAddress = mBDLocation.getAddrStr();
                    mapControlImp.moveToPoint(true, center, 12);

                    // Nearest first, within radius of center, only page 0 with up to 100 results.
                    nearbySearchOption = new PoiNearbySearchOption()
                            .keyword(type == 0 ? "加油站" : "维修厂")
                            .sortType(PoiSortType.distance_from_near_to_far)
                            .location(center)
                            .radius(radius)
                            .pageCapacity(100)
                            .pageNum(0);
                    mPoiSearch.searchNearby(nearbySearchOption);
                }
            }
        });
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Null and not-found results show a toast; any error code other than NO_ERROR falls
        // through both checks and changes nothing.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // Clearing first removes the previous POI markers, center marker and circle so a
            // repeated result does not stack them.
            mAmap.clear();
            PoiOverlay overlay = new MyPoiOverlay(mAmap, inflater);
            // Routes marker taps to the overlay, whose onPoiClick below starts a detail search.
            mAmap.setOnMarkerClickListener(overlay);
            overlay.setData(poiResult);
            overlay.addToMap();
            overlay.zoomToSpan();

            //中心点
            View markerView = inflater.inflate(R.layout.map_pop_layout, null);
            BitmapDescriptor centerBitmap = BitmapDescriptorFactory.fromView(markerView);
            OverlayOptions ooMarker = new MarkerOptions().position(center).icon(centerBitmap);
            mAmap.addOverlay(ooMarker);
            OverlayOptions ooCircle = new CircleOptions().fillColor(0xABD4EA00)
                    .center(center).stroke(new Stroke(3, 0xABD4EAFF)).radius(1000);
            mAmap.addOverlay(ooCircle);

            initView(poiResult);
        }
    }

    TextView textView, textView2, textView3, textView4, textView5;
    RelativeLayout layout1, layout2;
    ListView listView;
    ListAdapter adapter;

    private void initView(PoiResult poiResult) {
        // Without POIs the bottom panel stays hidden and the text and layout fields stay unset.
        if (poiResult == null || poiResult.getAllPoi() == null)
            return;

        View view = getBaseView();
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.bottom_layout);
        linearLayout.setVisibility(View.VISIBLE);

        textView = (TextView) view.findViewById(R.id.textView);
        textView.setText(type == 0 ? "附近加油站" : "附近维修店");
        textView3 = (TextView) view.findViewById(R.id.text1);
        textView4 = (TextView) view.findViewById(R.id.text2);
        textView5 = (TextView) view.findViewById(R.id.text3);
        layout1 = (RelativeLayout) view.findViewById(R.id.layout1);
        // This activity's onClick handles taps on layout1 and right_layout; layout2 gets no
        // listener.
        layout1.setOnClickListener(this);
        layout2 = (RelativeLayout) view.findViewById(R.id.layout2);
        view.findViewById(R.id.right_layout).setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.listview);

        adapter = new ListAdapter(poiResult.getAllPoi());
        listView.setAdapter(adapter);
        // A row tap skips the detail search and navigates straight to that POI, passing its
        // address as the name.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoiInfo poiInfo = (PoiInfo) adapter.getItem(position);
                startNavi(poiInfo.location, poiInfo.address);
            }
        });

        // Shows the list header; tapping it hides it and layout2 and reveals the list.
        layout1.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two below get only the base class handling.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout1://地图列表
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                break;
            case R.id.right_layout://开始导航
                // Uses the place stored by the detail callback, so it targets the marker most
                // recently tapped.
                startNavi(curPoiDetailResult.getLocation(), curPoiDetailResult.getAddress());
                break;
        }
    }

    /**
     * Tries the baidumap: scheme app first with unconverted coordinates, then the androidamap: app
     * with converted ones; with neither installed only a toast appears. Example: a point at 39.9,
     * 116.4 becomes location=39.9,116.4 in the first URI.
     */
    public void startNavi(LatLng end, String name) {//百度地图
        if (isInstallPackage("com.baidu.BaiduMap")) {
            Intent intent = new Intent();
            // The name is URL-encoded so spaces and non-ASCII text survive as a query value.
            intent.setData(Uri.parse("baidumap://map/navi?query="+Uri.encode(name)+"&location=" + end.latitude + "," + end.longitude));
            startActivity(intent); //启动调用
        } else if (isInstallPackage("com.autonavi.minimap")) {
            startNaviGao(end,name);
        } else {
            Toast.makeText(this, "请下载百度地图!", Toast.LENGTH_SHORT).show();
        }
    }

    public void startNaviGao(LatLng end,String name) {//高德地图
        try {
            // Latitude goes in as the first argument and longitude as the second; index 0 of the
            // result is sent as lat and index 1 as lon.
            double[] gd_lat_lon = bdToGaoDe(end.latitude, end.longitude);
            Intent intent = Intent
                    .getIntent("androidamap://navi?sourceApplication=test&poiname=" + Uri.encode(name) + "&lat=" + gd_lat_lon[0] + "&lon=" + gd_lat_lon[1] + "&dev=0&style=2");
            startActivity(intent); //启动调用
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty; detail results arrive through the PoiDetailSearchResult overload below.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
        // Any error shows a toast and leaves the current panel as it is.
        if (poiDetailSearchResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(i903Activity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        } else {
            // Only the first entry of the detail list is used.
            PoiDetailInfo poiDetailResult = poiDetailSearchResult.getPoiDetailInfoList().get(0);
            View markerView = inflater.inflate(R.layout.map_marker_layout, null);
            TextView textView = (TextView) markerView.findViewById(R.id.baidumap_custom_text);
            textView.setText(poiDetailResult.getName());
            // Anchors the window at the place, with a y offset of -90 passed to the SDK.
            InfoWindow infoWindow = new InfoWindow(markerView, poiDetailResult.getLocation(), -90);
            mAmap.showInfoWindow(infoWindow);

            // Stored before the panel swap so the navigate button in right_layout targets this
            // place.
            curPoiDetailResult = poiDetailResult;
            layout1.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            layout2.setVisibility(View.VISIBLE);

            textView3.setText(poiDetailResult.getName());
            textView5.setText(poiDetailResult.getAddress());
            // Distance is measured from the device center set in onMapLoaded.
            textView4.setText(getDistance(center, poiDetailResult.getLocation()));
        }
    }

    /**
     * Indoor results are not used.
     */
    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    /**
     * 检查手机上是否安装了指定的软件
     */
    private boolean isInstallPackage(String packageName) {
        // A package counts as installed only if the package manager reports it to this app.
        try {
            // Flags 0 asks for basic info only; the call matters just for whether it throws.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Backs the bottom list with the POIs of the latest nearby result; each row shows name,
     * distance from center and address.
     */
    class ListAdapter extends BaseAdapter {
        List<PoiInfo> poiInfos;

        public ListAdapter(List<PoiInfo> poiInfos) {
            this.poiInfos = poiInfos;
        }

        @Override
        public int getCount() {
            // A null list yields 0 rows, so getView is never asked for a position.
            return poiInfos == null ? 0 : poiInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return poiInfos == null ? null : poiInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return poiInfos == null ? 0 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Only new rows are inflated and get their views cached in a tag; recycled rows reuse
            // the cached holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.map_list_item_layout, null);
                viewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
                viewHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
                viewHolder.text3 = (TextView) convertView.findViewById(R.id.text3);
                viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.right_layout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PoiInfo poiInfo = poiInfos.get(position);
            viewHolder.text1.setText(poiInfo.name);
            viewHolder.text2.setText(getDistance(center, poiInfo.location));
            viewHolder.text3.setText(poiInfo.address);

            return convertView;
        }

        class ViewHolder {
            TextView text1, text2, text3;
            LinearLayout layout;
        }
    }

    /**
     * Map overlay whose marker taps start a detail search for the tapped POI instead of navigating
     * at once.
     */
    private class MyPoiOverlay extends PoiOverlay {

        public MyPoiOverlay(BaiduMap baiduMap, LayoutInflater inflater) {
            super(baiduMap, inflater);
        }

        @Override
        public boolean onPoiClick(int index) {
            super.onPoiClick(index);
            // The index selects from the result passed to setData; the POI's uid keys the detail
            // search answered in onGetPoiDetailResult.
            PoiInfo poiInfo = getPoiResult().getAllPoi().get(index);
            mPoiSearch.searchPoiDetail((new PoiDetailSearchOption()).poiUid(poiInfo.uid));
            // Returning true marks the tap as handled.
            return true;
        }
    }

    /**
     * 百度坐标转高德坐标
     */
    private double[] bdToGaoDe(double bd_lat, double bd_lon) {
        // Worked case: lat 0.006 and lon 0.0065 give x = y = 0, so z = 0 − 0.00002·sin(0) = 0 and
        // both outputs are 0.
        double[] gd_lat_lon = new double[2];
        double PI = 52.35987755982988;
        // x is built from the second argument and y from the first; the result is z·sin(theta) at
        // index 0 and z·cos(theta) at index 1.
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        // z is the distance of the shifted point from the origin, nudged by a small term in y;
        // theta is its angle, nudged by a small term in x.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * PI);
        gd_lat_lon[0] = z * Math.sin(theta);
        gd_lat_lon[1] = z * Math.cos(theta);
        return gd_lat_lon;
    }

    /**
     * Checks the same two package names as startNavi and appends the label of each installed one;
     * a second call would add duplicates.
     */
    private void getInstallMap() {
        if (isInstallPackage("com.baidu.BaiduMap")) {
            maps.add("百度地图");
        }
        if (isInstallPackage("com.autonavi.minimap")) {
            maps.add("高德地图");
        }
    }

}
