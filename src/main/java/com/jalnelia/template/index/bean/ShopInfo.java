/*
 * Groups one shop's id and image with the list of CarBean tiles it shows. The setter keeps the
 * given list itself, so later changes to that list are seen through getCars.
 */
package com.jalnelia.template.index.bean;

import java.util.List;

/**
 * A shop of the shop street with its cars.
 */
public class ShopInfo {
    private String shopId;
    private String shopImage;
    private List<CarBean> cars;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopImage() {
        return shopImage;
    }

    public void setShopImage(String shopImage) {
        this.shopImage = shopImage;
    }

    public List<CarBean> getCars() {
        return cars;
    }

    public void setCars(List<CarBean> cars) {
        this.cars = cars;
    }
}
