/* Stand-in for the Baidu map search SDK (not served by any reachable registry): there is no place server,
   so a nearby search answers with the query itself as its single place: named by the keyword, at the
   given point, with the address Android's Geocoder gives for it (else empty); without a point it
   answers RESULT_NOT_FOUND. A detail search answers for places this search handed out. Answers come on
   the main thread. */
package com.baidu.mapapi.search.poi;

import android.location.Address;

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
        if (at == null || option.keyword == null || option.keyword.length() == 0 || option.pageNum > 0) {
            // Nothing to place, or a page past the single answer.
            StandInHost.post(new Runnable() {
                @Override
                public void run() {
                    PoiResult result = new PoiResult();
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                    deliver(result);
                }
            });
            return true;
        }
        StandInHost.addressesAt(at.latitude, at.longitude, 1, new StandInHost.AddressCallback() {
            @Override
            public void onAddresses(List<Address> addresses) {
                Address a = addresses.isEmpty() ? null : addresses.get(0);
                PoiInfo poi = new PoiInfo();
                poi.uid = "poi-" + (++nextUid);
                poi.name = option.keyword;
                poi.location = at;
                poi.address = StandInHost.addressLine(a);
                poi.city = StandInHost.city(a);
                found.put(poi.uid, poi);
                PoiResult result = new PoiResult();
                result.pois = new ArrayList<>();
                result.pois.add(poi);
                deliver(result);
            }
        });
        return true;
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
                    detail.setUid(poi.uid);
                    detail.setName(poi.name);
                    detail.setAddress(poi.address);
                    detail.setLocation(poi.location);
                    result.details = new ArrayList<>();
                    result.details.add(detail);
                }
                OnGetPoiSearchResultListener l = listener;
                if (l != null) {
                    l.onGetPoiDetailResult(result);
                }
            }
        });
        return true;
    }

    private void deliver(PoiResult result) {
        OnGetPoiSearchResultListener l = listener;
        if (l != null) {
            l.onGetPoiResult(result);
        }
    }
}
