/*
 * Runs a state machine whose transitions are decided by a single EventHandler. Each event goes to
 * the handler with the current state, and the returned Command tells the machine to do nothing,
 * change state or report a problem. Events wait in a FIFO queue drained by one loop, so an event
 * raised from a handler or listener runs after the current one finishes. On a state change the
 * order is: notify exit listeners, send the exit event, assign the new state, send the enter
 * event, notify enter listeners. start must set the state before any event leads to a switch,
 * because the switch calls equals on the current state.
 */
package com.brasavo.smarty.sdk.internal.sm;

import com.brasavo.smarty.sdk.internal.utils.Listeners;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * @param <State>state type
 * @param <EventType>
 */
public class StateMachine<State, EventType> {

    private static final Logger logger = LoggerFactory.getLogger(StateMachine.class);

    public interface EventHandler<State, EventType> {
        Command<State, EventType> processEvent(State state, Event<EventType> event);
    }

    public interface UnexpectedEventHandler<State, EventType> {
        void handleUnexpectedEvent(State state, Event<EventType> event);
    }

    public interface UnexpectedStateHandler<State> {
        void handleUnexpectedState(State state);
    }


    public interface StateListener<State> {
        void onStateEnter(final StateMachine sm, final State state);
        void onStateExit(final StateMachine sm, final State state);
    }


    private State state;
    private Object owner;
    /**
     * True while the queue is being drained. It keeps nested handleEvent calls from starting a
     * second loop.
     */
    private boolean processingEventQueue;

    private Queue<Event<EventType>> eventQueue;
    private Listeners<StateListener<State>> stateListeners;

    private EventHandler<State, EventType> eventHandler;
    private UnexpectedEventHandler<State, EventType> unexpectedEventHandler;
    private UnexpectedStateHandler<State> unexpectedStateHandler;


    public StateMachine(Object owner, EventHandler<State, EventType> eventHandler) {
        this.owner = owner;
        this.eventQueue = new LinkedList<Event<EventType>>();
        this.stateListeners = new Listeners<StateListener<State>>(StateMachine.this);
        this.eventHandler = eventHandler;
    }


    /**
     * The initial enter event goes to the handler, but listeners get no onStateEnter unless that
     * event's command switches state.
     */
    public void start(State initialState) {
        this.state = initialState;
        this.handleEvent(Event.<EventType>enterEvent(null));
    }

    /**
     * The exit event goes through the normal queue. The state is cleared once that exit has been
     * handled, and stop() itself sends no onStateExit notification.
     */
    public void stop() {
        this.handleEvent(Event.<EventType>exitEvent());
    }

    public State getState() {
        return state;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s state: %s}", getClass().getSimpleName(), getState());
    }

    public void handleEvent(final Event<EventType> event) {
        logger.trace("Event. owner: {}, event: {}", owner, event);

        eventQueue.add(event);
        // When called from inside a handler or listener during draining, this only queues the
        // event and returns. The outer loop processes it in arrival order.
        if (!processingEventQueue) {
            processingEventQueue = true;
            while (!eventQueue.isEmpty()) {
                Event<EventType> nextEvent = eventQueue.poll();
                this.processEvent(nextEvent);
                // Only stop() queues an exit event.
                if (nextEvent.isExit()) {
                    // The state is cleared only after the handler has seen the exit event with the
                    // old state.
                    this.state = null;
                }
            }
            processingEventQueue = false;
        }
    }

    private void processEvent(Event<EventType> event) {

        Command<State, EventType> command = processStateEvent(state, event);

        while (true) {
            switch (command.getType()) {
                case NOOP:
                    return;
                case SWITCH_STATE:
                    State nextState = command.getState();
                    Object data = command.getData();

                    // Switching to an equal state is ignored: no exit, no enter and no listener
                    // calls.
                    if (!state.equals(nextState)) {

                        notifyStateExit(state);
                        // The command returned for the exit event is discarded, so an exit handler
                        // cannot redirect the transition.
                        processStateEvent(state, Event.<EventType>exitEvent());

                        state = nextState;
                        // The loop goes on with the enter event's command, so a chain such as A to
                        // B to C completes within one processEvent call.
                        command = processStateEvent(state, Event.<EventType>enterEvent(data));
                        notifyStateEnter(state);
                        // Handle the command returned by the new state's enter event
                        continue;
                    }
                    return;
                case UNEXPECTED_EVENT:
                    // The log shows the state and event from the command, while the handler gets
                    // the current state and the event that was being processed.
                    logger.error("Unexpected event. owner: {}, state: {}, event: {}", owner, command.getState(), command.getEvent());
                    if (unexpectedEventHandler != null) {
                        unexpectedEventHandler.handleUnexpectedEvent(state, event);
                    }
                    return;
                case UNEXPECTED_STATE:
                    logger.error("Unknown state. owner: {}, state: {}", owner, command.getState());
                    if (unexpectedStateHandler != null) {
                        unexpectedStateHandler.handleUnexpectedState(state);
                    }
                    return;
            }
            return;
        }
    }

    /**
     * All handler calls go through here, both the queued events and the enter and exit events made
     * during switches.
     */
    private Command<State, EventType> processStateEvent(State state, Event<EventType> event) {
        logger.debug("Process event. owner: {}, state: {}, event: {}", owner, state, event);

        return eventHandler.processEvent(state, event);
    }

    public boolean containsStateListener(StateListener<State> stateListener) {
        return stateListeners.containsListener(stateListener);
    }

    public void addStateListener(StateListener<State> stateListener) {
        stateListeners.addListener(stateListener);
    }

    public void removeStateListener(StateListener<State> stateListener) {
        stateListeners.removeListener(stateListener);
    }


    private void notifyStateEnter(final State state) {
        logger.debug("Notify state enter. owner: {}, state: {}", owner, state);

        // Listeners receive the machine itself and the state that was entered or left, fixed when
        // the notification was created.
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener<State>>() {
            @Override
            public void notify(StateListener<State> stateListener) {
                stateListener.onStateEnter(StateMachine.this, state);
            }
        });
    }

    private void notifyStateExit(final State state) {
        logger.debug("Notify state exit. owner: {}, state: {}", owner, state);

        stateListeners.notifyListeners(new Listeners.Notifier<StateListener<State>>() {
            @Override
            public void notify(StateListener<State> stateListener) {
                stateListener.onStateExit(StateMachine.this, state);
            }
        });
    }

    public UnexpectedEventHandler getUnexpectedEventHandler() {
        return unexpectedEventHandler;
    }

    /**
     * Optional. When it is null, unexpected events are only logged.
     */
    public void setUnexpectedEventHandler(UnexpectedEventHandler<State, EventType> unexpectedEventHandler) {
        this.unexpectedEventHandler = unexpectedEventHandler;
    }

    public UnexpectedStateHandler getUnexpectedStateHandler() {
        return unexpectedStateHandler;
    }

    /**
     * Optional. When it is null, unexpected states are only logged.
     */
    public void setUnexpectedStateHandler(UnexpectedStateHandler<State> unexpectedStateHandler) {
        this.unexpectedStateHandler = unexpectedStateHandler;
    }
}
