package com.jalnelia.template.bean;

import java.util.List;

/**
 * Reply of user/cooperationlist, filled by Gson; field names are the JSON keys.
 */
public class ExpressBean {
    private List<InfoBean> info;

    public List<InfoBean> getInfo() {
        return info;
    }

    /**
     * One logistics company; latitude and longitude are numeric strings.
     */
    public static class InfoBean {
        private String _id;
        private String province;
        private String companyname;
        private String companyadd;
        private String latitude;
        private String longitude;

        public String get_id() {
            return _id;
        }

        public String getProvince() {
            return province;
        }

        public String getCompanyname() {
            return companyname;
        }

        public String getCompanyadd() {
            return companyadd;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
