package com.jalnelia.template.service.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;
import com.jalrivia.car.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the places of a POI search as numbered markers on a map. Set it as the map's marker
 * listener: a tap on one of its markers calls {@link #onPoiClick(int)} with the place's index in
 * the search result.
 */
public class PoiOverlay implements BaiduMap.OnMarkerClickListener {

    private static final String KEY_INDEX = "index";

    protected BaiduMap mBaiduMap;
    private LayoutInflater mInflater;
    private PoiResult mPoiResult;
    private List<Overlay> mOverlayList = new ArrayList<Overlay>();

    public PoiOverlay(BaiduMap baiduMap, LayoutInflater inflater) {
        mBaiduMap = baiduMap;
        mInflater = inflater;
    }

    public void setData(PoiResult poiResult) {
        mPoiResult = poiResult;
    }

    public PoiResult getPoiResult() {
        return mPoiResult;
    }

    /**
     * Adds one marker per place that has a location, labelled with its number (index + 1), and
     * replaces the markers an earlier call added.
     */
    public final void addToMap() {
        removeFromMap();
        if (mBaiduMap == null || mPoiResult == null || mPoiResult.getAllPoi() == null) {
            return;
        }
        List<PoiInfo> pois = mPoiResult.getAllPoi();
        for (int i = 0; i < pois.size(); i++) {
            PoiInfo poi = pois.get(i);
            if (poi == null || poi.location == null) {
                continue;
            }
            View markerView = mInflater.inflate(R.layout.map_marker_layout, null);
            TextView label = (TextView) markerView.findViewById(R.id.baidumap_custom_text);
            label.setText(String.valueOf(i + 1));
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_INDEX, i);
            mOverlayList.add(mBaiduMap.addOverlay(new MarkerOptions()
                    .position(poi.location)
                    .title(poi.name)
                    .icon(BitmapDescriptorFactory.fromView(markerView))
                    .extraInfo(bundle)));
        }
    }

    /**
     * Takes this overlay's markers off the map.
     */
    public final void removeFromMap() {
        for (Overlay overlay : mOverlayList) {
            overlay.remove();
        }
        mOverlayList.clear();
    }

    /**
     * Moves and zooms the map so that all markers fit.
     */
    public void zoomToSpan() {
        if (mBaiduMap == null || mOverlayList.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Overlay overlay : mOverlayList) {
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
            }
        }
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    /**
     * A tap on the marker of place index; true when handled. This one handles nothing.
     */
    public boolean onPoiClick(int index) {
        return false;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        if (!mOverlayList.contains(marker) || marker.getExtraInfo() == null) {
            return false;
        }
        return onPoiClick(marker.getExtraInfo().getInt(KEY_INDEX));
    }
}
