/* Stand-in for the Baidu map search SDK (not served by any reachable registry): there is no place server,
   so a nearby search looks the keyword up with Android's Geocoder, in the city the Geocoder names for the
   point (as SuggestionSearch does), and answers the places it finds within the radius whose feature name
   (their name) holds the keyword; it answers RESULT_NOT_FOUND when it finds none. A detail search
   answers for places this search handed out. Answers come on the main thread. */
package com.baidu.mapapi.search.poi;

import android.location.Address;
import android.location.Location;

import com.baidu.mapapi.StandInHost;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;
    private final Map<String, PoiInfo> found = new HashMap<>();
    private int nextUid;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(final PoiNearbySearchOption option) {
        if (option == null) {
            return false;
        }
        final LatLng at = option.location;
        final String keyword = option.keyword == null ? "" : option.keyword.trim();
        if (at == null || keyword.length() == 0 || option.pageNum > 0) {
            // Nothing to look for, or a page past the first.
            StandInHost.post(new Runnable() {
                @Override
                public void run() {
                    answer(option, at, new ArrayList<Address>());
                }
            });
            return true;
        }
        StandInHost.addressesAt(at.latitude, at.longitude, 1, new StandInHost.AddressCallback() {
            @Override
            public void onAddresses(List<Address> here) {
                String city = here.isEmpty() ? "" : StandInHost.city(here.get(0));
                StandInHost.addressesNamed((city + " " + keyword).trim(), option.pageCapacity,
                        new StandInHost.AddressCallback() {
                            @Override
                            public void onAddresses(List<Address> addresses) {
                                answer(option, at, addresses);
                            }
                        });
            }
        });
        return true;
    }

    /** The places among the addresses named with the keyword that lie within the radius of the point (any, without a radius). */
    private void answer(PoiNearbySearchOption option, LatLng at, List<Address> addresses) {
        PoiResult result = new PoiResult();
        result.pois = new ArrayList<>();
        float[] metres = new float[1];
        for (Address a : addresses) {
            if (!a.hasLatitude() || !a.hasLongitude() || a.getFeatureName() == null
                    || !a.getFeatureName().contains(option.keyword.trim())) {
                continue;
            }
            Location.distanceBetween(at.latitude, at.longitude, a.getLatitude(), a.getLongitude(), metres);
            if (option.radius > 0 && metres[0] > option.radius) {
                continue;
            }
            PoiInfo poi = new PoiInfo();
            poi.uid = "poi-" + (++nextUid);
            poi.name = a.getFeatureName();
            poi.location = new LatLng(a.getLatitude(), a.getLongitude());
            poi.address = StandInHost.addressLine(a);
            poi.city = StandInHost.city(a);
            found.put(poi.uid, poi);
            result.pois.add(poi);
        }
        if (result.pois.isEmpty()) {
            result.pois = null;
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        deliver(result);
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        if (option == null) {
            return false;
        }
        final PoiInfo poi = option.uid == null ? null : found.get(option.uid);
        StandInHost.post(new Runnable() {
            @Override
            public void run() {
                PoiDetailSearchResult result = new PoiDetailSearchResult();
                if (poi == null) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } else {
                    PoiDetailInfo detail = new PoiDetailInfo();
                    detail.setName(poi.name);
                    detail.setAddress(poi.address);
                    detail.setLocation(poi.location);
                    result.details = new ArrayList<>();
                    result.details.add(detail);
                }
                OnGetPoiSearchResultListener l = listener;
                if (l != null && !destroyed) {
                    l.onGetPoiDetailResult(result);
                }
            }
        });
        return true;
    }

    private void deliver(PoiResult result) {
        OnGetPoiSearchResultListener l = listener;
        if (l != null && !destroyed) {
            l.onGetPoiResult(result);
        }
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        found.clear();
    }
}
