package com.jalnelia.template.bean;

import java.util.List;

/**
 * Reply of user/carcenterlist, filled by Gson; field names are the JSON keys.
 */
public class MyGarageBean {
    private List<CarinfoBean> carinfo;

    public List<CarinfoBean> getCarinfo() {
        return carinfo;
    }

    /**
     * One car source of the garage.
     */
    public static class CarinfoBean {
        private String id;
        private String fid;
        private String name;
        private String price;
        private String deadline;
        private String status;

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

        public String getStatus() {
            return status;
        }
    }
}
