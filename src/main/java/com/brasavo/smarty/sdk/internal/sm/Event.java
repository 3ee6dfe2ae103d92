/*
 * Message that StateMachine gives to its EventHandler. It is either an enter or exit marker, used
 * for state changes, start and stop, or a typed event with a sender and data from the caller. For
 * enter and exit markers, type and sender stay null.
 */
package com.brasavo.smarty.sdk.internal.sm;

import java.util.Locale;

/**
 *
 * @param <EventType> event type
 */
public class Event<EventType> {

    private EventType type;
    private Object sender;
    private Object data;
    private boolean enter;
    private boolean exit;

    /**
     * Carries the data from a SWITCH_STATE command, or null when the machine starts. Its type
     * stays null.
     */
    public static <EventType> Event<EventType> enterEvent(Object data) {
        Event<EventType> event = new Event(true, false);
        event.data = data;
        return event;
    }

    /**
     * Carries no data. Both stop() and state switches use it to tell the old state it is being
     * left.
     */
    public static <EventType> Event<EventType> exitEvent() {
        return new Event(false, true);
    }

    public static <EventType> Event<EventType> createEvent(EventType type, Object sender, Object data) {
        return new Event(type, sender, data);
    }

    private Event(boolean enter, boolean exit) {
        this.enter = enter;
        this.exit = exit;
    }

    /**
     * Both flags stay false here, which is how toString and handlers tell a typed event from a
     * lifecycle marker.
     */
    private Event(EventType type, Object sender, Object data) {
        this.type = type;
        this.sender = sender;
        this.data = data;
    }

    public EventType getType() {
        return type;
    }

    public Object getSender() {
        return sender;
    }

    public Object getData() {
        return data;
    }

    public boolean isEnter() {
        return enter;
    }

    public boolean isExit() {
        return exit;
    }

    /**
     * The format depends on the event kind. Enter and exit markers print only their kind, while
     * typed events also print sender and data.
     */
    @Override
    public String toString() {
        if (isEnter()) {
            return String.format(Locale.US, "{%s type: Enter}", getClass().getSimpleName());
        } else if (isExit()) {
            return String.format(Locale.US, "{%s type: Exit}", getClass().getSimpleName());
        } else {
            return String.format(Locale.US, "{%s type: %s, sender: %s, data: %s}", getClass().getSimpleName(), getType(), getSender(), getData());
        }
    }
}
