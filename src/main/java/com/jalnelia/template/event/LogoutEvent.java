/*
 * Empty marker class that, unlike its neighbours, does not extend BaseEvent.
 */
package com.jalnelia.template.event;

public class LogoutEvent {
}
