/* Stand-in for the Baidu location SDK (not served by any reachable registry): one location result. The
   position is the device's last known one (as Android reports it, no datum shift); city, province and
   address come from Android's Geocoder and are "" when it gives none. getLocType() tells how it went. */
package com.baidu.location;

public class BDLocation {
    /** Success: the position came from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** Success: the position came from offline positioning data (this stand-in has none, so it never reports it). */
    public static final int TypeOffLineLocation = 66;
    /** Success: the position came from a network (or other non-GPS) provider. */
    public static final int TypeNetWorkLocation = 161;
    /** Failure: no location permission, or the device knows no position. */
    public static final int TypeServerError = 167;

    int locType = TypeServerError;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    String city = "";
    String province = "";
    String addrStr = "";

    BDLocation() {
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getAddrStr() {
        return addrStr;
    }

    @Override
    public String toString() {
        return "BDLocation{locType=" + locType + ", latitude=" + latitude + ", longitude=" + longitude
                + ", city=" + city + ", province=" + province + ", addrStr=" + addrStr + "}";
    }
}
