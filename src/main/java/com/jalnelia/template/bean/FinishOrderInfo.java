/*
 * A plain mutable holder for one finished order. Its four string fields are each set and read back
 * through their own setter and getter with no checks, so unset fields stay null.
 */
package com.jalnelia.template.bean;

/**
 * A finished dream order, filled by hand from the dreamercenter reply.
 */
public class FinishOrderInfo {
    private String id;
    private String carbrand;
    private String corname;
    /**
     * Time is stored as given, and no format is enforced.
     */
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCarbrand() {
        return carbrand;
    }

    public void setCarbrand(String carbrand) {
        this.carbrand = carbrand;
    }

    public String getCorname() {
        return corname;
    }

    public void setCorname(String corname) {
        this.corname = corname;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
