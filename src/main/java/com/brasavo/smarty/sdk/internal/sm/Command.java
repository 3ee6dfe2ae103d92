/*
 * An EventHandler returns a Command to StateMachine to say what should happen after an event. The
 * options are do nothing, switch to a state with data for that state's enter event, or report an
 * unexpected event or state. Instances come only from the static factories, and their fields are
 * set once there.
 */
package com.brasavo.smarty.sdk.internal.sm;

/**
 *
 * @param <State> state type
 * @param <EventType> event type
 */
public class Command<State, EventType> {

    enum Type {
        SWITCH_STATE,
        NOOP,
        UNEXPECTED_EVENT,
        UNEXPECTED_STATE
    }



    /**
     * A single shared instance serves every noop() call. The unchecked cast is sound because it
     * carries no state, data or event.
     */
    private static final Command NOOP = new Command(Type.NOOP);

    private Type type;
    private State state;
    private Object data;
    private Event<EventType> event;

    public static <State, EventType> Command<State, EventType> noop() {
        return (Command<State, EventType>)NOOP;
    }

    /**
     * The data is handed to the new state's enter event. Switching to a state equal to the current
     * one does nothing.
     */
    public static <State, EventType> Command<State, EventType> switchState(State state, Object data) {
        Command<State, EventType> command = new Command(Type.SWITCH_STATE);
        command.state = state;
        command.data = data;

        return command;
    }

    /**
     * StateMachine logs the state and event given here, but its unexpected-event handler is passed
     * the machine's current state and the event being processed.
     */
    public static <State, EventType> Command<State, EventType> unexpectedEvent(State state, Event event) {
        Command<State, EventType> command = new Command(Type.UNEXPECTED_EVENT);
        command.state = state;
        command.event = event;

        return command;
    }


    /**
     * Only the state is recorded. StateMachine logs it and calls its unexpected-state handler, if
     * one is set.
     */
    public static <State, EventType> Command<State, EventType> unexpectedState(State state) {
        Command<State, EventType> command = new Command(Type.UNEXPECTED_STATE);
        command.state = state;

        return command;
    }

    private Command(Type type) {
        this.type = type;
    }

    Type getType() {
        return type;
    }

    State getState() {
        return this.state;
    }

    Event getEvent() {
        return event;
    }

    Object getData() {
        return data;
    }


}
