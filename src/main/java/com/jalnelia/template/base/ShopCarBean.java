/*
 * Gives the rows for a shop's car list. The outer class holds no fields of its own, and CarInfo is
 * a plain mutable holder in which every value, including price and dates, is a String stored
 * exactly as set.
 */
package com.jalnelia.template.base;

/**
 * Car list of a shop. Only the rows are used; ShopShowDetailActivity fills them by hand.
 */
public class ShopCarBean {
    /**
     * One car of the shop.
     */
    public static class CarInfo {
        /**
         * Nothing is required: a field that is never set stays null, and the setters accept any
         * value, including null, without checks.
         */
        private String id;
        private String fid;
        private String name;
        private String price;
        private String carsource;
        private String city;
        private String date;
        /**
         * Date and deadline are separate strings, and no ordering between them is checked.
         */
        private String deadline;
        private String sale;

        /**
         * Each getter returns the same String reference its setter stored, with nothing trimmed or
         * converted.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCarsource() {
            return carsource;
        }

        public void setCarsource(String carsource) {
            this.carsource = carsource;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getDeadline() {
            return deadline;
        }

        public void setDeadline(String deadline) {
            this.deadline = deadline;
        }

        public void setSale(String sale) {
            this.sale = sale;
        }
    }
}
