/*
 * Holds one search record as eleven string fields, each with a getter and a setter and no checks.
 * It is Serializable, so the whole record can be placed in an Intent extra and read back on the
 * next screen.
 */
package com.jalnelia.template.index.bean;

import java.io.Serializable;

/**
 * A car search record of the old flow, filled by hand. flag is "pay", "look" or "no".
 * Serializable, as it travels in the extra "searchInfo".
 */
public class SearchCarBean implements Serializable {
    private String id;
    private String name;
    private String carsource;
    private String color;
    private String region;
    /**
     * Earnest is text, not a number; any sum must be parsed by the caller.
     */
    private String earnest;
    private String status;
    /**
     * Time is a string here, unlike the long time of SeccarInfo, so any ordering or formatting
     * happens where it is read.
     */
    private String time;
    /**
     * The flag is stored as given. Nothing here limits it to the three values the class comment
     * lists, so a caller comparing it should use equals and be ready for other strings or null.
     */
    private String flag;
    private String subject;
    /**
     * subject and body are plain strings passed through unchanged; this class neither builds nor
     * checks them.
     */
    private String body;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getEarnest() {
        return earnest;
    }

    public void setEarnest(String earnest) {
        this.earnest = earnest;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
