package com.jalnelia.template.base;

import java.util.List;

/**
 * Reply of user/readfriend, filled by Gson; field names are the JSON keys.
 */
public class FriendsBean {
    private List<FriendInfo> info;

    public List<FriendInfo> getInfo() {
        return info;
    }

    /**
     * One contact; also built by hand for the service entry.
     */
    public static class FriendInfo {
        private String id;
        private String display_name;
        private String headfid;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDisplay_name() {
            return display_name;
        }

        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        public String getHeadfid() {
            return headfid;
        }

        public void setHeadfid(String headfid) {
            this.headfid = headfid;
        }
    }
}
