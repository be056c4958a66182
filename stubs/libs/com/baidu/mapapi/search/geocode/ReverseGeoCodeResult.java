/* Stand-in for the Baidu map search SDK (not served by any reachable registry): what is at a point, as
   Android's Geocoder tells it. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

    public static class AddressComponent {
        public String province = "";
        public String city = "";
        public String district = "";
    }

    LatLng location;
    String address = "";
    AddressComponent addressDetail = new AddressComponent();
    List<PoiInfo> poiList;

    ReverseGeoCodeResult() {
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    /** The places the Geocoder gave for the point. */
    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
