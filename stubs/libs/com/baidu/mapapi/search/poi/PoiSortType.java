/* Stand-in for the Baidu map search SDK (not served by any reachable registry): order of nearby results. */
package com.baidu.mapapi.search.poi;

public enum PoiSortType {
    distance_from_near_to_far
}
