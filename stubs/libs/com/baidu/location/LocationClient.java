/* Stand-in for the Baidu location SDK (not served by any reachable registry): a device positioning service
   is not rebuilt. While started, the client reports the host's last known location (Android's
   LocationManager, newest fix over all providers, location permission permitting) to its listeners on
   the main thread, with city/province/address from Android's Geocoder when the option asks for the
   address. Without permission or a known position the report has locType TypeServerError. It reports
   once per start()/requestLocation(), and again every scan span when that is 1000 ms or more. */
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.baidu.mapapi.StandInHost;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    /** Bumped by stop(), so that reports of an earlier session are dropped. */
    private int session;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            locate();
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        StandInHost.remember(context);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        locate();
    }

    public void stop() {
        started = false;
        session++;
        handler.removeCallbacks(scan);
    }

    /** Asks for a report now; 0 when asked, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.removeCallbacks(scan);
        locate();
        return 0;
    }

    private void locate() {
        final int mySession = session;
        final Location fix = lastKnownLocation();
        final BDLocation result = new BDLocation();
        if (fix == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(mySession, result);
                }
            });
            return;
        }
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        result.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        if (!option.needAddress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(mySession, result);
                }
            });
            return;
        }
        StandInHost.addressesAt(fix.getLatitude(), fix.getLongitude(), 1, new StandInHost.AddressCallback() {
            @Override
            public void onAddresses(List<Address> addresses) {
                if (!addresses.isEmpty()) {
                    Address a = addresses.get(0);
                    result.city = StandInHost.city(a);
                    result.province = StandInHost.province(a);
                    result.addrStr = StandInHost.addressLine(a);
                }
                deliver(mySession, result);
            }
        });
    }

    private void deliver(int mySession, BDLocation location) {
        if (mySession != session || !started) {
            return;
        }
        // A listener may unregister itself or stop the client while being told.
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            if (mySession == session && listeners.contains(listener)) {
                listener.onReceiveLocation(location);
            }
        }
        if (mySession == session && started && option.scanSpan >= 1000) {
            handler.removeCallbacks(scan);
            handler.postDelayed(scan, option.scanSpan);
        }
    }

    /** The newest last known fix over all providers, or null without permission or fix. */
    private Location lastKnownLocation() {
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION)
                && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        try {
            for (String provider : manager.getAllProviders()) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
