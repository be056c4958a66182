/*
 * Plain data holder for a car list reply: one list of CarInfo records, each exposing string
 * getters only, with no setters and no logic.
 */
package com.jalnelia.template.base;

import java.util.List;

/**
 * Reply of user/findclickcarlist, filtercarlist, ycbcarlist and ycbfiltercarlist, filled by Gson;
 * field names are the JSON keys.
 */
public class CarListBeanInfo {
    /**
     * The field has no initial value, so it stays null unless the parsed data sets it. Callers
     * should check it before iterating.
     */
    private List<CarInfo> carseclist;

    public List<CarInfo> getCarseclist() {
        return carseclist;
    }

    /**
     * One car of carseclist.
     */
    public static class CarInfo {
        /**
         * Every field is a String, including price, deadline and time, so any number or date
         * parsing is left to the callers.
         */
        private String id;
        private String fid;
        private String name;
        private String price;
        private String deadline;
        private String carsource;
        private String city;
        private String time;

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

        public String getCity() {
            return city;
        }

        public String getTime() {
            return time;
        }
    }
}
