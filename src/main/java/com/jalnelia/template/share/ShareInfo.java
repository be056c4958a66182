/*
 * All fields are set once in a constructor and never changed. Only title and description can be
 * read back.
 */
package com.jalnelia.template.share;

/**
 * What to share. type: 1 car, 2 shop, 4 recruiting page, 6 the app.
 */
public class ShareInfo {

    private int type;
    private String title;
    private String description;
    private String id;
    private String imageUrl;

    /**
     * Leaves description, id and imageUrl null, so a shared text built from this holds the title
     * alone.
     */
    public ShareInfo(int type, String title) {
        this(type, title, null, null, null);
    }

    public ShareInfo(int type, String title, String description, String id, String imageUrl) {
        this.type = type;
        this.title = title;
        this.description = description;
        this.id = id;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
