/*
 * Wraps a BaiduMap to add markers and polylines and to move the camera, as the MapControl
 * implementation. Each drawing call builds an options object and passes it to addOverlay, casting
 * the returned overlay to Marker or Polyline. Each camera move goes through MapStatusUpdateFactory
 * and is either animated or applied at once, depending on isAnim. The list-based moves first turn
 * the points into a LatLngBounds through autoZoom. The map is held in one field that setBaiduMap
 * can replace, so all calls act on whichever map was set last.
 */
package com.jalnelia.template.base;

import android.graphics.Color;
import android.graphics.Point;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.jalnelia.template.view.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class MapControlImp implements MapControl {
	BaiduMap mAmap;
	int[] data;
	/**
	 * A null map is rejected with a checked Exception, so callers must handle it; the screen width
	 * and height are read before the check.
	 */
	public MapControlImp(BaiduMap amap) throws Exception {
		this.mAmap = amap;
		data = WindowUtils.getScreenWidthAndHeight();
		if (null == amap) {
			throw new Exception("地图对象为空");
		}
	}

	public void clear() {
		mAmap.clear();
	}

	public BaiduMap getMap() {
		return this.mAmap;
	}

	/**
	 * The marker is draggable, and the anchor (0.5, 0.5) centres the icon on the point.
	 */
	@Override
	public Marker addMark(boolean gps, LatLng lng,
			BitmapDescriptor bitmapDescriptor) {
		MarkerOptions option = new MarkerOptions();
		option.position(lng).draggable(true).icon(bitmapDescriptor)
				.anchor(0.5f, 0.5f);
		return (Marker) mAmap.addOverlay(option);
	}

	@Override
	public Polyline drawRoute(List<LatLng> lngs) {
		PolylineOptions polylineOption = new PolylineOptions();
		// The width is converted from 3 dp to pixels, so the line keeps the same visual thickness
		// on screens of different density.
		polylineOption
				.width(WindowUtils.dip2px(3))
				.points(lngs)
				.color(Color.parseColor("#178eef"));
		return (Polyline) mAmap.addOverlay(polylineOption);
	}

	@Override
	public Polyline drawRoute(LatLng... latlons) {
		List<LatLng> list = new ArrayList<LatLng>();
		if (latlons != null && latlons.length > 0)
			for (int i = 0; i < latlons.length; i++) {
				list.add(latlons[i]);
			}
		PolylineOptions polylineOption = new PolylineOptions();
		polylineOption.width(11).points(list).color(Color.BLUE);
		if (latlons != null && latlons.length > 0)
			moveToPoint(true, latlons[0]);
		return (Polyline) mAmap.addOverlay(polylineOption);
	}

	/**
	 * Same as the list drawRoute, but uses the caller's colour instead of the fixed one.
	 */
	public Polyline drawRoute(List<LatLng> lngs, int color) {
		PolylineOptions polylineOption = new PolylineOptions();
		polylineOption.width(WindowUtils.dip2px(3)).points(lngs).color(color);
		return (Polyline) mAmap.addOverlay(polylineOption);
	}

	/**
	 * Re-centres on lng at the current zoom, which is read from getMapStatus; nothing happens
	 * while the map reports no status.
	 */
	@Override
	public void moveToPoint(boolean isAnim, LatLng lng) {
		if(mAmap.getMapStatus()!=null){
			if (isAnim)
				mAmap.animateMapStatus(MapStatusUpdateFactory
						.newLatLngZoom(lng,  mAmap.getMapStatus().zoom));
			else{
				mAmap.setMapStatus(MapStatusUpdateFactory
						.newLatLngZoom(lng,   mAmap.getMapStatus().zoom));
			}
		}
	}

	/**
	 * The explicit-zoom variant; the list overload uses it with zoom 17 for a single point.
	 */
	public void moveToPoint(boolean isAnim, LatLng lng, float zoom) {
		if(mAmap!=null){
			if (isAnim)
				mAmap.animateMapStatus(MapStatusUpdateFactory
						.newLatLngZoom(lng, zoom));
			else{
				mAmap.setMapStatus(MapStatusUpdateFactory
						.newLatLngZoom(lng, zoom));
			}
		}
	}
	
	/**
	 * Applies a whole MapStatus (centre, zoom and other camera fields) in one update.
	 */
	public void moveToPoint(boolean isAnim, MapStatus cameraPosition) {

		if(mAmap!=null){
			if (isAnim)
				mAmap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(cameraPosition));
			else{
				mAmap.setMapStatus(MapStatusUpdateFactory
						.newMapStatus(cameraPosition));
			}
		}
	}
	
	public void moveToPoint(boolean isAnim, float zoom) {

		if(mAmap!=null){
		 if(isAnim){
		}
		}
	}

	/**
	 * A single point has no area to fit, so it is centred at zoom 17 without animation. Two or
	 * more points fit the camera to their bounds, and the SDK picks the zoom.
	 */
	@Override
	public void moveToPoint(boolean isAnim, List<LatLng> lngs) {
		LatLngBounds bounds = autoZoom(lngs);
		if (mAmap != null) {
			if (lngs.size() == 1) {
				moveToPoint(false, lngs.get(0), 17);
			}else{
				if (isAnim)
					mAmap.animateMapStatus(MapStatusUpdateFactory
							.newLatLngBounds(bounds));
				else
					mAmap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
			}
		}
	}

	/**
	 * Fits the bounds into a width-by-hight pixel area. Any exception raised while building the
	 * bounds or updating the map is printed and swallowed, leaving the camera as it was.
	 */
	@Override
	public void moveToPoint(boolean isAnim, List<LatLng> lngs,int width,int hight) {
		try {
			final LatLngBounds bounds = autoZoom(lngs);
			if (mAmap != null) {
				if (isAnim)
					mAmap.animateMapStatus(MapStatusUpdateFactory
							.newLatLngBounds(bounds,width,hight));
				else
					mAmap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds,width,hight));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Widens the builder one point at a time, so the result is the smallest box holding every
	 * point. For example, (30,120) and (31,121) give a south-west corner of (30,120) and a
	 * north-east corner of (31,121).
	 */
	@Override
	public LatLngBounds autoZoom(List<LatLng> latlngs) {
		// 构造 LatLngBounds
		final LatLngBounds.Builder b = new LatLngBounds.Builder();
		for (LatLng lo : latlngs) {
			b.include(lo);
		}
		return b.build();
	}

	@Override
	public Marker addMarkAndMove(boolean isGps, LatLng lng) {
		MarkerOptions option = new MarkerOptions();
		option.position(lng).draggable(true);
		moveToPoint(true, lng);
		return (Marker) mAmap.addOverlay(option);
	}


	@Override
	public Marker addMark(LatLng latLng, BitmapDescriptor bitmapDescriptor) {
		MarkerOptions option = new MarkerOptions();
		option.position(latLng).draggable(false).icon(bitmapDescriptor)
				.anchor(0.5f, 0.5f);
		return (Marker) mAmap.addOverlay(option);
	}


	/**
	 * x and y are fractions of the icon size; for example, (0.5, 1) puts the bottom middle of the
	 * icon on latLng.
	 */
	public Marker addMark(LatLng latLng, BitmapDescriptor bitmapDescriptor,float x,float y) {
		MarkerOptions option = new MarkerOptions();
		option.position(latLng).draggable(false).icon(bitmapDescriptor)
				.anchor(x, y);
		return (Marker) mAmap.addOverlay(option);
	}

	/**
	 * Converts a screen pixel to a map coordinate through the current projection, so the result
	 * depends on the camera at the time of the call.
	 */
	public LatLng fromScreenLat(Point latLng) {
		return mAmap.getProjection().fromScreenLocation(latLng);
	}

	/**
	 * Replaces the map that all later calls act on; unlike the constructor, it does not check for
	 * null.
	 */
	public void setBaiduMap(BaiduMap mBaiduMap) {
		this.mAmap = mBaiduMap;
	}

}
