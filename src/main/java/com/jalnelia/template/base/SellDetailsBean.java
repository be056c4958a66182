/*
 * Holds the detail of one sold order as Gson parsed it. The reply carries a single InfoBean rather
 * than a list, and the getters hand out every field unchanged, with no parsing or checks. All
 * values except lookpictures are strings, so prices, times and flags need converting where they
 * are used.
 */
package com.jalnelia.template.base;

import java.util.List;

/**
 * Reply of user/findselleddetail, filled by Gson; field names are the JSON keys.
 */
public class SellDetailsBean {
    /**
     * This is one object, not a list, and it is null when the reply has no info key.
     */
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    /**
     * The sell order. lookpic, setpic, payed, cancel and traffic are "true"/"false" strings.
     */
    public static class InfoBean {
        private String id;
        private String pictureid;
        private String carname;
        private String deadline;
        private String carsource;
        private String price;
        private String earnest;
        private String ordertime;
        private String paytime;
        private String buyway;
        private String easybuy;
        private String name;
        private String phone;
        private String orderid;
        private String payway;
        private String status;
        /**
         * These flags are text, so a null-or-empty check is not enough. "false" is a non-empty
         * string, and a missing key leaves the field null rather than "false".
         */
        private String lookpic;
        private String setpic;
        private String payed;
        private String cancel;
        private String traffic;
        /**
         * Null when absent, so an empty list and a missing key differ for callers.
         */
        private List<String> lookpictures;

        public String getId() {
            return id;
        }

        public String getPictureid() {
            return pictureid;
        }

        public String getCarname() {
            return carname;
        }

        public String getDeadline() {
            return deadline;
        }

        public String getCarsource() {
            return carsource;
        }

        public String getPrice() {
            return price;
        }

        public String getEarnest() {
            return earnest;
        }

        public String getOrdertime() {
            return ordertime;
        }

        public String getPaytime() {
            return paytime;
        }

        public String getBuyway() {
            return buyway;
        }

        public String getEasybuy() {
            return easybuy;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getOrderid() {
            return orderid;
        }

        public String getPayway() {
            return payway;
        }

        public String getStatus() {
            return status;
        }

        public String getLookpic() {
            return lookpic;
        }

        public String getSetpic() {
            return setpic;
        }

        public String getPayed() {
            return payed;
        }

        public String getCancel() {
            return cancel;
        }

        public String getTraffic() {
            return traffic;
        }

        /**
         * The list itself is handed out, so a caller that changes it changes this object.
         */
        public List<String> getLookpictures() {
            return lookpictures;
        }
    }
}
