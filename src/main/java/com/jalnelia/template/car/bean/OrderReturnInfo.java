package com.jalnelia.template.car.bean;

import java.io.Serializable;

/**
 * The payment block of an order (id, type, earnest, subject, body), as the order replies return
 * it. Also the Gson type of OrderBean.OrderInfo.paybasic. Serializable, as it travels in the extra
 * "OrderReturnInfo".
 */
public class OrderReturnInfo implements Serializable {
    private String id;
    private String type;
    private String earnest;
    private String subject;
    private String body;

    public OrderReturnInfo() {
    }

    public OrderReturnInfo(String id, String type, String earnest, String subject, String body) {
        this.id = id;
        this.type = type;
        this.earnest = earnest;
        this.subject = subject;
        this.body = body;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEarnest() {
        return earnest;
    }

    public void setEarnest(String earnest) {
        this.earnest = earnest;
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
