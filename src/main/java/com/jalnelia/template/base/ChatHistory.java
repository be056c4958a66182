/*
 * Holder for one chat history entry. Every field is a String with a plain getter and setter; there
 * is no validation, default or derived value, so each field stays null until it is set.
 */
package com.jalnelia.template.base;

public class ChatHistory {
    /**
     * count is stored as text, so a caller must parse it before using it as a number.
     */
    private String count;
    private String last_name;
    private String last_content;
    private String id;
    private String hid;
    private String block;
    private String vt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHtype() {
        return htype;
    }

    public void setHtype(String htype) {
        this.htype = htype;
    }

    /**
     * Several fields, including htype, ut, title, avatar_fid and last_avatar, are declared next to
     * their accessors rather than at the top; declaration order has no effect on behaviour.
     */
    private String htype;

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    private String ut;

    public String getUt() {
        return ut;
    }

    public void setUt(String ut) {
        this.ut = ut;
    }

    public String getVt() {
        return vt;
    }

    public void setVt(String vt) {
        this.vt = vt;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    /**
     * Set and returned as given, with no check for null or empty values.
     */
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String avatar_fid;

    public String getAvatar_fid() {
        return avatar_fid;
    }

    public void setAvatar_fid(String avatar_fid) {
        this.avatar_fid = avatar_fid;
    }

    private String last_avatar;

    public String getLast_avatar() {
        return last_avatar;
    }

    public void setLast_avatar(String last_avatar) {
        this.last_avatar = last_avatar;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getLast_content() {
        return last_content;
    }

    public void setLast_content(String last_content) {
        this.last_content = last_content;
    }

}
