package com.brasavo.smarty.sdk;

import android.widget.TextView;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contain logic for displaying and updating user's display name.
 * This class uses state machine to track state of the view.
 * Next actions could be done manually:
 * - call {@link #start()} to start listening framework's events and updating the display name.
 * - call {@link #stop()} to stop listening framework's events and stop updating the display name.
 */
public class UserDisplayNameViewUpdater {

    /**
     * Possible events in state machine.
     */
    private enum EventType {
        /**
         * This event is raised when framework's connection successfully established.
         */
        CONNECTION,

        /**
         * This event is raised when framework's connection with server is lost.
         */
        CONNECTION_LOST,

        /**
         * This event is raised when current user's successfully logged in.
         */
        LOGIN,

        /**
         * This event is raised when current user was logged out from framework.
         */
        LOGOUT,

        /**
         * This event is raised when user's profile is updated.
         */
        PROFILE_UPDATE,
    }

    /**
     * Possible states of the view widget.
     */
    public enum State {

        /**
         * Without connection to server (and without authorization), widget display empty text.
         */
        NOT_CONNECTED,

        /**
         * After connected to server, but without successfully authorization, widget display empty text.
         */
        NOT_AUTHENTICATED,

        /**
         * After connecting and authenticating successfully, widget display current user's display name.
         */
        READY,
    }

    //--------------------------------------------------
    // CONSTANTS
    //--------------------------------------------------

    private static final Logger logger = LoggerFactory.getLogger(UserDisplayNameViewUpdater.class);

    //--------------------------------------------------
    // VARIABLES
    //--------------------------------------------------

    private StateMachine<State, EventType> stateMachine;
    private Smarty smarty;

    private ConnectionListener connectionListener;
    private AuthenticationListener authenticationListener;
    private UserProfile.UpdateListener userProfileUpdateListener;

    private TextView displayNameLabel;


    //--------------------------------------------------
    // CONSTRUCTORS
    //--------------------------------------------------

    /**
     * Create updater for displaying user's display name.
     *
     * @param smarty           used instance of the Smarty SDK.
     * @param displayNameLabel view widget that display user's display name.
     */
    public UserDisplayNameViewUpdater(Smarty smarty, TextView displayNameLabel) {
        this.smarty = smarty;
        this.displayNameLabel = displayNameLabel;

        // The state machine is built before the listeners because every listener callback feeds
        // events into it.
        stateMachine = new StateMachine<>(this, createEventHandler());
        connectionListener = createConnectionListener();
        authenticationListener = createAuthenticationListener();
        userProfileUpdateListener = createUserProfileListener();
    }

    //--------------------------------------------------
    // PUBLIC INTERFACE
    //--------------------------------------------------

    /**
     * Start updater: it will start listening needed events.
     */
    public void start() {
        // The initial state comes from the SDK's current status. For example, not connected starts
        // in NOT_CONNECTED even if a login happened earlier.
        State newState;
        if (smarty.isConnected()) {
            if (smarty.isAuthenticated()) {
                newState = State.READY;
            } else {
                newState = State.NOT_AUTHENTICATED;
            }
        } else {
            newState = State.NOT_CONNECTED;
        }
        // The machine is started before the listeners are added, so the first callback always
        // finds it in a state.
        stateMachine.start(newState);
        smarty.addConnectionListener(connectionListener);
        smarty.addAuthenticationListener(authenticationListener);
    }

    /**
     * Stop updater: it will stop listening needed events.
     */
    public void stop() {
        // Removes the connection and authentication listeners added in start(). The profile
        // listener is tied to READY and is removed on leaving that state.
        stateMachine.stop();
        smarty.removeConnectionListener(connectionListener);
        smarty.removeAuthenticationListener(authenticationListener);
    }

    //--------------------------------------------------
    // PRIVATE HELPERS
    //--------------------------------------------------

    /**
     * Helper method for creating event handler for the state machine.
     *
     * @return event handler for the state machine.
     */
    private StateMachine.EventHandler<State, EventType> createEventHandler() {
        return new StateMachine.EventHandler<State, EventType>() {
            @Override
            public Command<State, EventType> processEvent(State state, Event<EventType> event) {
                // CONNECTION_LOST and LOGOUT are handled before the per-state switch, so they
                // apply in every state. For example, CONNECTION_LOST in READY goes straight to
                // NOT_CONNECTED.
                if (event.getType() == EventType.CONNECTION_LOST) {
                    return Command.switchState(State.NOT_CONNECTED, null);
                } else if (event.getType() == EventType.LOGOUT) {
                    return Command.switchState(State.NOT_AUTHENTICATED, null);
                }
                switch (state) {
                    case NOT_CONNECTED:
                        // Both offline states clear the label on entry, so a name from an earlier
                        // session is not left on screen.
                        if (event.isEnter()) {
                            displayNameLabel.setText("");
                            return Command.noop();
                        } else if (event.isExit()) {
                            return Command.noop();
                        } else if (event.getType() == EventType.CONNECTION) {
                            return Command.switchState(State.NOT_AUTHENTICATED, null);
                        } else {
                            // Any other event here, such as LOGIN before CONNECTION or a
                            // PROFILE_UPDATE, is not a valid transition.
                            return Command.unexpectedEvent(state, event);
                        }
                    case NOT_AUTHENTICATED:
                        if (event.isEnter()) {
                            displayNameLabel.setText("");
                            return Command.noop();
                        } else if (event.isExit()) {
                            return Command.noop();
                        } else if (event.getType() == EventType.LOGIN) {
                            return Command.switchState(State.READY, null);
                        } else {
                            return Command.unexpectedEvent(state, event);
                        }
                    case READY:
                        // The profile listener is added on entry and removed on exit. As a result,
                        // PROFILE_UPDATE events only arrive while in READY.
                        if (event.isEnter()) {
                            User mySelf = smarty.getMySelf();
                            displayNameLabel.setText(mySelf.getProfile().getDisplayName());

                            smarty.getMySelf().getProfile().addUpdateListener(userProfileUpdateListener);
                            return Command.noop();
                        } else if (event.isExit()) {
                            smarty.getMySelf().getProfile().removeUpdateListener(userProfileUpdateListener);
                            return Command.noop();
                        } else if (event.getType() == EventType.PROFILE_UPDATE) {
                            User mySelf = smarty.getMySelf();
                            displayNameLabel.setText(mySelf.getProfile().getDisplayName());
                            return Command.noop();
                        } else {
                            return Command.unexpectedEvent(state, event);
                        }
                    default:
                        // Reached only for a State value not covered by the cases above.
                        return Command.unexpectedState(state);
                }
            }
        };
    }

    /**
     * Helper method for creating new instance of connection listener.
     *
     * @return new instance of connection listener.
     */
    private ConnectionListener createConnectionListener() {
        return new ConnectionListener() {
            @Override
            public void onConnection(Smarty smarty) {
                // The listeners only translate SDK callbacks into events. A failed connection or
                // login creates no event, so the current state stays as it is.
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION, this, null));
            }

            @Override
            public void onConnectionFailed(Smarty smarty) {
            }

            @Override
            public void onConnectionLost(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION_LOST, this, null));
            }
        };
    }

    /**
     * Helper method for creating new instance of authentication listener.
     *
     * @return new instance of authentication listener.
     */
    private AuthenticationListener createAuthenticationListener() {
        return new AuthenticationListener() {
            @Override
            public void onLogin(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGIN, this, null));
            }

            @Override
            public void onLoginError(Smarty smarty, Error err) {
            }

            @Override
            public void onLogout(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGOUT, this, null));
            }
        };
    }

    /**
     * Helper method for creating new instance of listener for receiving user's profile update.
     *
     * @return new instance of listener for receiving user's profile update.
     */
    private UserProfile.UpdateListener createUserProfileListener() {
        return new UserProfile.UpdateListener() {
            @Override
            public void onUpdate(UserProfile userProfile) {
                stateMachine.handleEvent(Event.createEvent(EventType.PROFILE_UPDATE, this, null));
            }
        };
    }
}
