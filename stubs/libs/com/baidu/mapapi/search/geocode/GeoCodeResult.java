/* Stand-in for the Baidu map search SDK (not served by any reachable registry): the answer type of a
   forward geocode (part of the listener this app implements; the app starts none). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

    public GeoCodeResult() {
    }
}
