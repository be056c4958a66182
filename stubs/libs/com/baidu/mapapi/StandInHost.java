/* Stand-in for the Baidu map and location SDK (not served by any reachable registry): shared plumbing of
   the stand-in, not an SDK class. It keeps the application context it was handed (SDKInitializer,
   MapView, LocationClient), posts answers to the main thread and looks places up through Android's own
   Geocoder, which is the only address source the stand-in has. */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class StandInHost {

    /** Receives Geocoder answers on the main thread; the list is empty when the Geocoder gave none. */
    public interface AddressCallback {
        void onAddresses(List<Address> addresses);
    }

    private static volatile Context appContext;
    private static Geocoder geocoder;
    private static Context geocoderContext;
    private static ExecutorService worker;

    private StandInHost() {
    }

    public static void remember(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static Context context() {
        return appContext;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Addresses near a point, from Android's Geocoder. */
    public static void addressesAt(final double latitude, final double longitude, final int max,
                                   final AddressCallback callback) {
        final Geocoder geocoder = geocoder();
        if (geocoder == null) {
            deliver(callback, null);
            return;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            try {
                geocoder.getFromLocation(latitude, longitude, max, listener(callback));
            } catch (IllegalArgumentException e) {
                deliver(callback, null);
            }
            return;
        }
        worker().execute(new Runnable() {
            @Override
            public void run() {
                List<Address> list = null;
                try {
                    list = geocoder.getFromLocation(latitude, longitude, max);
                } catch (Exception e) {
                    // no answer
                }
                deliver(callback, list);
            }
        });
    }

    /** Addresses matching a place name, from Android's Geocoder. */
    public static void addressesNamed(final String name, final int max, final AddressCallback callback) {
        final Geocoder geocoder = geocoder();
        if (geocoder == null || name == null || name.trim().length() == 0) {
            deliver(callback, null);
            return;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(name, max, listener(callback));
            return;
        }
        worker().execute(new Runnable() {
            @Override
            public void run() {
                List<Address> list = null;
                try {
                    list = geocoder.getFromLocationName(name, max);
                } catch (Exception e) {
                    // no answer
                }
                deliver(callback, list);
            }
        });
    }

    /** Locality, else the sub-admin area, else "". */
    public static String city(Address a) {
        if (a == null) return "";
        if (a.getLocality() != null) return a.getLocality();
        if (a.getSubAdminArea() != null) return a.getSubAdminArea();
        return "";
    }

    public static String province(Address a) {
        return a == null || a.getAdminArea() == null ? "" : a.getAdminArea();
    }

    public static String district(Address a) {
        return a == null || a.getSubLocality() == null ? "" : a.getSubLocality();
    }

    /** The address lines joined, else "". */
    public static String addressLine(Address a) {
        if (a == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            if (a.getAddressLine(i) != null) {
                sb.append(a.getAddressLine(i));
            }
        }
        return sb.toString();
    }

    /**
     * The one Geocoder of the remembered application context (all look-ups go through it), or null
     * without a context or when the device has no Geocoder.
     */
    public static synchronized Geocoder geocoder() {
        Context c = appContext;
        if (c == null || !Geocoder.isPresent()) {
            return null;
        }
        if (geocoder == null || geocoderContext != c) {
            geocoder = new Geocoder(c);
            geocoderContext = c;
        }
        return geocoder;
    }

    private static Geocoder.GeocodeListener listener(final AddressCallback callback) {
        return new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                deliver(callback, addresses);
            }

            @Override
            public void onError(String errorMessage) {
                deliver(callback, null);
            }
        };
    }

    private static void deliver(final AddressCallback callback, List<Address> addresses) {
        final List<Address> list = addresses == null
                ? Collections.<Address>emptyList() : new ArrayList<>(addresses);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onAddresses(list);
            }
        });
    }

    private static synchronized ExecutorService worker() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "geocoder");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return worker;
    }
}
