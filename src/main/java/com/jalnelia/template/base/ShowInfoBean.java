package com.jalnelia.template.base;

import java.util.List;

/**
 * Reply of user/partnerlist and shopimportlist, filled by Gson; field names are the JSON keys.
 */
public class ShowInfoBean {
    private List<ShowInfo> shop;

    public List<ShowInfo> getShop() {
        return shop;
    }

    /**
     * One shop on the map; latitude and longitude are strings, empty when unknown.
     */
    public static class ShowInfo {
        private String shopid;
        private String shoppic;
        private String shopname;
        private String count;
        private String shopaddress;
        private String latitude;
        private String longitude;

        public String getShopid() {
            return shopid;
        }

        public String getShoppic() {
            return shoppic;
        }

        public String getShopname() {
            return shopname;
        }

        public String getCount() {
            return count;
        }

        public String getShopaddress() {
            return shopaddress;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
