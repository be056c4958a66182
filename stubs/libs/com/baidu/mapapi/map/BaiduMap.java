/* Stand-in for the Baidu map SDK (not served by any reachable registry): the map model behind a MapView.
   It keeps the overlays, the info window and the camera status it is given, redraws its view, and calls
   its listeners back on the main thread: the loaded callback after the view's first layout, the status
   listener after every setMapStatus/animateMapStatus, the marker listener when a marker is tapped. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.StandInHost;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        /** Reason: the app moved the map. */
        int REASON_DEVELOPER_ANIMATION = 3;

        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView mapView;
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    /** Where the real map starts by default: Beijing at zoom 12. */
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private InfoWindow infoWindow;
    private boolean loaded;
    private OnMapLoadedCallback loadedCallback;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public final Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        mapView.invalidate();
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public final void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        hideInfoWindow();
        mapView.invalidate();
    }

    void removeOverlay(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlay.map = null;
            mapView.invalidate();
        }
    }

    List<Overlay> overlays() {
        return overlays;
    }

    public final MapStatus getMapStatus() {
        return status;
    }

    public final void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    /** Moves at once: the plain map has no animation. Listeners hear of it as of an animation. */
    public final void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    private void changeStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        final MapStatus next = update.apply(status, mapView.getWidth(), mapView.getHeight());
        status = next;
        mapView.requestLayout();
        mapView.invalidate();
        StandInHost.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener l = statusChangeListener;
                if (l != null) {
                    l.onMapStatusChangeStart(next);
                    l.onMapStatusChangeStart(next, OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION);
                    l.onMapStatusChange(next);
                    l.onMapStatusChangeFinish(next);
                }
            }
        });
    }

    public final Projection getProjection() {
        return new Projection(status, mapView.getWidth(), mapView.getHeight());
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The plain map draws no location layer. */
    public final void setMyLocationEnabled(boolean enabled) {
    }

    /** Shows the window's view on the map (one at a time). */
    public final void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        if (window != null && window.view != null) {
            mapView.showInfoView(window.view);
        }
    }

    public final void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.hideInfoView(infoWindow.view);
            infoWindow = null;
        }
    }

    InfoWindow infoWindow() {
        return infoWindow;
    }

    public final void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded && callback != null) {
            postLoaded();
        }
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    /** Called by the view after its first layout with a size. */
    void onViewLaidOut() {
        if (!loaded) {
            loaded = true;
            postLoaded();
        }
    }

    private void postLoaded() {
        StandInHost.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback c = loadedCallback;
                if (c != null) {
                    c.onMapLoaded();
                }
            }
        });
    }

    /** The markers within the bounds, in the order they were added. */
    public final List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> inside = new ArrayList<>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                LatLng p = ((Marker) overlay).position;
                if (p.latitude >= bounds.southwest.latitude && p.latitude <= bounds.northeast.latitude
                        && p.longitude >= bounds.southwest.longitude && p.longitude <= bounds.northeast.longitude) {
                    inside.add((Marker) overlay);
                }
            }
        }
        return inside;
    }

    /** A tap on a marker. */
    boolean onMarkerTapped(Marker marker) {
        OnMarkerClickListener l = markerClickListener;
        return l != null && l.onMarkerClick(marker);
    }

    void destroy() {
        clear();
        loadedCallback = null;
        markerClickListener = null;
        statusChangeListener = null;
    }
}
