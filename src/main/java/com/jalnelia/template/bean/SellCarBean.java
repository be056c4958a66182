/*
 * Holds a list of sell orders under data, next to a content String. Each row carries nine values,
 * all text except lookpictures, a list of Strings, and nothing in the class sets or checks them.
 */
package com.jalnelia.template.bean;

import java.util.List;

/**
 * Reply of user/findselledcarlist, filled by Gson; field names are the JSON keys. content echoes
 * the requested tab.
 */
public class SellCarBean {
    private String content;
    /**
     * Null rather than empty when the reply has no data key, so a caller must check it before
     * taking its size.
     */
    private List<DataBean> data;

    public String getContent() {
        return content;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One sell order; setpic is a "true"/"false" string.
     */
    public static class DataBean {
        private String id;
        private String status;
        private String carname;
        private String pictureid;
        private String earnest;
        private String price;
        private String time;
        /**
         * Because this is a String and not a boolean, it must be compared as text, for example
         * "true".equals(getSetpic()); a null here means the key was absent.
         */
        private String setpic;
        private List<String> lookpictures;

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

        public String getSetpic() {
            return setpic;
        }

        public List<String> getLookpictures() {
            return lookpictures;
        }
    }
}
