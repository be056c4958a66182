/* Stand-in for the Baidu map search SDK (not served by any reachable registry): there is no place server,
   so the single suggestion is the query itself (its keyword and city), placed where Android's Geocoder
   finds "city keyword"; when the Geocoder finds nothing there is no suggestion (RESULT_NOT_FOUND, no
   list). Answers come on the main thread. */
package com.baidu.mapapi.search.sug;

import android.location.Address;

import com.baidu.mapapi.StandInHost;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;
    private boolean destroyed;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (option == null || option.keyword == null || option.keyword.trim().length() == 0) {
            return false;
        }
        final String keyword = option.keyword;
        final String city = option.city == null ? "" : option.city;
        String query = city.length() == 0 ? keyword : city + " " + keyword;
        StandInHost.addressesNamed(query, 1, new StandInHost.AddressCallback() {
            @Override
            public void onAddresses(List<Address> addresses) {
                SuggestionResult result = new SuggestionResult();
                Address a = addresses.isEmpty() ? null : addresses.get(0);
                if (a == null || !a.hasLatitude() || !a.hasLongitude()) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } else {
                    SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                    info.key = keyword;
                    info.city = city.length() > 0 ? city : StandInHost.city(a);
                    info.district = StandInHost.district(a);
                    info.pt = new LatLng(a.getLatitude(), a.getLongitude());
                    result.suggestions = new ArrayList<>();
                    result.suggestions.add(info);
                }
                OnGetSuggestionResultListener l = listener;
                if (l != null && !destroyed) {
                    l.onGetSuggestionResult(result);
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
