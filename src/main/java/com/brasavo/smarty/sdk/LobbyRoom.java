/*
 * Runs a SmartFox lobby room as a three-state machine whose state follows the room's shared
 * "state" variable, which holds the ordinal of a State constant. createRoomSettings builds the
 * settings for a new lobby with that variable at INVITING, plus private lobby, owner and
 * close-when-owner-leaves flags. The player's own actions go through the event handler, which
 * sends a SetRoomVariablesRequest with the new ordinal and switches the local state at once,
 * without waiting for the server. Updates to room variables from the server reread the variable
 * and switch to whatever it holds. Each state entry the machine reports is passed on to the
 * registered StateListener objects.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.brasavo.smarty.sdk.internal.utils.Listeners;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.requests.RoomSettings;
import sfs2x.client.requests.SetRoomVariablesRequest;

/**
 * Room used as a lobby for a game.
 * <p/>
 * The lobby room is modelled with a state machine interface.
 * State machine is started in the state stored in the room's "state" variable. The player can send the
 * {@link #play} event that will switch the state from {@link State#INVITING} to {@link State#AUTOMATCHING}.
 * The {@link #cancel} event switches the state back to {@link State#INVITING}, and the {@link #restart}
 * event switches from {@link State#READY} to {@link State#INVITING}. Changes of the room's "state"
 * variable switch the state machine to the state stored in the variable.
 */
class LobbyRoom extends Room {
    private static final Logger logger = LoggerFactory.getLogger(LobbyRoom.class);

    static final String GROUP_LOBBIES = "lobbies";
    static final String ROOM_VARIABLE_STATE = "state";
    static final String ROOM_VARIABLE_LOBBY = "lobby";
    static final String ROOM_VARIABLE_OWNER = "owner";

    /**
     * Only "state" is left public; the lobby, owner and close-when-owner-leaves variables are
     * marked private. The room holds at most the game's number of players and is placed in the
     * "lobbies" group.
     */
    static RoomSettings createRoomSettings(String roomName, String password, GameSettings gameSettings, int ownerId) {
        RoomSettings config = new RoomSettings(roomName);
        config.setPassword(password);
        config.setMaxUsers(gameSettings.getNumOfPlayers());
        config.setGroupId(GROUP_LOBBIES);

        List<RoomVariable> variables = new ArrayList<RoomVariable>();
        // The state is stored as an ordinal, so INVITING is 0, AUTOMATCHING 1 and READY 2;
        // reordering the State constants changes what stored values mean.
        variables.add(new SFSRoomVariable(ROOM_VARIABLE_STATE, State.INVITING.ordinal()));

        SFSRoomVariable lobby = new SFSRoomVariable(ROOM_VARIABLE_LOBBY, true);
        lobby.setPrivate(true);
        variables.add(lobby);

        SFSRoomVariable owner = new SFSRoomVariable(ROOM_VARIABLE_OWNER, ownerId);
        owner.setPrivate(true);
        variables.add(owner);

        SFSRoomVariable closeWhenOwnerLeave = new SFSRoomVariable(ROOM_VARIABLE_CLOSE_WHEN_OWNER_LEAVE, true);
        closeWhenOwnerLeave.setPrivate(true);
        variables.add(closeWhenOwnerLeave);

        config.setVariables(variables);
        return config;
    }


    /**
     * List of available room states. The flow is:
     * {@link State#INVITING} -> {@link State#AUTOMATCHING} -> {@link State#READY}
     * or from the {@link State#AUTOMATCHING} state to the {@link State#INVITING} state,
     * if it was canceled in the process.
     */
    public enum State {
        INVITING,
        AUTOMATCHING,
        READY
    }


    /**
     * PLAY, CANCEL and RESTART come from the local player and carry no data; ROOM_VARIABLE_UPDATE
     * carries the server's list of changed variable names.
     */
    private static enum EventType {
        PLAY,
        CANCEL,
        RESTART,
        ROOM_VARIABLE_UPDATE
    }

    public interface StateListener {
        void onStateChange(LobbyRoom room);
    }

    private StateMachine<State, EventType> stateMachine;
    private Listeners<StateListener> stateListeners;

    LobbyRoom(Smarty smarty, sfs2x.client.entities.Room sfsRoom) {
        super(smarty, sfsRoom);
        stateMachine = new StateMachine<State, EventType>(this, createEventHandler());
        stateMachine.addStateListener(new StateMachine.StateListener<State>() {
            @Override
            public void onStateEnter(StateMachine stateMachine, State state) {
                notifyStateChange(state);
            }

            @Override
            public void onStateExit(StateMachine stateMachine, State state) {
            }
        });
        // Created before start is called, because entering the initial state can notify listeners
        // through notifyStateChange, which reads this field.
        stateListeners = new Listeners<StateListener>(this);

        // The room's state variable must hold 0, 1 or 2 to index State.values(); a value of 1, for
        // example, starts the machine in AUTOMATCHING.
        stateMachine.start(State.values()[sfsRoom.getVariable(ROOM_VARIABLE_STATE).getIntValue()]);
    }

    /**
     * PLAY is acted on only in INVITING. In AUTOMATCHING it is logged as unexpected and ignored,
     * and in READY it becomes Command.unexpectedEvent.
     */
    void play() {
        stateMachine.handleEvent(Event.createEvent(EventType.PLAY, this, null));
    }

    void cancel() {
        stateMachine.handleEvent(Event.createEvent(EventType.CANCEL, this, null));
    }

    void restart() {
        stateMachine.handleEvent(Event.createEvent(EventType.RESTART, this, null));
    }

    /**
     * @return current state of the lobby.
     */
    public State getState() {
        return stateMachine.getState();
    }

    /**
     * @return true if the user is the host of the lobby.
     */
    public boolean iAmHost() {
        // Host means the private owner variable set by createRoomSettings equals this client's own
        // user id.
        return getOwnerId() == smarty.getMySelf().getId();
    }

    private int getOwnerId() {
        return getSfsRoom().getVariable(LobbyRoom.ROOM_VARIABLE_OWNER).getIntValue();
    }

    public boolean containsStateListener(StateListener stateListener) {
        return stateListeners.containsListener(stateListener);
    }

    public void addStateListener(StateListener stateListener) {
        stateListeners.addListener(stateListener);
    }

    public void removeStateListener(StateListener stateListener) {
        stateListeners.removeListener(stateListener);
    }

    @Override
    void onSmartFoxRoomVariablesUpdate(BaseEvent sfsEvent) {
        // "changedVars" holds the names of the changed variables, so the handler can check whether
        // "state" is among them.
        List<?> changedVariables = (List<?>) sfsEvent.getArguments().get("changedVars");
        stateMachine.handleEvent(Event.createEvent(EventType.ROOM_VARIABLE_UPDATE, LobbyRoom.this, changedVariables));
    }


    private void notifyStateChange(final State newState) {
        logger.debug("Notify state change. lobbyRoomName: {}, state: {}", getName(), newState);

        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
            @Override
            public void notify(StateListener listener) {
                listener.onStateChange(LobbyRoom.this);
            }
        });
    }

    /**
     * Each case treats enter and exit events as no-ops and accepts one player event that sends the
     * new state to the server and switches locally. ROOM_VARIABLE_UPDATE switches only when
     * "state" changed: ["owner"] gives a no-op, while ["state"] with the variable at 2 switches to
     * READY. Other events are logged and ignored in INVITING and AUTOMATCHING, but returned as
     * Command.unexpectedEvent in READY.
     */
    private StateMachine.EventHandler<State, EventType> createEventHandler() {
        return new StateMachine.EventHandler<State, EventType>() {
            @Override
            public Command<State, EventType> processEvent(State currentState, Event<EventType> event) {
                Command<State, EventType> command;
                switch (currentState) {
                    case INVITING:
                        if (event.isEnter() || event.isExit()) {
                            command = Command.noop();
                        } else if (event.getType() == EventType.PLAY) {
                            // The request is sent before the local switch is returned, so the room
                            // variable and the local state move together.
                            sendSetState(State.AUTOMATCHING);
                            command = Command.switchState(State.AUTOMATCHING, null);
                        } else if (event.getType() == EventType.ROOM_VARIABLE_UPDATE) {
                            List<?> changedVariables = (List<?>) event.getData();
                            // indexOf with a String works because the event data is a list of
                            // variable names.
                            int idx = changedVariables.indexOf(ROOM_VARIABLE_STATE);
                            if (idx != -1) {
                                // The new state is read from the room's current variable value,
                                // not from the event, so it matches what the server stored.
                                State newState = State.values()[getSfsRoom().getVariable(ROOM_VARIABLE_STATE).getIntValue()];
                                command = Command.switchState(newState, null);
                            } else {
                                // other variable changed
                                command = Command.noop();
                            }
                        } else {
                            logger.error("Unexpected event. state: {}, event: {}", currentState, event);
                            command = Command.noop();
                        }
                        break;

                    case AUTOMATCHING:
                        if (event.isEnter() || event.isExit()) {
                            command = Command.noop();
                        } else if (event.getType() == EventType.CANCEL) {
                            // CANCEL returns an automatching lobby to INVITING for every client,
                            // through the shared variable.
                            sendSetState(State.INVITING);
                            command = Command.switchState(State.INVITING, null);
                        } else if (event.getType() == EventType.ROOM_VARIABLE_UPDATE) {
                            List<?> changedVariables = (List<?>) event.getData();
                            int idx = changedVariables.indexOf(ROOM_VARIABLE_STATE);
                            if (idx != -1) {
                                State newState = State.values()[getSfsRoom().getVariable(ROOM_VARIABLE_STATE).getIntValue()];
                                command = Command.switchState(newState, null);
                            } else {
                                // other variable changed
                                command = Command.noop();
                            }
                        } else {
                            logger.error("Unexpected event. state: {}, event: {}", currentState, event);
                            command = Command.noop();
                        }
                        break;

                    case READY:
                        if (event.isEnter() || event.isExit()) {
                            command = Command.noop();
                        } else if (event.getType() == EventType.RESTART) {
                            // RESTART is the only way this client moves a READY lobby back to
                            // INVITING.
                            sendSetState(State.INVITING);
                            command = Command.switchState(State.INVITING, null);
                        } else if (event.getType() == EventType.ROOM_VARIABLE_UPDATE) {
                            List<?> changedVariables = (List<?>) event.getData();
                            int idx = changedVariables.indexOf(ROOM_VARIABLE_STATE);
                            if (idx != -1) {
                                State newState = State.values()[getSfsRoom().getVariable(ROOM_VARIABLE_STATE).getIntValue()];
                                command = Command.switchState(newState, null);
                            } else {
                                // other variable changed
                                command = Command.noop();
                            }
                        } else {
                            command = Command.unexpectedEvent(currentState, event);
                        }
                        break;

                    default:
                        // Reached only by a State constant that has no case above.
                        command = Command.unexpectedState(currentState);
                        break;
                }
                return command;
            }
        };
    }

    private void sendSetState(State newState) {
        // Only the state variable is sent; AUTOMATCHING, for example, is sent as the integer 1.
        RoomVariable roomVariable = new SFSRoomVariable(ROOM_VARIABLE_STATE, newState.ordinal());
        smarty.getSmartFox().send(new SetRoomVariablesRequest(Collections.singletonList(roomVariable), getSfsRoom()));
    }

}
