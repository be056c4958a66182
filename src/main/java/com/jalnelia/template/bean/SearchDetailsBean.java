/*
 * Wraps one car search order under the key info; the outer class holds nothing but that nested
 * object. The nested object has twenty-three values, all Strings except lefttime, which is an int;
 * none has a setter or a check.
 */
package com.jalnelia.template.bean;

/**
 * Reply of user/quicksrhdetail, filled by Gson; field names are the JSON keys.
 */
public class SearchDetailsBean {
    /**
     * Null when the reply carries no info object, so callers must check getInfo before reading any
     * order field.
     */
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    /**
     * The car search order; lefttime is in seconds.
     */
    public static class InfoBean {
        /**
         * The field name has to match the key _id for the parser to fill it, so renaming it to id
         * would leave it null; the getter keeps the same spelling as get_id.
         */
        private String _id;
        private String carbrand;
        private String type;
        private String carconfig;
        private String carsource;
        private String color;
        private String region;
        private String discharge;
        private String deadline;
        private String procedure;
        private String tickettype;
        private String ticketvalue;
        private String config;
        private String days;
        private String ordertime;
        private String other;
        /**
         * earnest, like the other amounts here, is plain text; nothing in this class parses or
         * validates it.
         */
        private String earnest;
        private String reference;
        private String name;
        /**
         * Being an int, a missing key leaves it at 0 rather than null, which is the same value as
         * no time left. For example, 90 means one minute and thirty seconds remain.
         */
        private int lefttime;
        private String paytime;
        private String body;
        private String subject;

        public String get_id() {
            return _id;
        }

        public String getCarbrand() {
            return carbrand;
        }

        public String getType() {
            return type;
        }

        public String getCarconfig() {
            return carconfig;
        }

        public String getCarsource() {
            return carsource;
        }

        public String getColor() {
            return color;
        }

        public String getRegion() {
            return region;
        }

        public String getDischarge() {
            return discharge;
        }

        public String getDeadline() {
            return deadline;
        }

        public String getProcedure() {
            return procedure;
        }

        public String getTickettype() {
            return tickettype;
        }

        public String getTicketvalue() {
            return ticketvalue;
        }

        public String getConfig() {
            return config;
        }

        public String getDays() {
            return days;
        }

        public String getOrdertime() {
            return ordertime;
        }

        public String getOther() {
            return other;
        }

        public String getEarnest() {
            return earnest;
        }

        public String getReference() {
            return reference;
        }

        public String getName() {
            return name;
        }

        public int getLefttime() {
            return lefttime;
        }

        public String getPaytime() {
            return paytime;
        }

        public String getBody() {
            return body;
        }

        public String getSubject() {
            return subject;
        }
    }
}
