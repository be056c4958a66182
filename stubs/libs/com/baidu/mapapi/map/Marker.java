/* Stand-in for the Baidu map SDK (not served by any reachable registry): a marker on a BaiduMap; the
   MapView draws it as a dot with its title. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;
    float anchorX;
    float anchorY;
    boolean draggable;
    String title;

    Marker() {
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
