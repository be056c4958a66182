/* Stand-in for the Baidu map SDK (not served by any reachable registry): a plain view in place of the
   map renderer. It paints a plain background and the overlays of its BaiduMap (markers as dots with
   their titles, lines, circles), hosts the shown info window's view, and reports a tap on a marker
   to the map's marker listener. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.StandInHost;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Paints a plain background with the BaiduMap's circles and lines, then its markers as dots with
 * titles on top, and places the info window's view over its point at layout; no map tiles are
 * drawn, unlike the real MapView.
 */
public class MapView extends FrameLayout {
    private static final int BACKGROUND = 0xFFF3F1EC;
    private static final int MARKER_COLOR = 0xFFE5483F;

    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private View infoView;
    private boolean zoomControlsShown = true;
    private float downX, downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        StandInHost.remember(context);
        map = new BaiduMap(this);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setBackgroundColor(BACKGROUND);
        setClickable(true);
    }

    public final BaiduMap getMap() {
        return map;
    }

    /** The plain map draws no zoom buttons; the setting is kept. */
    public void showZoomControls(boolean show) {
        // Only the flag is kept and nothing here reads it, where the real MapView shows or hides
        // its zoom buttons.
        zoomControlsShown = show;
    }

    /**
     * Empty in this stub; the real MapView resumes its map rendering here.
     */
    public void onResume() {
    }

    /**
     * Empty in this stub; the real MapView pauses its map rendering here.
     */
    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    void showInfoView(View view) {
        if (view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
        infoView = view;
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void hideInfoView(View view) {
        if (view != null && view.getParent() == this) {
            removeView(view);
        }
        if (infoView == view) {
            infoView = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = map.infoWindow();
        if (infoView != null && window != null && window.position != null) {
            // Centred over the point, its bottom edge yOffset pixels below it (negative is above).
            Point p = map.getProjection().toScreenLocation(window.position);
            int w = infoView.getMeasuredWidth();
            int h = infoView.getMeasuredHeight();
            int l = p.x - w / 2;
            int b = p.y + window.yOffset;
            infoView.layout(l, b - h, l + w, b);
        }
        if (getWidth() > 0 && getHeight() > 0) {
            map.onViewLaidOut();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        for (Overlay overlay : map.overlays()) {
            if (overlay instanceof Circle) {
                drawCircle(canvas, projection, (Circle) overlay);
            } else if (overlay instanceof Polyline) {
                drawPolyline(canvas, projection, (Polyline) overlay);
            }
        }
        for (Overlay overlay : map.overlays()) {
            if (overlay instanceof Marker) {
                drawMarker(canvas, projection, (Marker) overlay);
            }
        }
    }

    private void drawCircle(Canvas canvas, Projection projection, Circle circle) {
        Point c = projection.toScreenLocation(circle.center);
        float radius = metresToPixels(circle.center, circle.radius);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circle.fillColor);
        canvas.drawCircle(c.x, c.y, radius, paint);
        if (circle.stroke != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.stroke.strokeWidth);
            paint.setColor(circle.stroke.color);
            canvas.drawCircle(c.x, c.y, radius, paint);
        }
    }

    private void drawPolyline(Canvas canvas, Projection projection, Polyline polyline) {
        List<LatLng> points = polyline.points;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(polyline.width);
        paint.setColor(polyline.color);
        for (int i = 1; i < points.size(); i++) {
            Point a = projection.toScreenLocation(points.get(i - 1));
            Point b = projection.toScreenLocation(points.get(i));
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
    }

    private void drawMarker(Canvas canvas, Projection projection, Marker marker) {
        Point p = projection.toScreenLocation(marker.position);
        float r = 6 * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MARKER_COLOR);
        canvas.drawCircle(p.x, p.y, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(p.x, p.y, r, paint);
        if (marker.title != null && marker.title.length() > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(12 * density);
            canvas.drawText(marker.title, p.x + r + 3 * density, p.y + 4 * density, paint);
        }
    }

    private float metresToPixels(LatLng at, int metres) {
        double world = Projection.worldSize(map.getMapStatus().zoom);
        double metresPerPixel = 40075016.686 * Math.cos(Math.toRadians(at.latitude)) / world;
        return (float) (metres / metresPerPixel);
    }

    /**
     * Only taps are handled; unlike the real map, drags and pinches neither pan nor zoom the
     * camera.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    Marker marker = markerAt(event.getX(), event.getY());
                    if (marker != null) {
                        map.onMarkerTapped(marker);
                        return true;
                    }
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The top-most marker whose dot is within 16dp of the point. */
    private Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        float reach = 16 * density;
        List<Overlay> overlays = map.overlays();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i) instanceof Marker) {
                Marker marker = (Marker) overlays.get(i);
                Point p = projection.toScreenLocation(marker.position);
                if (Math.hypot(p.x - x, p.y - y) <= reach) {
                    return marker;
                }
            }
        }
        return null;
    }
}
