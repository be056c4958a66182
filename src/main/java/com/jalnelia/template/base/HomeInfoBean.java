package com.jalnelia.template.base;

import java.util.List;

/**
 * Reply of user/homepage, abroadpic and modifypic, filled by Gson; field names are the JSON keys.
 * banner items have the same shape as advertising items.
 */
public class HomeInfoBean {
    private List<AdvertisingBean> advertising;
    private List<AdvertisingBean> banner;
    private List<ToplineBean> topline;

    public List<AdvertisingBean> getAdvertising() {
        return advertising;
    }

    public List<AdvertisingBean> getBanner() {
        return banner;
    }

    public List<ToplineBean> getTopline() {
        return topline;
    }

    /**
     * One banner item. linktype is "外链接" or "内链接"; for inner links type says what content is the
     * id of.
     */
    public static class AdvertisingBean {
        private String id;
        private String fid;
        private String name;
        private String link;
        private String linktype;
        private String type;
        private String content;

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

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getLinktype() {
            return linktype;
        }

        public void setLinktype(String linktype) {
            this.linktype = linktype;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * One headline.
     */
    public static class ToplineBean {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
