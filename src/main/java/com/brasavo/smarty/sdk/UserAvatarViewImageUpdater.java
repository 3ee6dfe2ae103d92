package com.brasavo.smarty.sdk;

import android.content.Context;
import android.widget.ImageView;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.squareup.picasso.Picasso;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contain logic for updating UserAvatarView's image: it can display general placeholder,
 * or current user's avatar.
 * This class uses state machine to track state of the view.
 * Next actions could be done manually:
 * - call {@link #start()} to start listening framework's events and updating the image.
 * - call {@link #stop()} to stop listening framework's events and stop updating the image.
 */
class UserAvatarViewImageUpdater {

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
         * Without connection to server (and without authorization), widget display general placeholder.
         */
        NOT_CONNECTED,

        /**
         * After connected to server, but without successfully authorization, widget display general placeholder.
         */
        NOT_AUTHENTICATED,

        /**
         * After connecting and authenticating successfully, widget display current user's avatar.
         */
        READY,
    }


    //--------------------------------------------------
    // CONSTANTS
    //--------------------------------------------------

    private static final Logger logger = LoggerFactory.getLogger(UserAvatarViewImageUpdater.class);

    //--------------------------------------------------
    // VARIABLES
    //--------------------------------------------------

    private StateMachine<State, EventType> stateMachine;
    private ResourceSize size;
    private Smarty smarty;
    private ResourcesProvider resourcesProvider;

    private ConnectionListener connectionListener;
    private AuthenticationListener authenticationListener;
    private UserProfile.UpdateListener userProfileUpdateListener;

    private ImageView imageAvatar;


    //--------------------------------------------------
    // CONSTRUCTORS
    //--------------------------------------------------

    /**
     * Create updater for the avatar image.
     *
     * @param size           desired size of the resource.
     * @param smarty         used instance of the Smarty SDK.
     * @param imageAvatar    view widget that display image.
     */
    public UserAvatarViewImageUpdater(ResourceSize size, Smarty smarty, ImageView imageAvatar) {
        this.smarty = smarty;
        this.imageAvatar = imageAvatar;
        this.resourcesProvider = new ResourcesProvider(imageAvatar.getContext());
        this.size = size;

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
        // The initial state comes from the SDK's current status rather than from past events. For
        // example, connected but not logged in starts in NOT_AUTHENTICATED.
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
                // CONNECTION_LOST and LOGOUT are handled before the per-state switch, so they win
                // in every state. For example, LOGOUT in READY goes straight to NOT_AUTHENTICATED.
                if (event.getType() == EventType.CONNECTION_LOST) {
                    return Command.switchState(State.NOT_CONNECTED, null);
                } else if (event.getType() == EventType.LOGOUT) {
                    return Command.switchState(State.NOT_AUTHENTICATED, null);
                }
                switch (state) {
                    case NOT_CONNECTED:
                        // Both offline states show the same placeholder on entry, so moving
                        // between them redraws it.
                        if (event.isEnter()) {
                            Context context = imageAvatar.getContext();
                            resourcesProvider.getAvatarForOfflineUsageResource(size).load(context).into(imageAvatar);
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
                            Context context = imageAvatar.getContext();
                            resourcesProvider.getAvatarForOfflineUsageResource(size).load(context).into(imageAvatar);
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
                            Context context = imageAvatar.getContext();
                            User mySelf = smarty.getMySelf();
                            resourcesProvider.getAvatarResource(mySelf.getProfile(), size).load(context).into(imageAvatar);

                            smarty.getMySelf().getProfile().addUpdateListener(userProfileUpdateListener);
                            return Command.noop();
                        } else if (event.isExit()) {
                            // Cancels a pending avatar load, so a late result cannot replace the
                            // placeholder that the next state loads.
                            Picasso.get().cancelRequest(imageAvatar);
                            smarty.getMySelf().getProfile().removeUpdateListener(userProfileUpdateListener);
                            return Command.noop();
                        } else if (event.getType() == EventType.PROFILE_UPDATE) {
                            // Each profile update reloads the avatar in the same size, so a
                            // changed avatar replaces the old one.
                            Context context = imageAvatar.getContext();
                            User mySelf = smarty.getMySelf();
                            resourcesProvider.getAvatarResource(mySelf.getProfile(), size).load(context).into(imageAvatar);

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
