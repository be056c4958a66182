package com.jalnelia.template.bean;

/**
 * Reply of user/partneradvise and shopimportadvise, filled by Gson; field names are the JSON keys.
 */
public class PartnerAdviseBean {
    private String picture;
    private String title;
    private String website;

    public String getPicture() {
        return picture;
    }

    public String getTitle() {
        return title;
    }

    public String getWebsite() {
        return website;
    }
}
