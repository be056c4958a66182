/* Stand-in for the Baidu map search SDK (not served by any reachable registry): the place whose details
   are asked for. */
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {
    String uid;

    public PoiDetailSearchOption() {
    }

    public PoiDetailSearchOption poiUid(String uid) {
        this.uid = uid;
        return this;
    }
}
