package com.jalnelia.template;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * One-shot location through the Baidu location client: requestLocation starts the client, and the
 * first usable fix (with its city and address) is handed to the callback on the main thread, after
 * which the client is stopped. A report without a fix is not passed on.
 */
public class LocationService {

    private static final String TAG = "LocationService";

    private final LocationClient client;
    private BDAbstractLocationListener listener;

    public LocationService(Context context) {
        client = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        client.setLocOption(option);
    }

    public void requestLocation(final OnLocationCallBack callBack) {
        stop();
        listener = new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location == null
                        || (location.getLocType() != BDLocation.TypeGpsLocation
                        && location.getLocType() != BDLocation.TypeNetWorkLocation
                        && location.getLocType() != BDLocation.TypeOffLineLocation)) {
                    Log.w(TAG, "no location fix");
                    return;
                }
                stop();
                if (callBack != null) {
                    callBack.onLocation(location);
                }
            }
        };
        client.registerLocationListener(listener);
        client.start();
    }

    private void stop() {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
            listener = null;
        }
        if (client.isStarted()) {
            client.stop();
        }
    }

    public interface OnLocationCallBack {
        void onLocation(BDLocation bdLocation);
    }
}
