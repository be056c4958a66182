/* Stand-in for the Baidu map search SDK (not served by any reachable registry): indoor answer type, part
   of the listener the app implements; this stand-in never sends one. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {

    PoiIndoorResult() {
    }
}
