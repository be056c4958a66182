/*
 * Carries one chosen map place between screens. The setters fill it, writeToParcel flattens it
 * into a Parcel, and CREATOR rebuilds it through the protected constructor.
 */
package com.jalnelia.template.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

/**
 * A picked place (name, district and position). Parcelable, as it comes back in the result extra
 * "bean".
 */
public class MapSelectBean implements Parcelable {
    private String name;
    private String area;
    private LatLng latLng;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public MapSelectBean() {
    }

    /**
     * Reads name, area, then latLng, mirroring writeToParcel; changing one side without the other
     * would put values into the wrong fields. LatLng's own class loader is passed so that its
     * Parcelable creator can be found.
     */
    protected MapSelectBean(Parcel in) {
        this.name = in.readString();
        this.area = in.readString();
        this.latLng = in.readParcelable(LatLng.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no special content flags are reported.
        return 0;
    }

    /**
     * Same order as the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.area);
        // The incoming flags are passed through unchanged to the nested LatLng.
        dest.writeParcelable(this.latLng, flags);
    }

    public static final Creator<MapSelectBean> CREATOR = new Creator<MapSelectBean>() {
        @Override
        public MapSelectBean createFromParcel(Parcel source) {
            return new MapSelectBean(source);
        }

        @Override
        public MapSelectBean[] newArray(int size) {
            return new MapSelectBean[size];
        }
    };
}
