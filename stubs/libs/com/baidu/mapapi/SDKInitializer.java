/* Stand-in for the Baidu map SDK (not served by any reachable registry): initialisation only keeps the
   application context, which the searches need for Android's Geocoder. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
        StandInHost.remember(context);
    }
}
