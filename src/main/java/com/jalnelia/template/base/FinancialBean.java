package com.jalnelia.template.base;

import java.util.List;

/**
 * Reply of user/jinronglist, filled by Gson; field names are the JSON keys.
 */
public class FinancialBean {
    private List<FinancialInfo> info;

    public List<FinancialInfo> getInfo() {
        return info;
    }

    /**
     * One finance entry, opened as a web page.
     */
    public static class FinancialInfo {
        private String subtype;
        private String title;
        private String link;
        private String picture;

        public String getSubtype() {
            return subtype;
        }

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }

        public String getPicture() {
            return picture;
        }
    }
}
