package com.jalnelia.template.base;

import java.util.List;

/**
 * Reply of user/readinglist, filled by Gson; field names are the JSON keys.
 */
public class HomeListBean {
    private List<InfoBean> info;

    public List<InfoBean> getInfo() {
        return info;
    }

    /**
     * One article with its picture fids.
     */
    public static class InfoBean {
        private String id;
        private String time;
        private String title;
        private List<String> pictures;

        public String getId() {
            return id;
        }

        public String getTime() {
            return time;
        }

        public String getTitle() {
            return title;
        }

        public List<String> getPictures() {
            return pictures;
        }
    }
}
