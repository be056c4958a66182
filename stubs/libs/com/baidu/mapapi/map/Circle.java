/* Stand-in for the Baidu map SDK (not served by any reachable registry): a circle kept on a BaiduMap. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {
    LatLng center;
    int radius;
    int fillColor;
    Stroke stroke;

    Circle() {
    }

    public LatLng getCenter() {
        return center;
    }
}
