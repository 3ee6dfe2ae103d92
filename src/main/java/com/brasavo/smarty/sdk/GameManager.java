/*
 * Drives a player through connection, login, lobby, automatching and one game as a single state
 * machine fed by events. Calls such as createAndJoinLobby, joinLobby, startAutomatching and
 * cancel, and callbacks from Smarty, its RoomManager and the lobby and game rooms, are each turned
 * into an Event and passed to stateMachine. The one event handler decides, per state, what to do
 * and which state comes next. The handler owns the lobbyRoom and gameRoom fields and attaches or
 * detaches the room state listeners as rooms are taken and dropped. On every state entry, outside
 * listeners are told and the keep-alive vote is recounted, and that vote sets the pong Retryer's
 * enabled flag.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.Pair;
import com.brasavo.smarty.sdk.internal.utils.RandomString;
import com.brasavo.smarty.sdk.internal.utils.Retryer;
import com.brasavo.smarty.sdk.internal.utils.UnanimousVoting;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameManager {
    private static final Logger logger = LoggerFactory.getLogger(GameManager.class);
    /**
     * Length of the random password generated once per manager in the constructor. That password
     * is used when this manager creates its own lobby; joining another lobby uses the password
     * passed in instead.
     */
    private static final int LOBBY_ROOM_PASSWORD_LENGTH = 8;

    /**
     * Delay between pongs sent to the game room.
     */
    private static final int GAME_KEEP_ALIVE_DELAY_MS = 5 * 1000;
    /**
     * Random deviation added to the keep-alive delay.
     */
    private static final int GAME_KEEP_ALIVE_DELAY_DEVIATION_MS = 0;

    /**
     * Supplies the handler, the room manager, the own player and the connection and authentication
     * callbacks that this manager subscribes to.
     */
    private Smarty smarty;
    /**
     * Holds the current State. Every change goes through handleEvent and the handler built by
     * createEventHandler.
     */
    private StateMachine<State, EventType> stateMachine;
    /**
     * Set on entering LOBBY, where lobbyRoomStateListener is attached. Nulled when the lobby is
     * left or cancelled, or when READY, NOT_AUTHENTICATED or NOT_CONNECTED is entered.
     */
    private LobbyRoom lobbyRoom;
    /**
     * Set on ON_GAME_ROOM_JOIN in AUTOMATCHING and read by the keep-alive action. Nulled on a
     * leave or cancel, or on entering READY, NOT_AUTHENTICATED or NOT_CONNECTED.
     */
    private GameRoom gameRoom;
    private String lobbyRoomPassword;
    /**
     * Periodic pong sender. Its enabled flag is set only by keepAliveVoting's listener in this
     * class.
     */
    private Retryer keepAlive;
    /**
     * Decides whether keepAlive runs; it is recounted on every state entry.
     */
    private UnanimousVoting keepAliveVoting;
    /**
     * Listeners are kept in fields so the same instance passed to an add call can later be passed
     * to the matching remove call.
     */
    private ConnectionListener connectionListener;
    private AuthenticationListener authenticationListener;
    private RoomManager.RoomListener roomListener;
    private LobbyRoom.StateListener lobbyRoomStateListener;
    private GameRoom.StateListener gameRoomStateListener;
    /**
     * Outside observers, told about each state entry and exit through notifyStateEnter and
     * notifyStateExit.
     */
    private Listeners<StateListener> stateListeners;
    /**
     * Set by CANCEL in JOINING_LOBBY, because the join request is already sent at that point. When
     * ON_LOBBY_JOIN then arrives, a true flag makes the handler leave the lobby and return to
     * READY. Cleared on every exit from JOINING_LOBBY, so it never carries over to a later join.
     */
    private boolean cancel;


    /**
     * Where events come from: CONNECTION, CONNECTION_LOST, LOGIN and LOGOUT come from the Smarty
     * listeners. CREATE_AND_JOIN_LOBBY, JOIN_LOBBY, PLAY and CANCEL come from this class's
     * methods. The ON_ values the handler reacts to come from the room and room-state listeners.
     * Event data is cast back by the handler to the type it expects.
     */
    private enum EventType {
        CONNECTION,
        CONNECTION_LOST,
        LOGIN,
        LOGOUT,

        CREATE_AND_JOIN_LOBBY,
        JOIN_LOBBY,
        ON_LOBBY_CREATE,
        ON_LOBBY_JOIN,
        ON_LOBBY_LEAVE,
        ON_ROOM_CREATION_ERROR,
        ON_ROOM_JOIN_ERROR,
        ON_LOBBY_STATE_CHANGE,
        ON_GAME_ROOM_STATE_CHANGE,
        ON_GAME_ROOM_JOIN,
        ON_GAME_ROOM_LEAVE,

        CANCEL,
        PLAY,
    }

    /**
     * READY is the idle state after login. NOT_CONNECTED, NOT_AUTHENTICATED and READY all drop
     * both room references on entry. The remaining states follow one lobby and game round.
     */
    enum State {
        NOT_CONNECTED,
        NOT_AUTHENTICATED,
        READY,

        JOINING_LOBBY,
        LOBBY,
        AUTOMATCHING,
        WAITING_FOR_PLAYERS_READY,
        PLAYING,

        FINISHED,
    }


    /**
     * Lets code outside the machine follow transitions. It is notified from the machine listener
     * added in init.
     */
    interface StateListener {
        void onStateEnter(GameManager gameManager, State newState);

        void onStateExit(GameManager gameManager, State oldState);
    }

    /**
     * Builds every collaborator before init runs, because init registers the listeners created
     * here and starts the machine. The keep-alive action and its voter read gameRoom and getState
     * when they run, so they see current values rather than those at construction.
     */
    GameManager(Smarty smarty) {
        this.smarty = smarty;
        this.stateMachine = new StateMachine<>(this, createEventHandler());
        this.lobbyRoomPassword = new RandomString(LOBBY_ROOM_PASSWORD_LENGTH).nextString();
        // The Retryer gets a 5000 ms delay, zero deviation and the Smarty handler. Each run sends
        // one pong on the current game room and reports completion through handler.onFinish.
        this.keepAlive = new Retryer("GameKeepAlive", GAME_KEEP_ALIVE_DELAY_MS, GAME_KEEP_ALIVE_DELAY_DEVIATION_MS, smarty.getHandler(), new Retryer.Action() {
            @Override
            public void run(CompletionHandler handler) {
                // If a run happens while no game room is held, it fails at once. The message
                // carries the machine, the enabled flag and the vote result.
                if (gameRoom == null) {
                    throw new NullPointerException("GameRoom is null. stateMachine: " + stateMachine + " keepAlive: " + keepAlive.isEnabled() + " keepAliveVotingResult" + keepAliveVoting.getResult());
                }
                gameRoom.sendPong();
                handler.onFinish();
            }
        });
        this.keepAliveVoting = new UnanimousVoting();
        // The voter registered here says yes only in WAITING_FOR_PLAYERS_READY, PLAYING and
        // FINISHED, the states entered after a game room is stored.
        this.keepAliveVoting.addVoter(new UnanimousVoting.Voter() {
            @Override
            public boolean getVote() {
                State state = GameManager.this.getState();
                return state == State.WAITING_FOR_PLAYERS_READY || state == State.PLAYING || state == State.FINISHED;
            }
        });
        // The counted result becomes keepAlive's enabled flag, so pongs follow the vote rather
        // than being switched per state.
        this.keepAliveVoting.setListener(new UnanimousVoting.Listener() {
            @Override
            public void onVotingChanged(boolean voteCountingResult) {
                keepAlive.setEnabled(voteCountingResult);
            }
        });
        this.connectionListener = createConnectionListener();
        this.authenticationListener = createAuthenticationListener();
        this.roomListener = createRoomListener();
        this.lobbyRoomStateListener = createLobbyRoomStateListener();
        this.gameRoomStateListener = createGameRoomStateListener();

        this.stateListeners = new Listeners<>(this);
        init();
    }

    /**
     * Adds two machine listeners: the first forwards entries and exits to stateListeners, and the
     * second recounts the keep-alive vote on every entry. The Smarty and room manager listeners
     * are registered before the machine starts in NOT_CONNECTED.
     */
    private void init() {
        stateMachine.addStateListener(new StateMachine.StateListener<State>() {
            @Override
            public void onStateEnter(StateMachine stateMachine, State enteredState) {
                notifyStateEnter(enteredState);
            }

            @Override
            public void onStateExit(StateMachine stateMachine, State exitedState) {
                notifyStateExit(exitedState);
            }
        });
        stateMachine.addStateListener(new StateMachine.StateListener<State>() {
            @Override
            public void onStateEnter(StateMachine stateMachine, State enteredState) {
                keepAliveVoting.requestVoteCounting();
            }

            @Override
            public void onStateExit(StateMachine stateMachine, State exitedState) {
                //do nothing
            }
        });
        // From here on, connection, login and room callbacks reach the machine as events.
        smarty.addConnectionListener(connectionListener);
        smarty.addAuthenticationListener(authenticationListener);
        smarty.getRoomManager().addRoomListener(roomListener);
        stateMachine.start(State.NOT_CONNECTED);
    }

    @Override
    public String toString() {
        // Locale.US keeps the output independent of the default locale. The result looks like
        // {GameManager smarty: ..., state: READY}.
        return String.format(Locale.US, "{%s smarty: %s, state: %s}", getClass().getSimpleName(), getSmarty(), getState());
    }

    /**
     * Only READY acts on this event, creating a lobby named after the own player id; every other
     * state answers with unexpectedEvent.
     */
    void createAndJoinLobby(final GameSettings gameSettings) {
        stateMachine.handleEvent(Event.createEvent(EventType.CREATE_AND_JOIN_LOBBY, this, gameSettings));
    }

    /**
     * The id and password travel together as a Pair in the event data. Like createAndJoinLobby,
     * this only takes effect in READY.
     */
    void joinLobby(int lobbyId, String lobbyPassword) {
        stateMachine.handleEvent(Event.createEvent(EventType.JOIN_LOBBY, this, new Pair<>(lobbyId, lobbyPassword)));
    }

    /**
     * Sends PLAY, which the handler honours only in LOBBY and only for the lobby host.
     */
    void startAutomatching() {
        stateMachine.handleEvent(Event.createEvent(EventType.PLAY, this, null));
    }

    /**
     * CANCEL depends on the state. In JOINING_LOBBY it only sets the cancel flag, in LOBBY and
     * later states it leaves or restarts rooms, and in NOT_CONNECTED, NOT_AUTHENTICATED and READY
     * it is an unexpected event.
     */
    public void cancel() {
        stateMachine.handleEvent(Event.createEvent(EventType.CANCEL, this, null));
    }

    /**
     * Cancels repeatedly until the game manager is back in one of the
     * NOT_CONNECTED, NOT_AUTHENTICATED or READY states. In JOINING_LOBBY it cancels once and
     * returns: the manager reaches READY when the join answer arrives.
     */
    void reset() {
        // In every state after JOINING_LOBBY, the handler answers CANCEL with a switch toward
        // READY. For example, a host in AUTOMATCHING moves to LOBBY on the first pass and to READY
        // on the second, where the loop returns. JOINING_LOBBY returns at once, because its CANCEL
        // only sets the flag.
        while (true) {
            switch (smarty.getGameManager().getState()) {
                case NOT_CONNECTED:
                case NOT_AUTHENTICATED:
                case READY:
                    return;
                case JOINING_LOBBY:
                    smarty.getGameManager().cancel();
                    return;
                default:
                    smarty.getGameManager().cancel();
            }
        }
    }

    State getState() {
        return stateMachine.getState();
    }

    LobbyRoom getLobbyRoom() {
        return lobbyRoom;
    }

    String getLobbyRoomPassword() {
        return lobbyRoomPassword;
    }

    public GameRoom getGameRoom() {
        return gameRoom;
    }

    Smarty getSmarty() {
        return smarty;
    }

    boolean containsStateListener(StateListener stateListener) {
        return stateListeners.containsListener(stateListener);
    }

    void addStateListener(StateListener stateListener) {
        stateListeners.addListener(stateListener);
    }

    void removeStateListener(StateListener stateListener) {
        stateListeners.removeListener(stateListener);
    }

    UnanimousVoting getKeepAliveVoting() {
        return keepAliveVoting;
    }

    /**
     * Single decision function for the machine. Given the current state and an event, it returns a
     * Command: switchState to a target with optional data, noop, or unexpectedEvent. Enter and
     * exit events are answered before the event type is checked, so each state's setup and cleanup
     * sit next to its transitions.
     */
    private StateMachine.EventHandler<State, EventType> createEventHandler() {
        return new StateMachine.EventHandler<State, EventType>() {
            @Override
            public Command<State, EventType> processEvent(State state, Event<EventType> event) {
                // CONNECTION_LOST and LOGOUT are checked before the per-state switch, so they
                // apply in every state. The entry code of NOT_CONNECTED or NOT_AUTHENTICATED then
                // drops the room references.
                if (event.getType() == EventType.CONNECTION_LOST) {
                    return Command.switchState(State.NOT_CONNECTED, null);
                }
                if (event.getType() == EventType.LOGOUT) {
                    return Command.switchState(State.NOT_AUTHENTICATED, null);
                }
                switch (state) {
                    case NOT_CONNECTED:
                        if (event.isEnter()) {
                            //reset everything on connection lost
                            lobbyRoom = null;
                            gameRoom = null;
                            return Command.noop();
                        } else if (event.isExit()) {
                            return Command.noop();
                        }
                        // Only CONNECTION leaves NOT_CONNECTED; login or room events here are
                        // reported as unexpected.
                        if (event.getType() == EventType.CONNECTION) {
                            return Command.switchState(State.NOT_AUTHENTICATED, null);
                        }
                        return Command.unexpectedEvent(state, event);
                    case NOT_AUTHENTICATED:
                        if (event.isEnter()) {
                            //reset everything on logout
                            lobbyRoom = null;
                            gameRoom = null;
                            return Command.noop();
                        } else if (event.isExit()) {
                            return Command.noop();
                        }
                        if (event.getType() == EventType.LOGIN) {
                            return Command.switchState(State.READY, null);
                        }
                        return Command.unexpectedEvent(state, event);
                    case READY:
                        if (event.isEnter()) {
                            //reset everything
                            lobbyRoom = null;
                            gameRoom = null;
                            return Command.noop();
                        } else if (event.isExit()) {
                            return Command.noop();
                        }
                        if (event.getType() == EventType.CREATE_AND_JOIN_LOBBY) {
                            GameSettings gameSettings = (GameSettings) event.getData();
                            // The lobby name uses the own player id, so id 42 gives Lobby#42, and
                            // the password is this manager's generated one. The state moves to
                            // JOINING_LOBBY at once, and the answer comes later as ON_LOBBY_JOIN
                            // or an error event.
                            String lobbyRoomNamePostfix = String.valueOf(smarty.getMySelf().getId());
                            String lobbyRoomName = "Lobby#" + lobbyRoomNamePostfix;
                            smarty.getRoomManager().createAndJoinLobbyRoom(lobbyRoomName, lobbyRoomPassword, gameSettings);
                            return Command.switchState(State.JOINING_LOBBY, null);
                        }
                        if (event.getType() == EventType.JOIN_LOBBY) {
                            // The cast matches the Pair built in joinLobby. The local
                            // lobbyRoomPassword shadows the field, so the password sent is the one
                            // from the Pair, not the generated one.
                            Pair<Integer, String> pair = (Pair<Integer, String>) event.getData();
                            int lobbyRoomId = pair.first;
                            String lobbyRoomPassword = pair.second;
                            smarty.getRoomManager().joinLobbyRoom(lobbyRoomId, lobbyRoomPassword);
                            return Command.switchState(State.JOINING_LOBBY, null);
                        }
                        // After a cancel has switched to READY, the leave callback for the room it
                        // left may still come in. It is accepted here instead of being reported as
                        // unexpected.
                        if (event.getType() == EventType.ON_GAME_ROOM_LEAVE) {
                            return Command.noop();
                        }
                        if (event.getType() == EventType.ON_LOBBY_LEAVE) {
                            return Command.noop();
                        }
                        return Command.unexpectedEvent(state, event);
                    case JOINING_LOBBY:
                        if (event.isEnter()) {
                            return Command.noop();
                        } else if (event.isExit()) {
                            cancel = false;
                            return Command.noop();
                        }
                        // The joined lobby is passed as switch data so that LOBBY's entry code can
                        // store it. If a cancel came in meanwhile, the lobby is left at once
                        // instead.
                        if (event.getType() == EventType.ON_LOBBY_JOIN) {
                            LobbyRoom lobbyRoom = (LobbyRoom) event.getData();
                            if (!cancel) {
                                return Command.switchState(State.LOBBY, lobbyRoom);
                            } else {
                                smarty.getRoomManager().leaveRoom(lobbyRoom);
                                return Command.switchState(State.READY, null);
                            }
                        }
                        // Either failure ends the join attempt and returns to READY; the exit
                        // branch clears the cancel flag.
                        if (event.getType() == EventType.ON_ROOM_CREATION_ERROR) {
                            return Command.switchState(State.READY, null);
                        }
                        if (event.getType() == EventType.ON_ROOM_JOIN_ERROR) {
                            return Command.switchState(State.READY, null);
                        }
                        if (event.getType() == EventType.CANCEL) {
                            cancel = true;
                            return Command.noop();
                        }
                        return Command.unexpectedEvent(state, event);
                    case LOBBY:
                        if (event.isEnter()) {
                            // lobbyRoom is null when coming from JOINING_LOBBY, which passes the
                            // lobby as data. Returns from AUTOMATCHING or
                            // WAITING_FOR_PLAYERS_READY pass null and keep the held lobby, so the
                            // listener is not added a second time.
                            if (lobbyRoom == null) {
                                lobbyRoom = (LobbyRoom) event.getData();
                                lobbyRoom.addStateListener(lobbyRoomStateListener);
                            }
                            return Command.noop();
                        } else if (event.isExit()) {
                            return Command.noop();
                        }
                        if (event.getType() == EventType.PLAY) {
                            // Only the host drives the lobby into automatching. Guests follow when
                            // the lobby's own state changes to AUTOMATCHING, handled below.
                            if (lobbyRoom.iAmHost()) {
                                lobbyRoom.play();
                                return Command.switchState(State.AUTOMATCHING, null);
                            } else {
                                logger.error("Lobby guest can't start automatching.");
                                return Command.unexpectedEvent(state, event);
                            }
                        }
                        if (event.getType() == EventType.ON_LOBBY_STATE_CHANGE) {
                            // The data is the lobby's state at the time of the change. INVITING
                            // needs nothing here, and READY is logged but tolerated.
                            LobbyRoom.State lobbyRoomState = (LobbyRoom.State) event.getData();
                            switch (lobbyRoomState) {
                                case INVITING:
                                    return Command.noop();
                                case AUTOMATCHING:
                                    return Command.switchState(State.AUTOMATCHING, null);
                                case READY:
                                    logger.error("Unexpected lobby state change. state: {}, event: {}, lobbyRoomState: {}", state, event, lobbyRoomState);
                                    return Command.noop();
                                default:
                                    logger.error("Unexpected lobby room state. lobbyRoomState: {}", lobbyRoomState);
                                    return Command.unexpectedEvent(state, event);
                            }
                        }
                        // The lobby went away without this manager asking, so only the listener
                        // and reference are dropped; no leaveRoom call is made.
                        if (event.getType() == EventType.ON_LOBBY_LEAVE) {
                            lobbyRoom.removeStateListener(lobbyRoomStateListener);
                            lobbyRoom = null;
                            return Command.switchState(State.READY, null);
                        }
                        if (event.getType() == EventType.CANCEL) {
                            // The manager leaves the lobby itself, then drops the listener and
                            // reference before returning to READY.
                            smarty.getRoomManager().leaveRoom(lobbyRoom);
                            lobbyRoom.removeStateListener(lobbyRoomStateListener);
                            lobbyRoom = null;
                            return Command.switchState(State.READY, null);
                        }
                        return Command.unexpectedEvent(state, event);
                    case AUTOMATCHING:
                        if (event.isEnter() || event.isExit()) {
                            return Command.noop();
                        }
                        if (event.getType() == EventType.ON_GAME_ROOM_JOIN) {
                            // The game room is stored before the switch, so
                            // WAITING_FOR_PLAYERS_READY's entry code can attach its listener and
                            // send ready.
                            gameRoom = (GameRoom) event.getData();
                            return Command.switchState(State.WAITING_FOR_PLAYERS_READY, null);
                        }
                        if (event.getType() == EventType.ON_LOBBY_STATE_CHANGE) {
                            LobbyRoom.State lobbyRoomState = (LobbyRoom.State) event.getData();
                            // INVITING means the lobby left automatching, so this manager follows
                            // it back to LOBBY; AUTOMATCHING and READY need no change.
                            switch (lobbyRoomState) {
                                case INVITING:
                                    return Command.switchState(State.LOBBY, null);
                                case AUTOMATCHING:
                                    return Command.noop();
                                case READY:
                                    return Command.noop();
                                default:
                                    logger.error("Unexpected lobby room state. lobbyRoomState: {}", lobbyRoomState);
                                    return Command.unexpectedEvent(state, event);
                            }
                        }
                        if (event.getType() == EventType.CANCEL) {
                            // A host cancels automatching for the whole lobby and keeps it. A
                            // guest leaves the lobby and goes idle.
                            if (lobbyRoom.iAmHost()) {
                                lobbyRoom.cancel();
                                return Command.switchState(State.LOBBY, null);
                            } else {
                                lobbyRoom.removeStateListener(lobbyRoomStateListener);
                                smarty.getRoomManager().leaveRoom(lobbyRoom);
                                lobbyRoom = null;
                                return Command.switchState(State.READY, null);
                            }
                        }
                        return Command.unexpectedEvent(state, event);
                    case WAITING_FOR_PLAYERS_READY:
                        if (event.isEnter()) {
                            // Entry attaches the game room listener and tells the room this player
                            // is ready. The vote recounted on this entry is what enables pongs.
                            gameRoom.addStateListener(gameRoomStateListener);
                            gameRoom.sendReady();
                            return Command.noop();
                        } else if (event.isExit()) {
                            return Command.noop();
                        }
                        if (event.getType() == EventType.ON_GAME_ROOM_STATE_CHANGE) {
                            // PLAYING in the room moves the manager to PLAYING. FINISHED before
                            // play is logged and otherwise ignored.
                            GameRoom.State gameRoomState = (GameRoom.State) event.getData();
                            switch (gameRoomState) {
                                case WAITING_FOR_PLAYERS_READY:
                                    return Command.noop();
                                case PLAYING:
                                    return Command.switchState(State.PLAYING, null);
                                case FINISHED:
                                    logger.error("Unexpected game room state change. state: {}, event: {}, gameRoomState: {}", state, event, gameRoomState);
                                    return Command.noop();
                                default:
                                    logger.error("Unexpected game room state. gameRoomState: {}", gameRoomState);
                                    return Command.unexpectedEvent(state, event);
                            }
                        }
                        if (event.getType() == EventType.ON_LOBBY_STATE_CHANGE) {
                            // While the game room is forming, the lobby is expected to report only
                            // READY. A move back to INVITING or AUTOMATCHING here is treated as
                            // unexpected.
                            LobbyRoom.State lobbyRoomState = (LobbyRoom.State) event.getData();
                            switch (lobbyRoomState) {
                                case INVITING:
                                    return Command.unexpectedEvent(state, event);
                                case AUTOMATCHING:
                                    return Command.unexpectedEvent(state, event);
                                case READY:
                                    return Command.noop();
                                default:
                                    logger.error("Unexpected lobby room state. lobbyRoomState: {}", lobbyRoomState);
                                    return Command.unexpectedEvent(state, event);
                            }
                        }
                        if (event.getType() == EventType.ON_LOBBY_LEAVE) {
                            // The lobby is gone but the game room remains, so the manager keeps
                            // waiting. Later branches see a null lobbyRoom and skip lobby cleanup.
                            lobbyRoom.removeStateListener(lobbyRoomStateListener);
                            lobbyRoom = null;
                            return Command.noop();
                        }
                        if (event.getType() == EventType.ON_GAME_ROOM_LEAVE) {
                            // The game room closed before play started, so its listener is
                            // detached. Without a lobby the manager returns to READY. Otherwise it
                            // goes back to LOBBY, and a host first restarts the lobby unless it is
                            // already INVITING.
                            gameRoom.removeStateListener(gameRoomStateListener);
                            gameRoom = null;
                            if (lobbyRoom == null) {
                                return Command.switchState(State.READY, null);
                            }
                            if (lobbyRoom.iAmHost()) {
                                // For example, a host whose lobby is in AUTOMATCHING restarts it
                                // before going to LOBBY, while one whose lobby is already INVITING
                                // goes there directly.
                                if (!lobbyRoom.getState().equals(LobbyRoom.State.INVITING)) {
                                    lobbyRoom.restart();
                                    return Command.switchState(State.LOBBY, null);
                                }
                            }
                            return Command.switchState(State.LOBBY, null);
                        }
                        if (event.getType() == EventType.CANCEL) {
                            // A host restarts its lobby and keeps it. A guest, or a host whose
                            // lobby is already gone, leaves the game room and any lobby it holds.
                            if (lobbyRoom != null && lobbyRoom.iAmHost()) {
                                lobbyRoom.restart();
                                //cleaning gameroom
                                gameRoom.removeStateListener(gameRoomStateListener);
                                smarty.getRoomManager().leaveRoom(gameRoom);
                                gameRoom = null;
                                return Command.switchState(State.LOBBY, null);
                            } else {
                                //cleaning gameroom
                                gameRoom.removeStateListener(gameRoomStateListener);
                                smarty.getRoomManager().leaveRoom(gameRoom);
                                gameRoom = null;
                                //cleaning lobbyroom
                                if (lobbyRoom != null) {
                                    lobbyRoom.removeStateListener(lobbyRoomStateListener);
                                    smarty.getRoomManager().leaveRoom(lobbyRoom);
                                    lobbyRoom = null;
                                }
                                return Command.switchState(State.READY, null);
                            }
                        }
                        return Command.unexpectedEvent(state, event);
                    case PLAYING:
                        if (event.isEnter()) {
                            // Once play begins, a host leaves its lobby. A guest keeps its
                            // reference until the lobby leave arrives or the game is cancelled.
                            if (lobbyRoom != null && lobbyRoom.iAmHost()) { //cleaning lobby room
                                smarty.getRoomManager().leaveRoom(lobbyRoom);
                                lobbyRoom.removeStateListener(lobbyRoomStateListener);
                                lobbyRoom = null;
                            }
                            return Command.noop();
                        } else if (event.isExit()) {
                            return Command.noop();
                        }
                        if (event.getType() == EventType.ON_GAME_ROOM_STATE_CHANGE) {
                            GameRoom.State gameRoomState = (GameRoom.State) event.getData();
                            // Only FINISHED moves on; repeated WAITING_FOR_PLAYERS_READY or
                            // PLAYING reports are ignored.
                            switch (gameRoomState) {
                                case WAITING_FOR_PLAYERS_READY:
                                    return Command.noop();
                                case PLAYING:
                                    return Command.noop();
                                case FINISHED:
                                    return Command.switchState(State.FINISHED, null);
                                default:
                                    logger.error("Unexpected game room state. gameRoomState: {}", gameRoomState);
                                    return Command.unexpectedEvent(state, event);
                            }
                        }
                        // Cancelling a running game leaves the game room, and a guest's lobby that
                        // is still held.
                        if (event.getType() == EventType.CANCEL) {
                            gameRoom.removeStateListener(gameRoomStateListener);
                            smarty.getRoomManager().leaveRoom(gameRoom);
                            gameRoom = null;
                            if (lobbyRoom != null) {
                                lobbyRoom.removeStateListener(lobbyRoomStateListener);
                                smarty.getRoomManager().leaveRoom(lobbyRoom);
                                lobbyRoom = null;
                            }
                            return Command.switchState(State.READY, null);
                        }
                        if (event.getType() == EventType.ON_LOBBY_LEAVE) {
                            // Null-checked because a host already dropped its lobby on entering
                            // PLAYING, and that lobby's leave callback may still arrive here.
                            if (lobbyRoom != null) {
                                lobbyRoom.removeStateListener(lobbyRoomStateListener);
                                lobbyRoom = null;
                            }
                            return Command.noop();
                        }
                        return Command.unexpectedEvent(state, event);
                    case FINISHED:
                        if (event.isEnter() || event.isExit()) {
                            return Command.noop();
                        }
                        // The lobby is not touched here; READY's entry code clears lobbyRoom.
                        if (event.getType() == EventType.CANCEL) {
                            //cleaning gameroom
                            gameRoom.removeStateListener(gameRoomStateListener);
                            smarty.getRoomManager().leaveRoom(gameRoom);
                            gameRoom = null;
                            return Command.switchState(State.READY, null);
                        }
                        if (event.getType() == EventType.ON_GAME_ROOM_LEAVE) {
                            // The room closed without a leave request from here, so only the
                            // listener and reference are dropped before going idle.
                            gameRoom.removeStateListener(gameRoomStateListener);
                            gameRoom = null;
                            return Command.switchState(State.READY, null);
                        }
                        return Command.unexpectedEvent(state, event);
                    default:
                        // A state not covered by the cases above is reported through
                        // unexpectedState.
                        return Command.unexpectedState(state);
                }
            }
        };
    }

    /**
     * A failed connection attempt raises no event and leaves the state as it is.
     */
    private ConnectionListener createConnectionListener() {
        return new ConnectionListener() {
            @Override
            public void onConnection(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION, this, null));
            }

            @Override
            public void onConnectionLost(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION_LOST, this, null));
            }

            @Override
            public void onConnectionFailed(Smarty smarty) {
            }
        };
    }

    /**
     * A login error raises no event and leaves the state as it is.
     */
    private AuthenticationListener createAuthenticationListener() {
        return new AuthenticationListener() {
            @Override
            public void onLogin(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGIN, this, null));
            }

            @Override
            public void onLogout(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGOUT, this, null));
            }

            @Override
            public void onLoginError(Smarty smarty, Error error) {
            }
        };

    }

    /**
     * Maps room callbacks to events by room type; a room that is neither a LobbyRoom nor a
     * GameRoom raises nothing. Join errors are not split by room type and carry the Error as data.
     */
    private RoomManager.RoomListener createRoomListener() {
        return new RoomManager.RoomListener() {
            @Override
            public void onRoomJoin(RoomManager roomManager, Room room) {
                if (room instanceof LobbyRoom) {
                    stateMachine.handleEvent(Event.createEvent(EventType.ON_LOBBY_JOIN, this, room));
                } else if (room instanceof GameRoom) {
                    stateMachine.handleEvent(Event.createEvent(EventType.ON_GAME_ROOM_JOIN, this, room));
                }
            }

            @Override
            public void onRoomJoinError(RoomManager roomManager, Error error) {
                stateMachine.handleEvent(Event.createEvent(EventType.ON_ROOM_JOIN_ERROR, this, error));
            }

            @Override
            public void onRoomLeave(RoomManager roomManager, Room room) {
                if (room instanceof LobbyRoom) {
                    stateMachine.handleEvent(Event.createEvent(EventType.ON_LOBBY_LEAVE, this, room));
                } else if (room instanceof GameRoom) {
                    stateMachine.handleEvent(Event.createEvent(EventType.ON_GAME_ROOM_LEAVE, this, room));
                }
            }
        };
    }

    /**
     * Sends the lobby's state at callback time as event data, which the handler casts to
     * LobbyRoom.State.
     */
    private LobbyRoom.StateListener createLobbyRoomStateListener() {
        return new LobbyRoom.StateListener() {
            @Override
            public void onStateChange(LobbyRoom lobbyRoom) {
                stateMachine.handleEvent(Event.createEvent(EventType.ON_LOBBY_STATE_CHANGE, this, lobbyRoom.getState()));
            }
        };
    }

    /**
     * Sends the game room's state at callback time as event data, which the handler casts to
     * GameRoom.State.
     */
    private GameRoom.StateListener createGameRoomStateListener() {
        return new GameRoom.StateListener() {
            @Override
            public void onStateChange(GameRoom gameRoom) {
                stateMachine.handleEvent(Event.createEvent(EventType.ON_GAME_ROOM_STATE_CHANGE, this, gameRoom.getState()));
            }
        };
    }

    /**
     * Passes the entered state and this manager to each registered StateListener through
     * Listeners.notifyListeners.
     */
    private void notifyStateEnter(final State state) {
        logger.debug("Notify state enter. state: {}, gm: {}", state, GameManager.this);
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
            @Override
            public void notify(StateListener listener) {
                listener.onStateEnter(GameManager.this, state);
            }
        });
    }

    private void notifyStateExit(final State state) {
        logger.debug("Notify state exit. state: {}, gm: {}", state, GameManager.this);
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
            @Override
            public void notify(StateListener listener) {
                listener.onStateExit(GameManager.this, state);
            }
        });
    }
}
