package com.jalnelia.template.base;

/**
 * One message of a chat (message/history reply). Filled by hand from the reply, like ChatHistory.
 */
public class ChatMessage {
    private String id;
    private String content;
    private String name;
    private String ut;
    // "true" when the logged-in user sent it.
    private String self;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUt() {
        return ut;
    }

    public void setUt(String ut) {
        this.ut = ut;
    }

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }
}
