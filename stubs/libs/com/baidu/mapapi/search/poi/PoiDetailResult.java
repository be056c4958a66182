/* Stand-in for the Baidu map search SDK (not served by any reachable registry): older detail answer type,
   part of the listener the app implements; this stand-in answers with PoiDetailSearchResult. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

    PoiDetailResult() {
    }
}
