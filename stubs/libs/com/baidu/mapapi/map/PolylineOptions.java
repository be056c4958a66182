/* Stand-in for the Baidu map SDK (not served by any reachable registry): the settings of a line through
   points. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    List<LatLng> points;
    int width = 5;
    int color = 0xFF000000;

    public PolylineOptions points(List<LatLng> points) {
        this.points = points == null ? null : new ArrayList<>(points);
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    @Override
    Overlay createOverlay() {
        // Only a null list is refused here; the Baidu SDK refuses a polyline with fewer than two
        // points as well.
        if (points == null) {
            throw new IllegalArgumentException("when you add polyline, you must set the points");
        }
        Polyline polyline = new Polyline();
        polyline.points = points;
        polyline.width = width;
        polyline.color = color;
        return polyline;
    }
}
