/*
 * Holds the search hits parsed by Gson. The outer list and each InfoBean are returned without
 * copying, so a caller changing the list changes this object.
 */
package com.jalnelia.template.base;

import java.util.List;

/**
 * Reply of user/searchlist, filled by Gson; field names are the JSON keys.
 */
public class SearchBean {
    /**
     * Null when the reply lacks info, so an empty result and a missing key look different to
     * callers.
     */
    private List<InfoBean> info;

    public List<InfoBean> getInfo() {
        return info;
    }

    /**
     * One car found.
     */
    public static class InfoBean {
        private String id;
        private String fid;
        private String name;
        private String price;
        private String deadline;
        private String carsource;
        private String sourceplace;
        /**
         * Date is kept as the text that was sent and is parsed nowhere in this class.
         */
        private String date;

        public String getId() {
            return id;
        }

        public String getFid() {
            return fid;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getDeadline() {
            return deadline;
        }

        public String getCarsource() {
            return carsource;
        }

        public String getSourceplace() {
            return sourceplace;
        }

        public String getDate() {
            return date;
        }
    }
}
