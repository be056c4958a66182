/* Stand-in for the Baidu map search SDK (not served by any reachable registry): there is no place server,
   so the suggestions are the places Android's Geocoder gives for "city keyword" whose feature name (their
   name) holds the keyword; when there is none there is no suggestion (RESULT_NOT_FOUND, no list).
   Answers come on the main thread. */
package com.baidu.mapapi.search.sug;

import android.location.Address;

import com.baidu.mapapi.StandInHost;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private static final int MAX_SUGGESTIONS = 10;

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
        StandInHost.addressesNamed(query, MAX_SUGGESTIONS, new StandInHost.AddressCallback() {
            @Override
            public void onAddresses(List<Address> addresses) {
                SuggestionResult result = new SuggestionResult();
                result.suggestions = new ArrayList<>();
                for (Address a : addresses) {
                    if (!a.hasLatitude() || !a.hasLongitude() || a.getFeatureName() == null
                            || !a.getFeatureName().contains(keyword.trim())) {
                        continue;
                    }
                    SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                    info.key = a.getFeatureName();
                    info.city = city.length() > 0 ? city : StandInHost.city(a);
                    info.district = StandInHost.district(a);
                    info.pt = new LatLng(a.getLatitude(), a.getLongitude());
                    result.suggestions.add(info);
                }
                if (result.suggestions.isEmpty()) {
                    result.suggestions = null;
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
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
