/* Stand-in for the Baidu map search SDK (not served by any reachable registry): details of the asked
   places. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiDetailInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiDetailSearchResult extends SearchResult {
    List<PoiDetailInfo> details;

    PoiDetailSearchResult() {
    }

    public List<PoiDetailInfo> getPoiDetailInfoList() {
        return details;
    }
}
