/*
 * Wraps one booking order under info. The nested class holds eighteen text values: a name, phone
 * and address, the car, the amounts, the order, payment and audit data, and the traffic fields. It
 * has getters only and no checks.
 */
package com.jalnelia.template.bean;

/**
 * Reply of user/bookorderdetail, filled by Gson; field names are the JSON keys.
 */
public class WaitGoodBean {
    /**
     * Null when the reply has no info object, so callers must check getInfo first.
     */
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    /**
     * The booking order with its payment and logistics state.
     */
    public static class InfoBean {
        private String id;
        private String name;
        private String phone;
        private String address;
        private String pictureid;
        private String carname;
        private String deadline;
        private String carsource;
        /**
         * price and earnest stay as text, so any arithmetic on them needs a parse that copes with
         * blank or malformed values.
         */
        private String price;
        private String earnest;
        private String ordertime;
        /**
         * paytime, the audit fields, paypic and the traffic fields are each null when the reply
         * leaves out their key, so each needs its own null check before display.
         */
        private String paytime;
        private String auditcontent;
        private String audittime;
        private String way;
        private String paypic;
        private String trafficnumber;
        private String traffic;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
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

        public String getAuditcontent() {
            return auditcontent;
        }

        public String getAudittime() {
            return audittime;
        }

        public String getWay() {
            return way;
        }

        public String getPaypic() {
            return paypic;
        }

        public String getTrafficnumber() {
            return trafficnumber;
        }

        public String getTraffic() {
            return traffic;
        }
    }
}
