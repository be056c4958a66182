/* Stand-in for the Baidu map SDK (not served by any reachable registry): a change of the map's camera,
   worked out against the current status and the map's size when it is applied. */
package com.baidu.mapapi.map;

public abstract class MapStatusUpdate {

    MapStatusUpdate() {
    }

    /** The status after this update; width/height are the map's size in pixels (0 before layout). */
    abstract MapStatus apply(MapStatus current, int width, int height);
}
