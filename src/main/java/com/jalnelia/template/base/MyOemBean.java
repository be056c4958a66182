/*
 * Holds one user's list of service requests as Gson parsed it. A single OemInfo type covers every
 * kind of request, so any field that a reply row lacks stays null.
 */
package com.jalnelia.template.base;

import java.util.List;

/**
 * Reply of user/myometlist, filled by Gson; field names are the JSON keys.
 */
public class MyOemBean {
    /**
     * The key here is data, not info as in several other replies; it is null when absent.
     */
    private List<OemInfo> data;

    public List<OemInfo> getData() {
        return data;
    }

    /**
     * One service request (modify, abroad, express or cooperation).
     */
    public static class OemInfo {
        /**
         * All values are kept as the strings sent, and none is parsed or checked in this class.
         */
        private String type;
        private String status;
        private String time;
        private String content;
        private String modify;
        private String carname;
        private String outtime;
        private String companyname;
        private String cooperationname;
        private String source;
        private String destination;
        private String companyadd;

        /**
         * There are only getters because Gson writes the fields by reflection, so nothing else can
         * change them after parsing.
         */
        public String getType() {
            return type;
        }

        public String getStatus() {
            return status;
        }

        public String getTime() {
            return time;
        }

        public String getContent() {
            return content;
        }

        public String getModify() {
            return modify;
        }

        public String getCarname() {
            return carname;
        }

        public String getOuttime() {
            return outtime;
        }

        public String getCompanyname() {
            return companyname;
        }

        public String getCooperationname() {
            return cooperationname;
        }

        public String getSource() {
            return source;
        }

        public String getDestination() {
            return destination;
        }

        public String getCompanyadd() {
            return companyadd;
        }
    }
}
