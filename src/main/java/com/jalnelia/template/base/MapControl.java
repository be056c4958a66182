package com.jalnelia.template.base;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.List;

/**
 * Contract for map drawing: adding markers, drawing polylines from points, moving the view to one
 * or several points with an isZoom flag, and computing a LatLngBounds from a list of points.
 * addMarkAndMove combines adding a marker with moving to it.
 */
public interface MapControl {

	public Marker addMark(LatLng latLng, BitmapDescriptor bitmapDescriptor);
	public Marker addMark(boolean isZoom, LatLng latLng, BitmapDescriptor bitmapDescriptor);
	public Polyline  drawRoute(LatLng... latLngs);
	public Polyline drawRoute(List<LatLng> latLngs);
	public void moveToPoint(boolean isZoom, LatLng latLng);
	public void moveToPoint(boolean isZoom, List<LatLng> latLngs);
	public void moveToPoint(boolean isZoom, List<LatLng> latLngs,int width,int height);
	public Marker addMarkAndMove(boolean isZoom, LatLng latLngs);
	public LatLngBounds autoZoom(List<LatLng> latLngs);

	
}
