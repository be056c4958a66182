package com.jalnelia.template.base;

import java.util.List;

/**
 * Reply of user/toplinelist and readinglist, filled by Gson; field names are the JSON keys.
 */
public class NewsBean {
    private List<NewsInfo> info;

    public List<NewsInfo> getInfo() {
        return info;
    }

    /**
     * One news entry.
     */
    public static class NewsInfo {
        private String id;
        private String picture;
        private String title;
        private String time;

        public String getId() {
            return id;
        }

        public String getPicture() {
            return picture;
        }

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }
    }
}
