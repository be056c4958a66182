package com.jalnelia.template.event;

/**
 * General EventBus event: eventType names what happened, content narrows it (for example the tab
 * to refresh).
 */
public class MessageEvent extends BaseEvent {
    private String eventType;
    private String content;

    /**
     * content is "" here, so receivers can compare it without a null check.
     */
    public MessageEvent(String eventType) {
        this(eventType, "");
    }

    public MessageEvent(String eventType, String content) {
        this.eventType = eventType;
        this.content = content;
    }

    public String getEventType() {
        return eventType;
    }

    public String getContent() {
        return content;
    }
}
