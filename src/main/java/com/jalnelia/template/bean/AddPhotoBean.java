/*
 * Holds two string values, fid and thumb, as plain mutable properties with no validation or
 * derived state.
 */
package com.jalnelia.template.bean;

public class AddPhotoBean {

    private String fid;
    private String thumb;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
