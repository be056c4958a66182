package com.jalnelia.template.event;

/**
 * Base of the EventBus events; msg is an optional text the poster passes along.
 */
public class BaseEvent {
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
