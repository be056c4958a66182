/* Stand-in for the Baidu map SDK (not served by any reachable registry): what BaiduMap.addOverlay takes. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    OverlayOptions() {
    }

    abstract Overlay createOverlay();
}
