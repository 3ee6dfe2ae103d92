/*
 * Wraps a SmartFox client into one connection to a Smarty server and manages when it reconnects,
 * logs in and sends keep-alive messages. The constructor builds the SmartFox client and routes the
 * listed SmartFox events through one dispatcher driven by the given EventLoop handler. It creates
 * the feature managers, each given this instance, and then sets up three Retryer jobs for
 * reconnect, login and keep-alive. Each job is switched on or off by a UnanimousVoting whose
 * voters read live connection or login state. The private event handlers update mySelf, ask each
 * voting to recount and notify the registered connection, authentication and admin-message
 * listeners.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.tasks.TaskManager;
import com.brasavo.smarty.sdk.internal.utils.DataStore;
import com.brasavo.smarty.sdk.internal.utils.EventLoop;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.Retryer;
import com.brasavo.smarty.sdk.internal.utils.UnanimousVoting;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;

/**
 * Class, representing a connection instance to the Smarty server.
 * <p>
 * This is an entry point of every Smarty enabled application.
 * </p>
 * <p>&nbsp;</p>
 * <p>
 * It provides a set of methods to handle following types of tasks:
 * </p>
 * <ul>
 *     <li>
 *         <p>Connecting to and disconnecting from the server.</p>
 *     </li>
 *     <li>
 *         <p>Authenticating the user(registering the user if needed).</p>
 *     </li>
 *     <li>
 *         <p>Retrieving an instance to a user manager for searching for other users.</p>
 *     </li>
 *     <li>
 *         <p>Retrieving an instance to a room manager for listing joined rooms and creating new ones.</p>
 *     </li>
 *     <li>
 *         <p>Registering different types of callbacks for tracking various state changes.</p>
 *         <p>The callbacks are registered on the {@link #addConnectionListener(ConnectionListener)} and {@link #addAuthenticationListener(AuthenticationListener)} methods.</p>
 *     </li>
 * </ul>
 */
public class Smarty {

    /**
     * Passed to the autoreconnect Retryer as its base delay (10000 ms) and deviation (2500 ms);
     * the autologin pair below is passed to its own Retryer in the same way.
     */
    private static final int AUTORECONNECT_DELAY_MS = 10000;
    private static final int AUTORECONNECT_DELAY_DEVIATION_MS = 2500;
    private static final int AUTOLOGIN_DELAY_MS = 10000;
    private static final int AUTOLOGIN_DELAY_DEVIATION_MS = 2500;
    /**
     * 5 * 60 * 1000 = 300000 ms, so a pong is scheduled every five minutes, and a deviation of 0
     * gives no spread around it.
     */
    private static final int KEEP_ALIVE_DELAY_MS = 5 * 60 * 1000;
    private static final int KEEP_ALIVE_DELAY_DEVIATION_MS = 0;

    static final int PROTOCOL_VERSION = 3;

    // For the events dispatcher
    private static final String[] SMART_FOX_EVENT_DISPATCHER_EVENTS = new String[]{
            "connection",
            "connectionLost",
            "login",
            "loginError",
            "logout",
            "adminMessage",
            "roomCreationError",
            "roomJoin",
            "roomJoinError",
            "roomVariablesUpdate",
            "userEnterRoom",
            "userExitRoom",
            "extensionResponse",
            "buddyListInit",
            "buddyAdd",
            "buddyRemove",
            "buddyOnlineStateChange",
            "buddyBlock",
            "buddyVariablesUpdate",
            "buddyError",
            "invitation",
            "invitationReply"
    };

    /**
     * The logger level also sets whether the SmartFox client is built in debug mode.
     */
    private static final Logger logger = LoggerFactory.getLogger(Smarty.class);

    /**
     * The single SmartFox client behind this connection; every voter and the public connection
     * queries read its live state.
     */
    private SmartFox smartFox;
    /**
     * Receives every SmartFox event in SMART_FOX_EVENT_DISPATCHER_EVENTS and forwards it to its
     * own listeners, including the one from createSmartFoxListener.
     */
    private SmartFoxSyncedEventDispatcher smartFoxEventDispatcher;
    private EventLoop.Handler handler;
    private String zoneName;
    private int gameProtocolVersion;

    private Listeners<ConnectionListener> connectionListeners;
    private Listeners<AuthenticationListener> authenticationListeners;
    private Listeners<AdminMessageListener> adminMessageListeners;

    /**
     * Set only in onLogin and cleared on connection loss or logout; isAuthenticated and the
     * keep-alive voter both depend on it.
     */
    private User mySelf;
    /**
     * Holds the last login error; onLoginError sets it and nothing in this class clears it.
     */
    private Error authenticationError;

    private ErrorHandler errorHandler;
    private TaskManager taskManager;
    private RequestSender requestSender;
    private Retryer autoreconnect;
    private UnanimousVoting autoreconnectVoting;
    /**
     * The user-controlled vote, set through setAutoreconnectEnabled; it starts as false.
     */
    private UnanimousVoting.ImpatientVoter autoreconnectUserVoter;
    private Retryer autologin;
    private UnanimousVoting autologinVoting;
    private UnanimousVoting.ImpatientVoter autologinUserVoter;
    private Retryer keepAlive;
    private UnanimousVoting keepAliveVoting;

    private ConnectionManager connectionManager;
    private UserAccountManager userAccountManager;
    private UserManager userManager;
    private RoomManager roomManager;
    private GameManager gameManager;
    private LeaderboardManager leaderboardManager;
    private MatchHistoryManager matchHistoryManager;
    private StatisticsManager statisticsManager;
    private BuddyManager buddyManager;
    private InvitationManager invitationManager;
    private KeepBuddyOnline keepBuddyOnline;

    /**
     * The handler must be set before the dispatcher is created, because the dispatcher is built
     * from this.handler. The three setup calls come last so the Retryer actions can use
     * connectionManager and userAccountManager.
     */
    Smarty(String serverAddress, int serverPort, String zoneName, int gameProtocolVersion, final UserAccountType userAccountType, EventLoop.Handler handler, DataStore dataStore) {
        this.zoneName = zoneName;
        this.gameProtocolVersion = gameProtocolVersion;
        this.handler = handler;

        logger.info("Smarty API version: {}", getVersion());
        logger.info("Server address: {}, port: {}, zoneName: {}, gameProtocolVersion: {}", serverAddress, serverPort, zoneName, gameProtocolVersion);

        // The SmartFox client's debug flag follows this logger's debug level.
        boolean isDebug = logger.isDebugEnabled();
        smartFox = new SmartFox(isDebug);
        logger.debug("SmartFox API version: {}", smartFox.getVersion());
        // Turns off SmartFox's BlueBox HTTP-tunnelling fallback, so only the direct socket
        // connection is used.
        smartFox.setUseBlueBox(false);
        smartFoxEventDispatcher = new SmartFoxSyncedEventDispatcher(this.handler);
        // Every event name gets the same dispatcher instance. createSmartFoxListener handles six
        // of these names, and the others are left to any other listeners on the dispatcher.
        for (String event : SMART_FOX_EVENT_DISPATCHER_EVENTS)
            smartFox.addEventListener(event, smartFoxEventDispatcher);

        // Each listener set is given this instance as its owner.
        this.connectionListeners = new Listeners<>(this);
        this.authenticationListeners = new Listeners<>(this);
        this.adminMessageListeners = new Listeners<>(this);

        this.errorHandler = new ErrorHandler();
        this.taskManager = new TaskManager();
        this.requestSender = new RequestSender(this);
        this.connectionManager = new ConnectionManager(this);
        this.userAccountManager = new UserAccountManager(this, dataStore);
        this.userManager = new UserManager(this);
        this.roomManager = new RoomManager(this);
        this.gameManager = new GameManager(this);
        this.leaderboardManager = new LeaderboardManager(this);
        this.matchHistoryManager = new MatchHistoryManager(this);
        this.statisticsManager = new StatisticsManager(this);
        this.buddyManager = new BuddyManager(this);
        this.invitationManager = new InvitationManager(this);
        this.keepBuddyOnline = new KeepBuddyOnline(this);

        // Smarty's own reaction to connection, login and admin events is added to the dispatcher
        // after all managers have been built.
        smartFoxEventDispatcher.addListener(createSmartFoxListener());

        setupAutoreconnect(serverAddress, serverPort);
        setupAutologin(userAccountType);
        setupKeepAlive();
    }

    @Override
    public String toString() {
        // Gives one of three forms: authenticated with the user shown, connected but not
        // authenticated, or not connected.
        if (isConnected()) {
            if (isAuthenticated()) {
                return String.format(Locale.US, "{%s myself: %s}", getClass().getSimpleName(), getMySelf());
            } else {
                return String.format(Locale.US, "{%s not_authenticated}", getClass().getSimpleName());
            }
        } else {
            return String.format(Locale.US, "{%s not_connected}", getClass().getSimpleName());
        }
    }

    /**
     * The server address and port are captured here once, so every reconnect attempt goes to the
     * endpoint given to the constructor.
     */
    private void setupAutoreconnect(final String serverAddress, final int serverPort) {
        autoreconnect = new Retryer("Autoreconnect", AUTORECONNECT_DELAY_MS, AUTORECONNECT_DELAY_DEVIATION_MS, handler, new Retryer.Action() {
            @Override
            public void run(final Retryer.Action.CompletionHandler completionHandler) {
                // Each attempt is one connect call. Success and failure both call onFinish, so the
                // Retryer is told the attempt has ended either way; the outcome itself reaches
                // listeners through the connection events.
                connectionManager.connect(serverAddress, serverPort, new ConnectRequest.OnConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        completionHandler.onFinish();
                    }

                    @Override
                    public void onConnectFailed(Error error) {
                        completionHandler.onFinish();
                    }
                });
            }
        });

        autoreconnectVoting = new UnanimousVoting();

        // The user voter starts at false, so autoreconnect stays off until
        // setAutoreconnectEnabled(true) changes this vote.
        autoreconnectUserVoter = autoreconnectVoting.new ImpatientVoter(false);
        autoreconnectVoting.addVoter(autoreconnectUserVoter);

        // Reads smartFox.isConnected() each time votes are counted, so the result goes stale until
        // the event handlers below request a recount.
        UnanimousVoting.Voter notConnectedVoter = new UnanimousVoting.Voter() {
            @Override
            public boolean getVote() {
                return !smartFox.isConnected();
            }
        };
        autoreconnectVoting.addVoter(notConnectedVoter);

        // Whatever status the voting reports goes straight to the Retryer, so these voters are the
        // only things that turn the autoreconnect job on or off.
        autoreconnectVoting.setListener(new UnanimousVoting.Listener() {
            @Override
            public void onVotingChanged(boolean votingStatus) {
                autoreconnect.setEnabled(votingStatus);
            }
        });
    }

    private void setupAutologin(final UserAccountType userAccountType) {
        autologin = new Retryer("Autologin", AUTOLOGIN_DELAY_MS, AUTOLOGIN_DELAY_DEVIATION_MS, handler, new Retryer.Action() {
            @Override
            public void run(final Retryer.Action.CompletionHandler completionHandler) {
                // Registers the account first if needed, then logs in to the zone given to the
                // constructor. As with reconnect, the attempt counts as finished on both success
                // and failure.
                userAccountManager.registerIfNeededAndLogin(zoneName, userAccountType, new LoginRequest.OnLoginListener() {
                    @Override
                    public void onLoginSuccess(String name) {
                        completionHandler.onFinish();
                    }

                    @Override
                    public void onLoginFailed(Error error) {
                        completionHandler.onFinish();
                    }
                });
            }
        });

        autologinVoting = new UnanimousVoting();

        // Starts at false, like the autoreconnect user voter; setAutologinEnabled changes it.
        autologinUserVoter = autologinVoting.new ImpatientVoter(false);
        autologinVoting.addVoter(autologinUserVoter);

        UnanimousVoting.Voter connectedVoter = new UnanimousVoting.Voter() {
            @Override
            public boolean getVote() {
                return smartFox.isConnected();
            }
        };
        autologinVoting.addVoter(connectedVoter);

        // Checks the SmartFox client's own user, not this class's mySelf field, so it reflects
        // SmartFox's login state.
        UnanimousVoting.Voter notAutheticatedVoter = new UnanimousVoting.Voter() {
            @Override
            public boolean getVote() {
                return smartFox.getMySelf() == null;
            }
        };
        autologinVoting.addVoter(notAutheticatedVoter);

        autologinVoting.setListener(new UnanimousVoting.Listener() {
            @Override
            public void onVotingChanged(boolean votingStatus) {
                autologin.setEnabled(votingStatus);
            }
        });
    }

    private void setupKeepAlive() {
        // A fixed-interval job that sends a "pong" extension request with an empty SFSObject. It
        // calls onFinish right after sending, without waiting for any reply.
        keepAlive = new Retryer("KeepAlive", KEEP_ALIVE_DELAY_MS, KEEP_ALIVE_DELAY_DEVIATION_MS, handler, new Retryer.Action() {
            @Override
            public void run(Retryer.Action.CompletionHandler completionHandler) {
                logger.debug("Send pong");
                ExtensionRequest request = new ExtensionRequest("pong", new SFSObject());
                smartFox.send(request);
                completionHandler.onFinish();
            }
        });

        keepAliveVoting = new UnanimousVoting();

        // The only keep-alive voter, so keep-alive follows isAuthenticated(), which depends on
        // mySelf and not on SmartFox's user.
        UnanimousVoting.Voter authenticatedVoter = new UnanimousVoting.Voter() {
            @Override
            public boolean getVote() {
                return isAuthenticated();
            }
        };
        keepAliveVoting.addVoter(authenticatedVoter);

        keepAliveVoting.setListener(new UnanimousVoting.Listener() {
            @Override
            public void onVotingChanged(boolean votingStatus) {
                keepAlive.setEnabled(votingStatus);
            }
        });
    }

    // Public API

    public int getGameProtocolVersion() {
        return gameProtocolVersion;
    }

    /**
     * Method to determine the current connection status.
     *
     * @return Returns true if there is an active connection to the Smarty server.
     */
    public boolean isConnected() {
        // Asks the SmartFox client directly, so the answer is live and does not wait for the
        // connection events handled below.
        return smartFox.isConnected();
    }

    /**
     * Method to indicate if the user is logged on the Smarty server.
     * Usually you should use a callback rather than this method to determine if the user is logged.
     *
     * @return Returns true if the myself field has an instance of a local user.
     * @see #getMySelf()
     */
    public boolean isAuthenticated() {
        // Tests the mySelf field, which is set only when the login event has been handled here. It
        // can therefore differ briefly from SmartFox's own login state.
        return mySelf != null;
    }

    Error getAuthenticationError() {
        return authenticationError;
    }

    boolean isOnline() {
        // The state is checked first, so the buddy manager's own user is read only when the state
        // equals READY.
        return getBuddyManager().getState().equals(BuddyManager.State.READY) && getBuddyManager().getMySelf().isOnline();
    }

    void disconnect() {
        logger.debug("Disconnect. smarty: {}", this);
        // A normal disconnect through SmartFox. Unlike killConnection, it does not use SmartFox's
        // method for dropping the connection abruptly.
        smartFox.disconnect();
    }

    void killConnection() {
        logger.debug("Kill connection. smarty: {}", this);
        smartFox.killConnection();
    }

    /**
     * Getter method to retrieve the represented user.
     * This field is {@code null} until the user has logged in.
     *
     * @return the authenticated user
     */
    public User getMySelf() {
        return mySelf;
    }

    /**
     * Retrieves the instance to the error handler registered on this Smarty instance.
     *
     * @return The error handler.
     */
    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /**
     * @return an instance to the user manager.
     */
    UserManager getUserManager() {
        return userManager;
    }

    /**
     * @return an instance to the room manager.
     */
    RoomManager getRoomManager() {
        return roomManager;
    }

    /**
     * @return an instance to the game manager.
     */
    public GameManager getGameManager() {
        return gameManager;
    }

    /**
     * @return an instance to the leaderboard manager.
     */
    public LeaderboardManager getLeaderboardManager() {
        return leaderboardManager;
    }

    /**
     * @return an instance to the match history manager.
     */
    public MatchHistoryManager getMatchHistoryManager() {
        return matchHistoryManager;
    }

    /**
     * @return an instance to the user statistics manager.
     */
    public StatisticsManager getStatisticsManager() {
        return statisticsManager;
    }

    /**
     * @return an instance to the buddy manager.
     */
    BuddyManager getBuddyManager() {
        return buddyManager;
    }

    /**
     * @return an instance to the invitation manager.
     */
    InvitationManager getInvitationManager() {
        return invitationManager;
    }

    // Listeners

    public void addConnectionListener(ConnectionListener listener) {
        // Connection listeners receive onConnection, onConnectionFailed and onConnectionLost, each
        // with this instance.
        connectionListeners.addListener(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.removeListener(listener);
    }

    public boolean containsConnectionListener(ConnectionListener listener) {
        return connectionListeners.containsListener(listener);
    }

    private void notifyConnection() {
        connectionListeners.notifyListeners(new Listeners.Notifier<ConnectionListener>() {
            @Override
            public void notify(ConnectionListener listener) {
                listener.onConnection(Smarty.this);
            }
        });
    }

    private void notifyConnectionFailed() {
        connectionListeners.notifyListeners(new Listeners.Notifier<ConnectionListener>() {
            @Override
            public void notify(ConnectionListener listener) {
                listener.onConnectionFailed(Smarty.this);
            }
        });
    }

    private void notifyConnectionLost() {
        // Uses the reverse-order notify here, while notifyConnection uses the plain one. Listeners
        // are also told before mySelf is cleared, so they can still read the user.
        connectionListeners.notifyListenersInReverse(new Listeners.Notifier<ConnectionListener>() {
            @Override
            public void notify(ConnectionListener listener) {
                listener.onConnectionLost(Smarty.this);
            }
        });
    }

    private void notifyLogin() {
        authenticationListeners.notifyListeners(new Listeners.Notifier<AuthenticationListener>() {
            @Override
            public void notify(AuthenticationListener listener) {
                listener.onLogin(Smarty.this);
            }
        });
    }

    private void notifyLoginError(final Error error) {
        authenticationListeners.notifyListeners(new Listeners.Notifier<AuthenticationListener>() {
            @Override
            public void notify(AuthenticationListener listener) {
                listener.onLoginError(Smarty.this, error);
            }
        });
    }

    private void notifyLogout() {
        // Reverse-order notification, like connection loss, and run while mySelf still holds the
        // logged-out user.
        authenticationListeners.notifyListenersInReverse(new Listeners.Notifier<AuthenticationListener>() {
            @Override
            public void notify(AuthenticationListener listener) {
                listener.onLogout(Smarty.this);
            }
        });
    }

    public void addAuthenticationListener(AuthenticationListener listener) {
        authenticationListeners.addListener(listener);
    }

    public void removeAuthenticationListener(AuthenticationListener listener) {
        authenticationListeners.removeListener(listener);
    }

    public boolean containsAuthenticationListener(AuthenticationListener listener) {
        return authenticationListeners.containsListener(listener);
    }

    private void notifyAdminMessage(final String message) {
        adminMessageListeners.notifyListeners(new Listeners.Notifier<AdminMessageListener>() {
            @Override
            public void notify(AdminMessageListener listener) {
                listener.onAdminMessage(Smarty.this, message);
            }
        });
    }

    void addAdminMessageListener(AdminMessageListener listener) {
        adminMessageListeners.addListener(listener);
    }

    void removeAdminMessageListener(AdminMessageListener listener) {
        adminMessageListeners.removeListener(listener);
    }

    boolean containsAdminMessageListener(AdminMessageListener listener) {
        return adminMessageListeners.containsListener(listener);
    }

    // Internal Smarty

    SmartFox getSmartFox() {
        return smartFox;
    }

    SmartFoxSyncedEventDispatcher getSmartFoxEventDispatcher() {
        return smartFoxEventDispatcher;
    }

    EventLoop.Handler getHandler() {
        return handler;
    }

    String getZoneName() {
        return zoneName;
    }

    boolean isAutoreconnectEnabled() {
        // Reports the Retryer's actual state, which comes from the voting result and not just the
        // user vote. After setAutoreconnectEnabled(true) this still returns false while connected.
        return autoreconnect.isEnabled();
    }

    void setAutoreconnectEnabled(boolean enabled) {
        // Changes only the user's vote; the Retryer is enabled only once the voting reports that
        // status.
        autoreconnectUserVoter.setVote(enabled);
    }

    UnanimousVoting getAutoreconnectVoting() {
        return autoreconnectVoting;
    }

    boolean isAutologinEnabled() {
        return autologin.isEnabled();
    }

    void setAutologinEnabled(boolean enabled) {
        // Same as setAutoreconnectEnabled: only the user vote changes, and connection or login
        // state can still keep autologin off.
        autologinUserVoter.setVote(enabled);
    }

    UnanimousVoting getAutologinVoting() {
        return autologinVoting;
    }

    boolean isKeepAliveEnabled() {
        return keepAlive.isEnabled();
    }

    UnanimousVoting getKeepAliveVoting() {
        return keepAliveVoting;
    }

    UserAccountManager getUserAccountManager() {
        return userAccountManager;
    }

    TaskManager getTaskManager() {
        return taskManager;
    }

    RequestSender getRequestSender() {
        return requestSender;
    }

    // Operations handled directly by the Smarty class

    private IEventListener createSmartFoxListener() {
        return new IEventListener() {
            @Override
            public void dispatch(BaseEvent event) throws SFSException {
                // Dispatches on the event type string. Only six names are handled, and any other
                // type from the shared dispatcher is ignored here.
                String eventName = event.getType();
                if (eventName.equals("connection")) {
                    onConnection(event);
                } else if (eventName.equals("connectionLost")) {
                    onConnectionLost(event);
                } else if (eventName.equals("login")) {
                    onLogin(event);
                } else if (eventName.equals("loginError")) {
                    onLoginError(event);
                } else if (eventName.equals("logout")) {
                    onLogout(event);
                } else if (eventName.equals("adminMessage")) {
                    onAdminMessage(event);
                }
            }
        };
    }

    private void onConnection(BaseEvent event) {
        // The "success" argument is read as a Boolean and may be null; in that case votes are
        // still recounted, but no listener is notified.
        Boolean success = (Boolean) event.getArguments().get("success");
        logger.trace("On connect. success: {}, smarty: {}", success, this);
        // All three votings are recounted, because their voters read SmartFox state that has just
        // changed.
        autoreconnectVoting.requestVoteCounting();
        autologinVoting.requestVoteCounting();
        keepAliveVoting.requestVoteCounting();

        if (success != null) {
            // Unboxes the Boolean, which is safe only because null was ruled out just above.
            if (success == true) {
                notifyConnection();
            } else {
                notifyConnectionFailed();
            }
        }
    }

    private void onConnectionLost(BaseEvent event) {
        logger.trace("On connection lost. smarty: {}, reason: {}", this, event.getArguments().get("reason"));
        // Listeners are told first, while mySelf is still set; mySelf is then cleared before the
        // recount so the keep-alive voter sees isAuthenticated() as false. On the recount the
        // not-connected voter then favours reconnecting.
        notifyConnectionLost();
        mySelf = null;
        autoreconnectVoting.requestVoteCounting();
        autologinVoting.requestVoteCounting();
        keepAliveVoting.requestVoteCounting();
    }

    private void onLogin(BaseEvent event) {
        logger.trace("On login. smarty: {}", this);
        // Builds mySelf from SmartFox's user plus the "profile" array taken from the login
        // response data.
        ISFSObject data = (ISFSObject) event.getArguments().get("data");
        ISFSArray profile = data.getSFSArray("profile");
        mySelf = new User(this, smartFox.getMySelf(), profile);
        // mySelf is set before recounting, so keep-alive can switch on and autologin sees
        // SmartFox's user as present. Listeners are notified last, once that state is in place.
        autoreconnectVoting.requestVoteCounting();
        autologinVoting.requestVoteCounting();
        keepAliveVoting.requestVoteCounting();
        notifyLogin();
    }

    private void onLoginError(BaseEvent baseEvent) {
        // The error code arrives as a Short and is passed to Error.createAuthenticationError. No
        // vote is recounted here, because neither mySelf nor the connection changes.
        Short errorCode = (Short) baseEvent.getArguments().get("errorCode");
        String errorMessage = (String) baseEvent.getArguments().get("errorMessage");
        logger.trace("On login error. errorCode: {}, errorMessage: {}, smarty: {}", errorCode, errorMessage, this);
        authenticationError = Error.createAuthenticationError(errorCode);
        notifyLoginError(authenticationError);
    }

    private void onLogout(BaseEvent event) {
        logger.trace("On logout. smarty: {}", this);
        // Same order as connection loss: notify, clear mySelf, then recount. Autologin can turn on
        // again while still connected, because the not-authenticated voter reads SmartFox's user.
        notifyLogout();
        mySelf = null;
        autoreconnectVoting.requestVoteCounting();
        autologinVoting.requestVoteCounting();
        keepAliveVoting.requestVoteCounting();
    }

    private void onAdminMessage(BaseEvent event) {
        // The message is logged at info level and then passed unchanged to every admin-message
        // listener.
        String message = (String) event.getArguments().get("message");
        logger.info("Admin message: {}, smarty: {}", message, this);
        notifyAdminMessage(message);
    }

    public static String getVersion() {
        // The same value is logged as the API version when an instance is constructed.
        return Version.NAME;
    }
}
