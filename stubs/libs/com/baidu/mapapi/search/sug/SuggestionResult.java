/* Stand-in for the Baidu map search SDK (not served by any reachable registry): the suggestions for a
   keyword. */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {

    public static class SuggestionInfo {
        String key;
        String city;
        String district;
        LatLng pt;

        SuggestionInfo() {
        }

        public String getKey() {
            return key;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }

        public LatLng getPt() {
            return pt;
        }

        @Override
        public String toString() {
            return "SuggestionInfo{key=" + key + ", city=" + city + ", district=" + district
                    + ", pt=" + pt + "}";
        }
    }

    List<SuggestionInfo> suggestions;

    SuggestionResult() {
    }

    /** Null when nothing was found. */
    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }
}
