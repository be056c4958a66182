/* Stand-in for the Baidu map SDK (not served by any reachable registry): gesture and control switches.
   The plain map has no compass, rotation or overlooking, so switching them changes nothing. */
package com.baidu.mapapi.map;

public final class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }
}
