/*
 * Reports whether the device has a connected active network, using the system ConnectivityManager;
 * isNetworkAvailable only delegates to isAvailable.
 */
package com.jalnelia.template;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check: true when the active network is connected.
 */
public class NetUtil {

    public static boolean isAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the answer is false, so callers never get a null manager.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which also counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isAvailable(context);
    }
}
