/*
 * Holds a list of booking orders under info, beside a type String. Each order carries seven text
 * values that the class neither sets nor checks.
 */
package com.jalnelia.template.bean;

import java.util.List;

/**
 * Reply of user/bookorderlist, filled by Gson; field names are the JSON keys. type echoes the
 * requested tab.
 */
public class ShutingCarBean {
    private String type;
    /**
     * Null when the reply lacks info, so callers must check it before iterating.
     */
    private List<InfoBean> info;

    public String getType() {
        return type;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    /**
     * One booking order.
     */
    public static class InfoBean {
        private String id;
        private String status;
        private String carname;
        /**
         * Kept exactly as the reply sends it; no image address prefix is added here.
         */
        private String pictureid;
        private String earnest;
        private String price;
        private String time;

        public String getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        public String getCarname() {
            return carname;
        }

        public String getPictureid() {
            return pictureid;
        }

        public String getEarnest() {
            return earnest;
        }

        public String getPrice() {
            return price;
        }

        public String getTime() {
            return time;
        }
    }
}
