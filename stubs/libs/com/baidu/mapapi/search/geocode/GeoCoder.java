/* Stand-in for the Baidu map search SDK (not served by any reachable registry): reverse geocoding through
   Android's Geocoder. The answer keeps the asked point and carries the Geocoder's address and
   province/city/district, and one place per address it gave; when it gives none the answer is
   RESULT_NOT_FOUND. Answers come on the main thread. */
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.StandInHost;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private static final int MAX_PLACES = 10;

    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** False when the option has no point. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        final LatLng at = option.location;
        StandInHost.addressesAt(at.latitude, at.longitude, MAX_PLACES, new StandInHost.AddressCallback() {
            @Override
            public void onAddresses(List<Address> addresses) {
                ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                result.location = at;
                result.poiList = new ArrayList<>();
                if (addresses.isEmpty()) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } else {
                    Address first = addresses.get(0);
                    result.address = StandInHost.addressLine(first);
                    result.addressDetail.province = StandInHost.province(first);
                    result.addressDetail.city = StandInHost.city(first);
                    result.addressDetail.district = StandInHost.district(first);
                    for (int i = 0; i < addresses.size(); i++) {
                        Address a = addresses.get(i);
                        PoiInfo poi = new PoiInfo();
                        poi.uid = "geo-" + i;
                        poi.name = a.getFeatureName() != null ? a.getFeatureName() : StandInHost.addressLine(a);
                        poi.address = StandInHost.addressLine(a);
                        poi.city = StandInHost.city(a);
                        poi.location = a.hasLatitude() && a.hasLongitude()
                                ? new LatLng(a.getLatitude(), a.getLongitude()) : at;
                        result.poiList.add(poi);
                    }
                }
                OnGetGeoCoderResultListener l = listener;
                if (l != null && !destroyed) {
                    l.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
