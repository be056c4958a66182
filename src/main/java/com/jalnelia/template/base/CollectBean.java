/*
 * Holds the parsed collection list. Gson writes the private fields directly, so the class needs no
 * setters, and each car is read only through its getters.
 */
package com.jalnelia.template.base;

import java.util.List;

/**
 * Reply of user/mycollectlist, filled by Gson; field names are the JSON keys.
 */
public class CollectBean {
    /**
     * Stays null when the reply has no info key, so callers must check it before iterating.
     */
    private List<CollectInfo> info;

    public List<CollectInfo> getInfo() {
        return info;
    }

    /**
     * One collected car; ut is in unix seconds.
     */
    public static class CollectInfo {
        private String carid;
        private String picture;
        private String carbrand;
        private String cartype;
        private String carconfig;
        private String price;
        private String city;
        /**
         * Kept as text, so a caller must parse the seconds and multiply by 1000 before building a
         * Java Date from it.
         */
        private String ut;

        public String getCarid() {
            return carid;
        }

        public String getPicture() {
            return picture;
        }

        public String getCarbrand() {
            return carbrand;
        }

        public String getCartype() {
            return cartype;
        }

        public String getCarconfig() {
            return carconfig;
        }

        public String getPrice() {
            return price;
        }

        public String getCity() {
            return city;
        }

        public String getUt() {
            return ut;
        }
    }
}
