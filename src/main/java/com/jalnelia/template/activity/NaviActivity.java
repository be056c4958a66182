package com.jalnelia.template.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.jalnelia.template.base.BaseActivity;
import com.jalnelia.template.i052.ToastUtil;
import com.jalrivia.car.R;

/**
 * 导航：在地图上标出目的地（extra "endLocation"，百度坐标），显示名称和地址，"导航" 交给手机上的地图应用。
 */
public class NaviActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.map_view)
    MapView mMapView;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_address)
    TextView tvAddress;

    private BaiduMap mBaiduMap;
    private LatLng endLocation;
    private String address;
    private String shopName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi);
        ButterKnife.bind(this);
        endLocation = getIntent().getParcelableExtra("endLocation");
        address = getIntent().getStringExtra("address");
        shopName = getIntent().getStringExtra("shopName");
        initViews();
        initDatas();
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvTitle.setText("导航");
        tvName.setText(shopName);
        tvAddress.setText(address);
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        mBaiduMap = mMapView.getMap();
        if (endLocation != null) {
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(endLocation);
            builder.zoom(16.0f);
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            MarkerOptions marker = new MarkerOptions().position(endLocation)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_marker));
            if (shopName != null) {
                marker.title(shopName);
            }
            mBaiduMap.addOverlay(marker);
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_navi})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_navi:
                startNavi();
                break;
        }
    }

    /**
     * Hands the destination to whichever map app handles geo: URIs.
     */
    private void startNavi() {
        if (endLocation == null) {
            ToastUtil.showShortToast(context, "没有目的地位置");
            return;
        }
        // Map apps here read geo: coordinates as GCJ-02, so the Baidu point is converted first.
        double[] gcj = bdToGcj(endLocation.latitude, endLocation.longitude);
        String label = shopName == null ? "" : shopName;
        Uri uri = Uri.parse("geo:" + gcj[0] + "," + gcj[1] + "?q=" + gcj[0] + "," + gcj[1] + "(" + Uri.encode(label) + ")");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            ToastUtil.showShortToast(context, "未安装地图应用，无法导航");
        }
    }

    /**
     * Baidu (BD-09) to GCJ-02; index 0 is the latitude, 1 the longitude.
     */
    private double[] bdToGcj(double bdLat, double bdLon) {
        double pi = Math.PI * 3000.0 / 180.0;
        double x = bdLon - 0.0065;
        double y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * pi);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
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
        mMapView.onDestroy();
        super.onDestroy();
    }
}
