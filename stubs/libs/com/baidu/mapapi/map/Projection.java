/* Stand-in for the Baidu map SDK (not served by any reachable registry): converts between points on the
   map view and coordinates, Web-Mercator style, with the map status target at the view's centre. */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    /**
     * The conversion uses only the zoom and target of the map status, so a rotated or tilted map
     * is projected as if it were flat and north-up, unlike the Baidu SDK, whose projection follows
     * the map as it is drawn.
     */
    public LatLng fromScreenLocation(Point point) {
        double world = worldSize(status.zoom);
        double cx = worldX(status.target.longitude, world);
        double cy = worldY(status.target.latitude, world);
        double x = cx + point.x - width / 2.0;
        double y = cy + point.y - height / 2.0;
        double longitude = x / world * 360.0 - 180.0;
        double n = Math.PI * (1 - 2 * y / world);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }

    public Point toScreenLocation(LatLng latLng) {
        double world = worldSize(status.zoom);
        double x = worldX(latLng.longitude, world) - worldX(status.target.longitude, world) + width / 2.0;
        double y = worldY(latLng.latitude, world) - worldY(status.target.latitude, world) + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    static double worldX(double longitude, double world) {
        return (longitude + 180.0) / 360.0 * world;
    }

    static double worldY(double latitude, double world) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double rad = Math.toRadians(lat);
        return (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * world;
    }
}
