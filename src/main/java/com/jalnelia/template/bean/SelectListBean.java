package com.jalnelia.template.bean;

/**
 * One row of a filter list: its name, whether it is the chosen one and whether its icon shows
 * blue.
 */
public class SelectListBean {
    private String name;
    private boolean select;
    private boolean blueIcon;

    public SelectListBean(String name, boolean select) {
        this.name = name;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public boolean isBlueIcon() {
        return blueIcon;
    }

    public void setBlueIcon(boolean blueIcon) {
        this.blueIcon = blueIcon;
    }
}
