package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.Objects;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.SetRoomVariablesRequest;

/**
 * Representation of a game room with a state, a starting player {@link User} and the {@link User}s placed in it.
 */
public class GameRoom extends Room {

    private static final Logger logger = LoggerFactory.getLogger(GameRoom.class);

    // ---------------------------------------------------------------------------------------------

    interface CountdownListener {

        void onTick(GameRoom gameRoom);

    }


    public interface UserResourcesLoadedListener {

        void onUserResourcesLoaded(GameRoom gameRoom, User user);

    }


    public interface StateListener {

        void onStateChange(GameRoom gameRoom);

    }


    public interface MessageListener {

        void onMessage(GameRoom gameRoom, Data message, User sender);

    }


    /**
     * Represents a state of this game.
     */
    public enum State {

        /**
         * The declaration order is the wire id (0, 1, 2) read from the "state" room variable.
         * Reordering or inserting constants changes how incoming ids map.
         */
        WAITING_FOR_PLAYERS_READY,
        PLAYING,
        FINISHED,
        ;


        /**
         * Maps the integer room variable to a State by ordinal. Null, negative or too-large ids
         * all fall back to FINISHED, so state is never null. For example, 1 gives PLAYING, while 3
         * or -1 give FINISHED.
         */
        static State getSafelyFromId(Integer id) {
            State ret;
            if ((id == null) || (id < 0) || (id >= State.values().length)) {
                ret = GameRoom.State.FINISHED;
            } else {
                ret = State.values()[id];
            }
            return ret;
        }

    }

    // ---------------------------------------------------------------------------------------------

    static final String ROOM_VARIABLE_STATE = "state";

    static final String ROOM_VARIABLE_READY_COUNTER = "readyCounter";

    static final String ROOM_VARIABLE_STARTING_PLAYER = "startingPlayer";

    /**
     * Formatted with a user id, e.g. "ready_42".
     */
    static final String ROOM_VARIABLE_READY = "ready_%d";

    static final String ROOM_VARIABLE_RESOURCES_LOADED = "resLoaded_%d";

    /**
     * Must equal the fixed part of ROOM_VARIABLE_RESOURCES_LOADED. The room variable update
     * handler strips it to parse the user id back out.
     */
    static final String ROOM_VARIABLE_RESOURCES_LOADED_PREFIX = "resLoaded_";

    private State state;

    private Integer startingPlayerId;

    private Listeners<StateListener> stateListeners;
    private Listeners<CountdownListener> countdownListeners;
    private Listeners<UserResourcesLoadedListener> userResourcesLoadedListeners;
    private Listeners<MessageListener> messageListeners;

    // ---------------------------------------------------------------------------------------------

    GameRoom(Smarty smarty, sfs2x.client.entities.Room sfsRoom) {
        super(smarty, sfsRoom);

        // A room without a state variable starts as FINISHED. A missing starting player stays null
        // until a variable update sets it.
        state = State.getSafelyFromId(Utils.getRoomVariableInteger(sfsRoom, ROOM_VARIABLE_STATE, null));
        startingPlayerId = Utils.getRoomVariableInteger(sfsRoom, ROOM_VARIABLE_STARTING_PLAYER, null);

        stateListeners = new Listeners<>(this);
        countdownListeners = new Listeners<>(this);
        userResourcesLoadedListeners = new Listeners<>(this);
        messageListeners = new Listeners<>(this);
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Returns state of this game.
     *
     * @return Current {@link State}.
     */
    public State getState() {
        return state;
    }

    /**
     * Checks if MySelf starts first in this game.
     *
     * @return {@code true} if MySelf starts first, {@code false} otherwise.
     */
    public boolean isMeStarts() {
        boolean ret;

        // Returns false both when no starting player id is known and when that id has no user in
        // this room.
        User startingPlayer = getStartingPlayer();
        if (startingPlayer != null) {
            ret = startingPlayer.equals(smarty.getMySelf());
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns {@link User} which starts first in this game.
     *
     * @return {@link User} that starts first, or {@code null} if it is unknown.
     */
    public User getStartingPlayer() {
        User ret;

        if (startingPlayerId != null) {
            ret = getUserById(startingPlayerId);
        } else {
            ret = null;
        }

        return ret;
    }

    void sendReady() {
        logger.debug("Send ready. gameRoom: {}, smarty: {}", this, smarty);

        // Locale.US keeps the id digits independent of the device locale. That way the name
        // matches the one other clients build and the one parsed by the update handler.
        SFSRoomVariable sfsRoomVariable = new SFSRoomVariable(String.format(Locale.US, ROOM_VARIABLE_READY, smarty.getMySelf().getId()), true);
        sfsRoomVariable.setPrivate(true);
        smarty.getSmartFox().send(new SetRoomVariablesRequest(Collections.singletonList(sfsRoomVariable), getSfsRoom()));
    }

    /**
     * Returns null when the server has not set the ready counter on this room.
     */
    Integer getCountdownValue() {
        Integer ret;
        RoomVariable countdown = getSfsRoom().getVariable(GameRoom.ROOM_VARIABLE_READY_COUNTER);

        if (countdown != null) {
            ret = countdown.getIntValue();
        } else {
            ret = null;
        }

        return ret;
    }

    boolean containsCountdownListener(CountdownListener listener) {
        return countdownListeners.containsListener(listener);
    }

    void addCountdownListener(CountdownListener listener) {
        countdownListeners.addListener(listener);
    }

    void removeCountdownListener(CountdownListener listener) {
        countdownListeners.removeListener(listener);
    }

    private void notifyCountdownTick() {
        // Called when the counter is listed as changed; a removed counter logs as null.
        Integer countdownValue = getCountdownValue();

        logger.debug("Notify countdown tick. counter: {}, this: {}, smarty: {}", countdownValue, this, smarty);

        countdownListeners.notifyListeners(new Listeners.Notifier<CountdownListener>() {
            @Override
            public void notify(CountdownListener listener) {
                listener.onTick(GameRoom.this);
            }
        });
    }

    /**
     * Checks whether {@code user} in this room loaded all his resources and ready to play.
     *
     * @param user {@link User} instance to be checked for.
     *
     * @return {@code true} if {@code user} loaded all his resources, {@code false} otherwise.
     */
    public boolean isUserResourcesLoaded(User user) {
        boolean ret;
        // A missing variable counts as not loaded. The user must be non-null, because its id is
        // read here.
        String varName = String.format(Locale.US, ROOM_VARIABLE_RESOURCES_LOADED, user.getId());
        RoomVariable resourcesLoaded = getSfsRoom().getVariable(varName);

        if (resourcesLoaded != null) {
            ret = resourcesLoaded.getBoolValue();
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Sets resources for MySelf loaded.
     */
    public void setMyResourcesLoaded() {
        logger.debug("Set resources loaded. gameRoom: {}, smarty: {}", this, smarty);

        String varName = String.format(Locale.US, ROOM_VARIABLE_RESOURCES_LOADED, smarty.getMySelf().getId());
        SFSRoomVariable sfsRoomVariable = new SFSRoomVariable(varName, true);
        sfsRoomVariable.setPrivate(true);
        smarty.getSmartFox().send(new SetRoomVariablesRequest(Collections.singletonList(sfsRoomVariable), getSfsRoom()));
    }

    /**
     * Checks whether {@code listener} was already added via {@link #addUserResourcesLoadedListener(UserResourcesLoadedListener)}.
     *
     * @param listener {@link UserResourcesLoadedListener} instance to be checked for.
     *
     * @return {@code true} if {@code listener} is registered, {@code false} otherwise.
     */
    public boolean containsUserResourcesLoadedListener(UserResourcesLoadedListener listener) {
        return userResourcesLoadedListeners.containsListener(listener);
    }

    /**
     * Adds a listener for user resources loaded notification.
     *
     * @param listener {@link UserResourcesLoadedListener} instance to be registered.
     */
    public void addUserResourcesLoadedListener(UserResourcesLoadedListener listener) {
        userResourcesLoadedListeners.addListener(listener);
    }

    /**
     * Removes a listener for user resources loaded notification.
     *
     * @param listener {@link UserResourcesLoadedListener} instance to be removed.
     */
    public void removeUserResourcesLoadedListener(UserResourcesLoadedListener listener) {
        userResourcesLoadedListeners.removeListener(listener);
    }

    private void notifyUserResourcesLoaded(final User user) {
        logger.debug("Notify user resources loaded. user: {}, this: {}, smarty: {}", user, this, smarty);

        userResourcesLoadedListeners.notifyListeners(new Listeners.Notifier<UserResourcesLoadedListener>() {
            @Override
            public void notify(UserResourcesLoadedListener listener) {
                listener.onUserResourcesLoaded(GameRoom.this, user);
            }
        });
    }

    /**
     * Sends a message to the users of this room.
     *
     * @param data {@link Data} container to be sent.
     */
    public void sendMessage(Data data) {
        // The cast picks the Collection overload, since a bare null would match both the User and
        // the Collection overloads.
        sendMessage(data, (Collection<User>) null);
    }

    /**
     * Sends a message to a specific user in this room.
     *
     * @param data    {@link Data} container to be sent.
     * @param toUser {@link User} who will receive this message, or {@code null} to send it to the users of this room.
     */
    public void sendMessage(Data data, User toUser) {
        Collection<User> recipients;
        // A null toUser leaves recipients null, so the message goes without a recipient list
        // instead of to an empty one.
        if (toUser != null) {
            recipients = new ArrayList<>();
            recipients.add(toUser);
        } else {
            recipients = null;
        }
        sendMessage(data, recipients);
    }

    /**
     * Sends a message to specific users in this room.
     *
     * @param data  {@link Data} container to be sent.
     * @param recipients Collection including {@link User} instances who will receive this message. {@code null} sends
     *               it without a recipient list, to the users of this room.
     */
    public void sendMessage(Data data, Collection<User> recipients) {
        // Messages are sent only while PLAYING. In any other state, nothing is sent and no
        // exception is thrown; only a warning is logged. The state field is never null, so equals
        // is safe here.
        if (state.equals(State.PLAYING)) {
            ISFSObject msgObj = new SFSObject();

            msgObj.putInt("room", getId());
            msgObj.putSFSObject("msg", data.getSfsObject());
            // An empty collection still sends an empty "recs" array, which differs from leaving
            // the key out as null does.
            if (recipients != null) {
                msgObj.putIntArray("recs", toSFSUsersIds(recipients));
            }

            ExtensionRequest extensionRequest = new ExtensionRequest("game.room.msg", msgObj, null, false);
            smarty.getSmartFox().send(extensionRequest);
        } else {
            logger.warn("Failed to send message. Game isn't started.");
        }
    }

    void sendPong() {
        // Pongs are allowed while waiting for ready or playing. FINISHED only logs a warning.
        if (Objects.equal(state, State.WAITING_FOR_PLAYERS_READY) || Objects.equal(state, State.PLAYING)) {
            logger.debug("Send pong");
            SFSObject sfsObject = new SFSObject();
            ExtensionRequest extensionRequest = new ExtensionRequest("game.room.pong", sfsObject, null, false);
            smarty.getSmartFox().send(extensionRequest);
        } else {
            logger.warn("Can't send game pong in current state. state: {}", state);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    void onSmartFoxRoomVariablesUpdate(BaseEvent event) {
        List<String> varNames = (List<String>) event.getArguments().get("changedVars");

        // The starting player is refreshed before the state is, so state listeners notified below
        // already see the current starting player.
        if (varNames.indexOf(ROOM_VARIABLE_STARTING_PLAYER) != -1) {
            startingPlayerId = Utils.getRoomVariableInteger(getSfsRoom(), ROOM_VARIABLE_STARTING_PLAYER, null);
        }

        if (varNames.indexOf(ROOM_VARIABLE_STATE) != -1) {
            state = State.getSafelyFromId(Utils.getRoomVariableInteger(getSfsRoom(), ROOM_VARIABLE_STATE, null));
            notifyStateChange();
        }

        // The countdown tick fires after any state change notification from the same update.
        if (varNames.indexOf(ROOM_VARIABLE_READY_COUNTER) != -1) {
            notifyCountdownTick();
        }

        for (String varName : varNames) {
            // Only resource flags that still exist on the room trigger a notification. The suffix
            // after the prefix is parsed as the user id, e.g. "resLoaded_42" gives 42. A
            // non-numeric suffix makes Integer.valueOf throw NumberFormatException.
            if (varName.startsWith(ROOM_VARIABLE_RESOURCES_LOADED_PREFIX) && (getSfsRoom().getVariable(varName) != null)) {
                User user = getUserById(Integer.valueOf(varName.substring(ROOM_VARIABLE_RESOURCES_LOADED_PREFIX.length(), varName.length())));

                if (user != null) {
                    notifyUserResourcesLoaded(user);
                } else {
                    logger.error("Invalid userId. varName: {}", varName);
                }
            }
        }
    }

    @Override
    void onSmartFoxExtensionRequest(String cmd, ISFSObject params) {
        // Only "game.room.msg" is handled. A missing "msg" or "sender" param drops the message
        // with an error, and so does a sender id with no user in this room. Listeners then get
        // nothing.
        if (cmd.equals("game.room.msg")) {
            ISFSObject msgObj = params.getSFSObject("msg");
            Integer senderId = params.getInt("sender");

            Data message = null;
            if (msgObj != null) {
                message = new Data(msgObj);
            } else {
                // The guard avoids building the full params dump when error logging is off.
                if (logger.isErrorEnabled()) {
                    logger.error("Invalid message. Message param is missing. obj: {}", params.getDump(true));
                }
                return;
            }

            User sender = null;
            if (senderId != null) {
                sender = getUserById(senderId);
            } else {
                if (logger.isErrorEnabled()) {
                    logger.error("Invalid message. Sender param is missing. obj: {}", params.getDump(true));
                }
                return;
            }

            if (sender != null) {
                notifyMessage(message, sender);
            } else {
                logger.error("Unknown sender. id: {}", senderId);
            }
        } else {
            logger.error("Unknown command. cmd: {}, roomId: {}, roomName: {}", cmd, getSfsRoom().getId(), getSfsRoom().getName());
        }
    }

    /**
     * Checks whether {@code listener} was already added via {@link #addStateListener(StateListener)}.
     *
     * @param listener {@link StateListener} instance to be checked for.
     *
     * @return {@code true} if {@code listener} is registered, {@code false} otherwise.
     */
    public boolean containsStateListener(StateListener listener) {
        return stateListeners.containsListener(listener);
    }

    /**
     * Adds a listener for state changes.
     *
     * @param listener {@link StateListener} instance to be registered.
     */
    public void addStateListener(StateListener listener) {
        stateListeners.addListener(listener);
    }

    /**
     * Removes a listener for state changes.
     *
     * @param listener {@link StateListener} instance to be removed.
     */
    public void removeStateListener(StateListener listener) {
        stateListeners.removeListener(listener);
    }

    private void notifyStateChange() {
        logger.debug("Notify state change. gameRoomName: {}, state: {}", getName(), state.toString());

        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
            @Override
            public void notify(StateListener listener) {
                listener.onStateChange(GameRoom.this);
            }
        });
    }

    /**
     * Checks whether {@code listener} was already added via {@link #addMessageListener(MessageListener)}.
     *
     * @param listener {@link MessageListener} instance to be checked for.
     *
     * @return {@code true} if {@code listener} is registered, {@code false} otherwise.
     */
    public boolean containsMessageListener(MessageListener listener) {
        return messageListeners.containsListener(listener);
    }

    /**
     * Adds a listener for messages from users of this room.
     *
     * @param listener {@link MessageListener} instance to be registered.
     */
    public void addMessageListener(MessageListener listener) {
        messageListeners.addListener(listener);
    }

    /**
     * Removes a listener for messages from users of this room.
     *
     * @param listener {@link MessageListener} instance to be removed.
     */
    public void removeMessageListener(MessageListener listener) {
        messageListeners.removeListener(listener);
    }

    private void notifyMessage(final Data message, final User sender) {
        messageListeners.notifyListeners(new Listeners.Notifier<MessageListener>() {
            @Override
            public void notify(MessageListener listener) {
                listener.onMessage(GameRoom.this, message, sender);
            }
        });
    }

}
