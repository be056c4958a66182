package com.jalnelia.template.index.bean;

/**
 * A car model under a brand (CarModel): its name and image URL.
 */
public class SubCarModel {
    private String name;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
