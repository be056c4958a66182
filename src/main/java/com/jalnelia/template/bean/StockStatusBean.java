package com.jalnelia.template.bean;

/**
 * One row of the stock state list: its label and whether it is chosen.
 */
public class StockStatusBean {
    private String text;
    private boolean select;

    public StockStatusBean(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
