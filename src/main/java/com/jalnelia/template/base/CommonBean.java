package com.jalnelia.template.base;

import java.util.List;

/**
 * Reply of user/ycbstorelist, mendsitelist and websitelist, filled by Gson; field names are the
 * JSON keys.
 */
public class CommonBean {
    private List<InfoBean> info;

    public List<InfoBean> getInfo() {
        return info;
    }

    /**
     * One site; latitude and longitude are numeric strings.
     */
    public static class InfoBean {
        private String name;
        private String province;
        private String city;
        private String address;
        private String latitude;
        private String longitude;

        public String getName() {
            return name;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getAddress() {
            return address;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
