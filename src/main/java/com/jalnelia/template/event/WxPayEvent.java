/*
 * Marker event type that extends BaseEvent and adds no fields.
 */
package com.jalnelia.template.event;

public class WxPayEvent extends BaseEvent {
}
