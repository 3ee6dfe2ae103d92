/*
 * Tracks the buddy list of a SmartFox session through a four-state machine and mirrors the
 * client's buddies as Buddy wrappers. One IEventListener receives the SmartFox events. It turns
 * connection, login, logout, connection-lost, list-init and buddy-error events into machine
 * events, and it applies buddy add, remove, online, block and variable events straight to the
 * cached wrappers. The public add and remove calls also go through the machine, and only READY
 * answers them with a request. Entering READY fills mySelf and both buddy collections from the
 * client's list, and leaving READY clears them. State and buddy changes are passed on to the
 * registered listeners.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.Pair;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.buddylist.AddBuddyRequest;
import sfs2x.client.requests.buddylist.InitBuddyListRequest;
import sfs2x.client.requests.buddylist.RemoveBuddyRequest;

class BuddyManager {

    private static final Logger logger = LoggerFactory.getLogger(BuddyManager.class);

    /**
     * CONNECTION moves NOT_CONNECTED to NOT_AUTHENTICATED, and LOGIN moves that to INITIALIZING.
     * An inited list then leads to READY. LOGOUT drops INITIALIZING or READY back to
     * NOT_AUTHENTICATED, and CONNECTION_LOST drops any later state to NOT_CONNECTED.
     */
    public static enum State {
        NOT_CONNECTED,
        NOT_AUTHENTICATED,
        INITIALIZING,
        READY
    }

    /**
     * The first four come from session events. The two BUDDY_LIST types come from list init and
     * buddy errors. The last three come from the public calls and carry the buddy name as data.
     */
    public static enum EventType {
        CONNECTION,
        CONNECTION_LOST,
        LOGIN,
        LOGOUT,
        BUDDY_LIST_INIT,
        BUDDY_LIST_ERROR,
        ADD_BUDDY,
        ADD_BLOCKED_BUDDY,
        REMOVE_BUDDY
    }

    public static interface StateListener {
        public void onStateEnter(BuddyManager bm, State state);
        public void onStateExit(BuddyManager bm, State state);
    }

    public static interface BuddyListener {
        public void onBuddyAdd(BuddyManager bm, Buddy buddy);
        public void onBuddyRemove(BuddyManager bm, Buddy buddy);
    }

    private Smarty smarty;
    private StateMachine<State, EventType> stateMachine;
    /**
     * The local user's own entry, built with a null SmartFox buddy on entering READY and set back
     * to null when READY is left.
     */
    private Buddy mySelf;
    /**
     * buddies and buddiesByName hold the same wrappers in two forms. Every step that adds, removes
     * or clears in one does the same in the other.
     */
    private Collection<Buddy> buddies;
    private Map<String, Buddy> buddiesByName;
    private Listeners<StateListener> stateListeners;
    private Listeners<BuddyListener> buddyListeners;

    public BuddyManager(Smarty smarty) {
        this.smarty = smarty;

        buddies = new HashSet<>();
        buddiesByName = new HashMap<>();
        stateMachine = new StateMachine<>(this, createEventHandler());
        // The machine's enter and exit callbacks are forwarded to this manager's own
        // StateListeners.
        stateMachine.addStateListener(new StateMachine.StateListener<BuddyManager.State>() {
            @Override
            public void onStateEnter(StateMachine sm, BuddyManager.State state) {
                notifyStateEnter(state);
            }

            @Override
            public void onStateExit(StateMachine sm, final BuddyManager.State state) {
                notifyStateExit(state);
            }
        });
        // Both lists are created before init() starts the machine, because the forwarding above
        // writes to stateListeners.
        stateListeners = new Listeners<>(this);
        buddyListeners = new Listeners<>(this);

        init();
    }

    private void init() {
        // The SmartFox listener is registered before the machine starts, and both happen inside
        // the constructor, so events are received from creation on.
        smarty.getSmartFoxEventDispatcher().addListener(createSmartFoxEventListener());

        stateMachine.start(State.NOT_CONNECTED);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s smarty: %s, state: %s}", getClass().getSimpleName(), smarty, getState());
    }

    public void addBuddy(String buddyName) {
        stateMachine.handleEvent(Event.createEvent(EventType.ADD_BUDDY, this, buddyName));
    }

    public void addBlockedBuddy(String buddyName) {
        stateMachine.handleEvent(Event.createEvent(EventType.ADD_BLOCKED_BUDDY, this, buddyName));
    }

    public void removeBuddy(String buddyName) {
        stateMachine.handleEvent(Event.createEvent(EventType.REMOVE_BUDDY, this, buddyName));
    }

    public State getState() {
        return stateMachine.getState();
    }

    public Buddy getMySelf() {
        return mySelf;
    }

    public Buddy getBuddyById(int id) {
        // Negative ids return null without a scan. Otherwise the buddies are scanned one by one
        // and mySelf is checked last, so id -1 yields null even if some entry had that id.
        if (id > -1) {
            for (Buddy buddy: buddies) {
                if (buddy.getId() == id) {
                    return buddy;
                }
            }
            if ((mySelf != null)
                    && (mySelf.getId() == id))
            {
                return mySelf;
            }
        }
        return null;
    }

    public Buddy getBuddyByName(String name) {
        // The map is tried first and mySelf second, so a buddy sharing the local user's name wins.
        Buddy buddy = buddiesByName.get(name);
        if (buddy != null) {
            return buddy;
        }
        if ((mySelf != null)
                && (mySelf.getName().equals(name)))
        {
            return mySelf;
        }
        return null;
    }

    public Collection<Buddy> getMyBuddies() {
        // A read-only view backed by the live set, so it reflects later adds and removes and is
        // emptied when READY is left.
        return Collections.unmodifiableCollection(buddies);
    }

    public boolean containsStateListener(StateListener listener) {
        return stateListeners.containsListener(listener);
    }

    public void addStateListener(StateListener listener) {
        stateListeners.addListener(listener);
    }

    public void removeStateListener(StateListener listener) {
        stateListeners.removeListener(listener);
    }

    private void notifyStateEnter(final State state) {
        logger.debug("Notify state enter. state: {}, bm: {}", state, this);
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
            @Override
            public void notify(StateListener listener) {
                listener.onStateEnter(BuddyManager.this, state);
            }
        });
    }

    private void notifyStateExit(final State state) {
        logger.debug("Notify state exit. state: {}, bm: {}", state, this);
        stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
            @Override
            public void notify(StateListener listener) {
                listener.onStateExit(BuddyManager.this, state);
            }
        });
    }

    public void addBuddyListener(BuddyListener listener) {
        buddyListeners.addListener(listener);
    }

    public void removeBuddyListener(BuddyListener listener) {
        buddyListeners.removeListener(listener);
    }

    public boolean containsBuddyListener(BuddyListener listener) {
        return buddyListeners.containsListener(listener);
    }

    private void notifyBuddyAdd(final Buddy buddy) {
        logger.debug("Notify buddy add. buddy: {}", buddy);
        buddyListeners.notifyListeners(new Listeners.Notifier<BuddyListener>() {
            @Override
            public void notify(BuddyListener listener) {
                listener.onBuddyAdd(BuddyManager.this, buddy);
            }
        });
    }

    private void notifyBuddyRemove(final Buddy buddy) {
        logger.debug("Notify buddy remove. buddy: {}", buddy);
        buddyListeners.notifyListeners(new Listeners.Notifier<BuddyListener>() {
            @Override
            public void notify(BuddyListener listener) {
                listener.onBuddyRemove(BuddyManager.this, buddy);
            }
        });
    }

    private StateMachine.EventHandler<State, EventType> createEventHandler() {
        return new StateMachine.EventHandler<State, EventType>() {
            @Override
            public Command<State, EventType> processEvent(State state, Event<EventType> event) {
                // Each state answers enter and exit with a command and maps a few event types to a
                // switch. Any other event returns Command.unexpectedEvent, and any other state
                // returns Command.unexpectedState.
                switch (state) {
                    case NOT_CONNECTED:
                        if (event.isEnter()) {
                            return Command.noop();
                        }
                        else if (event.isExit()) {
                            return Command.noop();
                        }
                        else if (event.getType().equals(EventType.CONNECTION)) {
                            return Command.switchState(State.NOT_AUTHENTICATED, null);
                        }
                        return Command.unexpectedEvent(state, event);
                    case NOT_AUTHENTICATED:
                        if (event.isEnter()) {
                            return Command.noop();
                        }
                        else if (event.isExit()) {
                            return Command.noop();
                        }
                        else if (event.getType().equals(EventType.LOGIN)) {
                            return Command.switchState(State.INITIALIZING, null);
                        }
                        else if (event.getType().equals(EventType.CONNECTION_LOST)) {
                            return Command.switchState(State.NOT_CONNECTED, null);
                        }
                        return Command.unexpectedEvent(state, event);
                    case INITIALIZING:
                        if (event.isEnter()) {
                            // If the client already has its list inited, the machine goes straight
                            // to READY without a request. Otherwise it sends InitBuddyListRequest
                            // and waits for BUDDY_LIST_INIT or BUDDY_LIST_ERROR.
                            if (smarty.getSmartFox().getBuddyManager().isInited()) {
                                return Command.switchState(State.READY, null);
                            }
                            smarty.getSmartFox().send(new InitBuddyListRequest());
                            return Command.noop();
                        }
                        else if (event.isExit()) {
                            return Command.noop();
                        }
                        else if (event.getType().equals(EventType.BUDDY_LIST_INIT)) {
                            return Command.switchState(State.READY, null);
                        }
                        else if (event.getType().equals(EventType.BUDDY_LIST_ERROR)) {
                            // The data is the Pair built in onSmartFoxBuddyError. Each error
                            // resends the init request a second later, if the machine is still in
                            // INITIALIZING, so this repeats for as long as errors arrive.
                            Pair<Short, String> data = (Pair<Short, String>) event.getData();

                            Short errorCode = data.first;
                            String errorMessage = data.second;

                            logger.error("Buddy list init error. errorCode: {}, errorMessage: {}", errorCode, errorMessage);
                            smarty.getHandler().postEventDelayed(1, TimeUnit.SECONDS, new Runnable() {
                                @Override
                                public void run() {
                                    if (stateMachine.getState() == State.INITIALIZING) {
                                        smarty.getSmartFox().send(new InitBuddyListRequest());
                                    }
                                }
                            });
                            return Command.noop();
                        }
                        else if (event.getType().equals(EventType.LOGOUT)) {
                            return Command.switchState(State.NOT_AUTHENTICATED, null);
                        }
                        else if (event.getType().equals(EventType.CONNECTION_LOST)) {
                            return Command.switchState(State.NOT_CONNECTED, null);
                        }
                        return Command.unexpectedEvent(state, event);
                    case READY:
                        if (event.isEnter()) {
                            // Fresh wrappers are built for mySelf and for every buddy in the
                            // client's list, and each buddy is keyed by its SmartFox name.
                            mySelf = new Buddy(null, smarty);
                            for (sfs2x.client.entities.Buddy ebuddy: smarty.getSmartFox().getBuddyManager().getBuddyList()) {
                                Buddy buddy = new Buddy(ebuddy, smarty);
                                buddies.add(buddy);
                                buddiesByName.put(ebuddy.getName(), buddy);
                            }
                            logger.debug("Start. mySelf: {}, buddies: {}", mySelf, buddies);
                            return Command.noop();
                        }
                        else if (event.isExit()) {
                            // Leaving READY for any reason drops every wrapper and resets the
                            // client's inited flag. The next INITIALIZING entry then sends a new
                            // InitBuddyListRequest instead of skipping to READY.
                            logger.debug("Cleanup");
                            mySelf = null;
                            buddies.clear();
                            buddiesByName.clear();
                            smarty.getSmartFox().getBuddyManager().setInited(false);
                            return Command.noop();
                        }
                        else if (event.getType().equals(EventType.ADD_BUDDY)) {
                            // No local entry is made here. The wrapper is added in
                            // onSmartFoxBuddyAdd once the client reports buddyAdd.
                            String buddyName = (String) event.getData();

                            smarty.getSmartFox().send(new AddBuddyRequest(buddyName));
                            return Command.noop();
                        }
                        else if (event.getType().equals(EventType.ADD_BLOCKED_BUDDY)) {
                            String buddyName = (String) event.getData();

                            // Blocked buddies go through the custom request task rather than a
                            // SmartFox buddy request, and the PendingResult it returns is dropped.
                            addBlockedBuddyInternal(buddyName);
                            return Command.noop();
                        }
                        else if (event.getType().equals(EventType.REMOVE_BUDDY)) {
                            String buddyName = (String) event.getData();

                            // The cached wrapper stays until the client reports buddyRemove, which
                            // onSmartFoxBuddyRemove handles.
                            smarty.getSmartFox().send(new RemoveBuddyRequest(buddyName));
                            return Command.noop();
                        }
                        else if (event.getType().equals(EventType.LOGOUT)) {
                            return Command.switchState(State.NOT_AUTHENTICATED, null);
                        }
                        else if (event.getType().equals(EventType.CONNECTION_LOST)) {
                            return Command.switchState(State.NOT_CONNECTED, null);
                        }
                        return Command.unexpectedEvent(state, event);
                    default: return Command.unexpectedState(state);
                }
            }
        };
    }

    private IEventListener createSmartFoxEventListener() {
        return new IEventListener() {
            @Override
            public void dispatch(BaseEvent event) throws SFSException {
                // Types are matched as literal strings, and any type not listed is ignored.
                String type = event.getType();

                if (type.equals("connection")) {
                    onSmartFoxConnection(event);
                }
                else if (type.equals("login")) {
                    onSmartFoxLogin(event);
                }
                else if (type.equals("logout")) {
                    onSmartFoxLogout();
                }
                else if (type.equals("connectionLost")) {
                    onSmartFoxConnectionLost();
                }
                else if (type.equals("buddyListInit")) {
                    onSmartFoxBuddyListInit(event);
                }
                else if (type.equals("buddyAdd")) {
                    onSmartFoxBuddyAdd(event);
                }
                else if (type.equals("buddyRemove")) {
                    onSmartFoxBuddyRemove(event);
                }
                else if (type.equals("buddyOnlineStateChange")) {
                    onSmartFoxBuddyOnlineStateUpdate(event);
                }
                else if (type.equals("buddyBlock")) {
                    onSmartFoxBuddyBlock(event);
                }
                else if (type.equals("buddyVariablesUpdate")) {
                    onSmartFoxBuddyVariablesUpdate(event);
                }
                else if (type.equals("buddyError")) {
                    onSmartFoxBuddyError(event);
                }
            }
        };
    }

    private void onSmartFoxConnection(BaseEvent event) {
        // Only a successful connection is passed on, so a failed attempt leaves the machine where
        // it was.
        boolean success = (boolean) event.getArguments().get("success");

        if (success) {
            stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION, this, null));
        }
    }

    private void onSmartFoxLogin(BaseEvent event) {
        stateMachine.handleEvent(Event.createEvent(EventType.LOGIN, this, null));
    }

    private void onSmartFoxLogout() {
        stateMachine.handleEvent(Event.createEvent(EventType.LOGOUT, this, null));
    }

    private void onSmartFoxConnectionLost() {
        stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION_LOST, this, null));
    }

    private void onSmartFoxBuddyListInit(BaseEvent event) {
        stateMachine.handleEvent(Event.createEvent(EventType.BUDDY_LIST_INIT, this, null));
    }

    /**
     * Buddy add, remove, online, block and variable events skip the state machine and change the
     * caches in whatever state it is in.
     */
    private void onSmartFoxBuddyAdd(BaseEvent event) {
        sfs2x.client.entities.Buddy ebuddy = (sfs2x.client.entities.Buddy) event.getArguments().get("buddy");
        Buddy buddy = new Buddy(ebuddy, smarty);

        logger.debug("Buddy list add. buddy: {}", buddy);

        buddies.add(buddy);
        buddiesByName.put(ebuddy.getName(), buddy);

        notifyBuddyAdd(buddy);
    }

    private void onSmartFoxBuddyRemove(BaseEvent event) {
        sfs2x.client.entities.Buddy ebuddy = (sfs2x.client.entities.Buddy) event.getArguments().get("buddy");
        Buddy buddy = buddiesByName.get(ebuddy.getName());

        logger.debug("Buddy list remove. buddy: {}", buddy);

        // Listeners are told before the wrapper leaves the collections, so lookups by id or name
        // still find it during the callback. If the name was never cached, buddy is null and
        // listeners get null.
        notifyBuddyRemove(buddy);
        buddies.remove(buddy);
        buddiesByName.remove(ebuddy.getName());
    }

    private void onSmartFoxBuddyOnlineStateUpdate(BaseEvent event) {
        sfs2x.client.entities.Buddy ebuddyMe = (sfs2x.client.entities.Buddy) event.getArguments().get("buddy");
        boolean isItMe = (boolean) event.getArguments().get("isItMe");
        Buddy buddy;

        // isItMe selects mySelf, which is null outside READY. In that case the not-found error is
        // logged and nothing else happens.
        if (isItMe) {
            buddy = mySelf;
        } else {
            buddy = buddiesByName.get(ebuddyMe.getName());
        }

        if (buddy != null) {
            buddy.onSmartFoxBuddyOnlineStateChange();
        } else {
            logger.error("Buddy not found. buddyId: {}, buddyName: {}",
                    (ebuddyMe != null) ? ebuddyMe.getId() : null,
                    (ebuddyMe != null) ? ebuddyMe.getName() : null);
        }
    }

    private void onSmartFoxBuddyBlock(BaseEvent event) {
        sfs2x.client.entities.Buddy ebuddy = (sfs2x.client.entities.Buddy) event.getArguments().get("buddy");

        // Block events look only in buddiesByName, never at mySelf.
        Buddy buddy = buddiesByName.get(ebuddy.getName());

        if (buddy != null) {
            buddy.onSmartFoxBuddyBlock();
        } else {
            logger.error("Buddy not found. buddyId: {}, buddyName: {}",
                    (ebuddy != null) ? ebuddy.getId() : null,
                    (ebuddy != null) ? ebuddy.getName() : null);
        }
    }

    private void onSmartFoxBuddyVariablesUpdate(BaseEvent event) {
        sfs2x.client.entities.Buddy ebuddyMe = (sfs2x.client.entities.Buddy) event.getArguments().get("buddy");
        boolean isItMe = (boolean) event.getArguments().get("isItMe");
        // The list of changed variable names goes to the wrapper as received.
        List<String> changedVars = (List<String>) event.getArguments().get("changedVars");

        Buddy buddy;

        if (isItMe) {
            buddy = mySelf;
        } else {
            buddy = buddiesByName.get(ebuddyMe.getName());
        }

        if (buddy != null) {
            buddy.onSmartFoxBuddyVariablesUpdate(changedVars);
        } else {
            logger.error("Buddy not found. buddyId: {}, buddyName: {}",
                    (ebuddyMe != null) ? ebuddyMe.getId() : null,
                    (ebuddyMe != null) ? ebuddyMe.getName() : null);
        }
    }

    private void onSmartFoxBuddyError(BaseEvent event) {
        // Code and message travel as a Pair in the BUDDY_LIST_ERROR event. Outside INITIALIZING
        // that event falls through to Command.unexpectedEvent.
        Short errorCode = (Short) event.getArguments().get("errorCode");
        String errorMessage = (String) event.getArguments().get("errorMessage");
        stateMachine.handleEvent(Event.createEvent(EventType.BUDDY_LIST_ERROR, this, new Pair<Short, String>(errorCode, errorMessage)));
    }

    /**
     * Puts userName into an SFSObject and sends it as the "buddies.addBlockedBuddy" request
     * through a RequestTask run by the task manager. The converter ignores the reply and returns
     * null, so the PendingResult carries no value.
     */
    private PendingResult<Void> addBlockedBuddyInternal(String userName) {
        ISFSObject params = new SFSObject();
        params.putUtfString("userName", userName);
        Request request = new Request("buddies.addBlockedBuddy", params);
        RequestTask<Void> task = new RequestTask<>(request, smarty.getRequestSender(), new RequestTask.ResultConverter<Void>() {
            @Override
            public Void convert(ISFSObject result) {
                return null;
            }
        });
        return smarty.getTaskManager().runTask(task);
    }
}
