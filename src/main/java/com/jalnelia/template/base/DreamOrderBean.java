/*
 * Holds one page of dream orders. Gson fills type and the data list from the reply, and readers
 * get both back through getters only, unchanged on the way.
 */
package com.jalnelia.template.base;

import java.util.List;

/**
 * Reply of user/dorderlist, filled by Gson; field names are the JSON keys. type echoes the
 * requested tab.
 */
public class DreamOrderBean {
    private String type;
    /**
     * The list is returned as held, not copied, so a caller's changes show in this object; it is
     * null when the key is absent.
     */
    private List<OrderInfo> data;

    public String getType() {
        return type;
    }

    public List<OrderInfo> getData() {
        return data;
    }

    /**
     * One dream order.
     */
    public static class OrderInfo {
        /**
         * The leading underscore matches the JSON key, so renaming the field would stop Gson from
         * filling it.
         */
        private String _id;
        private String status;
        private String time;
        private String carbrand;
        private String carsource;
        private String supplyprice;
        private String price;
        private String earnest;

        public String get_id() {
            return _id;
        }

        public String getStatus() {
            return status;
        }

        public String getTime() {
            return time;
        }

        public String getCarbrand() {
            return carbrand;
        }

        public String getCarsource() {
            return carsource;
        }

        public String getSupplyprice() {
            return supplyprice;
        }

        public String getPrice() {
            return price;
        }

        public String getEarnest() {
            return earnest;
        }
    }
}
