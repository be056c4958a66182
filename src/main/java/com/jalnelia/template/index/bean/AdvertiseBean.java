package com.jalnelia.template.index.bean;

/**
 * A banner item: image URL and the link it opens.
 */
public class AdvertiseBean {
    private String imageUrl;
    private String link;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
