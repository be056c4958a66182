/*
 * Holds fifteen String values that can be sent between Android components as a Parcelable, with
 * every field written and read back as a String in one fixed sequence. writeToParcel and the
 * Parcel constructor must stay in step, and CREATOR is how the framework reaches that constructor.
 */
package com.jalnelia.template.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Every field is a String, so unset values round-trip as null and no numeric defaults such as 0
 * appear after unparceling.
 */
public class PulishCarBean implements Parcelable {

    private String sess;
    private String io;
    private String obj;
    private String act;
    private String body;
    private String carname;
    private String carsource;
    private String color;
    private String earnest;
    private String id;
    private String perf;
    private String picture;
    private String region;
    private String subject;
    private String type;

    public String getSess() {
        return sess;
    }

    public void setSess(String sess) {
        this.sess = sess;
    }

    public String getIo() {
        return io;
    }

    public void setIo(String io) {
        this.io = io;
    }

    public String getObj() {
        return obj;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCarname() {
        return carname;
    }

    public void setCarname(String carname) {
        this.carname = carname;
    }

    public String getCarsource() {
        return carsource;
    }

    public void setCarsource(String carsource) {
        this.carsource = carsource;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getEarnest() {
        return earnest;
    }

    public void setEarnest(String earnest) {
        this.earnest = earnest;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPerf() {
        return perf;
    }

    public void setPerf(String perf) {
        this.perf = perf;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns 0 since only strings are written and none of them is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all fifteen fields in declaration order; because every entry is a String, a
     * misordered read would not throw but would silently put one field's text into another, such
     * as carname landing in carsource.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sess);
        dest.writeString(this.io);
        dest.writeString(this.obj);
        dest.writeString(this.act);
        dest.writeString(this.body);
        dest.writeString(this.carname);
        dest.writeString(this.carsource);
        dest.writeString(this.color);
        dest.writeString(this.earnest);
        dest.writeString(this.id);
        dest.writeString(this.perf);
        dest.writeString(this.picture);
        dest.writeString(this.region);
        dest.writeString(this.subject);
        dest.writeString(this.type);
    }

    /**
     * Lets callers build an empty bean and populate it through setters; all fields start as null.
     */
    public PulishCarBean() {
    }

    /**
     * Reads back in the same order writeToParcel wrote, one readString per field, so each value
     * returns to the field it came from.
     */
    protected PulishCarBean(Parcel in) {
        this.sess = in.readString();
        this.io = in.readString();
        this.obj = in.readString();
        this.act = in.readString();
        this.body = in.readString();
        this.carname = in.readString();
        this.carsource = in.readString();
        this.color = in.readString();
        this.earnest = in.readString();
        this.id = in.readString();
        this.perf = in.readString();
        this.picture = in.readString();
        this.region = in.readString();
        this.subject = in.readString();
        this.type = in.readString();
    }

    /**
     * Android requires this public static CREATOR to rebuild a PulishCarBean from a Parcel;
     * createFromParcel hands the source straight to the Parcel constructor.
     */
    public static final Parcelable.Creator<PulishCarBean> CREATOR = new Parcelable.Creator<PulishCarBean>() {
        @Override
        public PulishCarBean createFromParcel(Parcel source) {
            return new PulishCarBean(source);
        }

        @Override
        public PulishCarBean[] newArray(int size) {
            return new PulishCarBean[size];
        }
    };
}
