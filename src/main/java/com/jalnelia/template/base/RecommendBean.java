/*
 * Holds recommended cars parsed by Gson. Each Recommend is read-only through its getters and keeps
 * every value, price included, as text.
 */
package com.jalnelia.template.base;

import java.util.List;

/**
 * Reply of user/ymcpagercd, filled by Gson; field names are the JSON keys.
 */
public class RecommendBean {
    private List<Recommend> info;

    public List<Recommend> getInfo() {
        return info;
    }

    /**
     * One recommended car.
     */
    public static class Recommend {
        private String id;
        private String fid;
        private String name;
        /**
         * Price stays a string, so any arithmetic needs parsing first, and that parsing fails on
         * non-numeric text.
         */
        private String price;
        private String carsource;
        private String deadline;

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

        public String getCarsource() {
            return carsource;
        }

        public String getDeadline() {
            return deadline;
        }
    }
}
