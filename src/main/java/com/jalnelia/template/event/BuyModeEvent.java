/*
 * Carries the chosen purchase way and bank names together with their list positions, so a receiver
 * can show the text and also restore the same selection in its lists.
 */
package com.jalnelia.template.event;

/**
 * Posted by BuyModeActivity with the chosen purchase way and bank and their list positions.
 */
public class BuyModeEvent extends BaseEvent {
    private String id;
    private String name;
    private String bankname;
    /**
     * Both positions are 0 when never set, which equals choosing the first row, so a receiver
     * cannot tell the two cases apart.
     */
    private int namePos;
    private int bankNamePos;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public int getNamePos() {
        return namePos;
    }

    public void setNamePos(int namePos) {
        this.namePos = namePos;
    }

    public int getBankNamePos() {
        return bankNamePos;
    }

    public void setBankNamePos(int bankNamePos) {
        this.bankNamePos = bankNamePos;
    }
}
