package com.jalnelia.template.bean;

/**
 * Reply of user/ycbcarrequest, filled by Gson; field names are the JSON keys. id is the new
 * booking order.
 */
public class YcbcarReqbean {
    private String id;

    public String getId() {
        return id;
    }
}
