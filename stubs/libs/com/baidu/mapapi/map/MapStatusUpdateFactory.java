/* Stand-in for the Baidu map SDK (not served by any reachable registry): builds camera changes. Bounds are
   fitted in Web-Mercator pixels of a 256-pixel world at zoom 0. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Builds camera changes that are worked out only when a BaiduMap applies them, against its current
 * status and size; bounds are fitted by taking log2 of the smaller pixel-to-world ratio, so a zero
 * map size or one-point bounds keeps the current zoom.
 */
public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newMapStatus(final MapStatus status) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                return status == null ? current : current.merge(status);
            }
        };
    }

    public static MapStatusUpdate newLatLng(final LatLng latLng) {
        return newMapStatus(new MapStatus(latLng, Float.NaN));
    }

    public static MapStatusUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return newMapStatus(new MapStatus(latLng, zoom));
    }

    public static MapStatusUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static MapStatusUpdate zoomOut() {
        return zoomBy(-1f);
    }

    private static MapStatusUpdate zoomBy(final float amount) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                return current.merge(new MapStatus(null, current.zoom + amount));
            }
        };
    }

    /** Centres on the bounds and zooms so they fit the map. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                return fit(current, bounds, width, height);
            }
        };
    }

    /** Centres on the bounds and zooms so they fit a width x height pixel area. */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int mapWidth, int mapHeight) {
                return fit(current, bounds, width, height);
            }
        };
    }

    private static MapStatus fit(MapStatus current, LatLngBounds bounds, int width, int height) {
        if (bounds == null) {
            return current;
        }
        float zoom = current.zoom;
        double dx = Math.abs(Projection.worldX(bounds.northeast.longitude, 256)
                - Projection.worldX(bounds.southwest.longitude, 256));
        double dy = Math.abs(Projection.worldY(bounds.northeast.latitude, 256)
                - Projection.worldY(bounds.southwest.latitude, 256));
        if (width > 0 && height > 0 && (dx > 0 || dy > 0)) {
            double scale = Math.min(dx > 0 ? width / dx : Double.MAX_VALUE,
                    dy > 0 ? height / dy : Double.MAX_VALUE);
            zoom = (float) (Math.log(scale) / Math.log(2));
        }
        return current.merge(new MapStatus(bounds.getCenter(), zoom));
    }
}
