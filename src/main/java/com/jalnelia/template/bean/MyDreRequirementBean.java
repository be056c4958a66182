/*
 * Holds a user's requirement list as Gson parsed it. The getters return the stored list and
 * strings unchanged, so callers must handle a null list when the key is absent.
 */
package com.jalnelia.template.bean;

import java.util.List;

/**
 * Reply of user/drequirementlist, filled by Gson; field names are the JSON keys.
 */
public class MyDreRequirementBean {
    private List<RequirementInfo> info;

    public List<RequirementInfo> getInfo() {
        return info;
    }

    /**
     * One requirement.
     */
    public static class RequirementInfo {
        /**
         * Date and time are separate strings, kept as sent.
         */
        private String date;
        private String time;
        private String status;
        private String carbrand;

        public String getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }

        public String getStatus() {
            return status;
        }

        public String getCarbrand() {
            return carbrand;
        }
    }
}
