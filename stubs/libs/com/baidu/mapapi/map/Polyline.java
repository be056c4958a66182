/* Stand-in for the Baidu map SDK (not served by any reachable registry): a line kept on a BaiduMap. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
    List<LatLng> points;
    int width;
    int color;

    Polyline() {
    }
}
