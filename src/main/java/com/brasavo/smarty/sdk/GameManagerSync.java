/*
 * Wraps each GameManager operation in a static method that hands the call to Sync.runOnUIThread as
 * an anonymous Sync.Func, so the caller never touches the GameManager directly. Every method
 * follows the same three steps: build a Profiler labelled with the GameManager method name, run
 * the Func with RuntimeException.class and that profiler, then call profiler.log with the call's
 * arguments. Methods with a result return whatever runOnUIThread hands back, and void ones return
 * null from their Func. The only shared state is the logger, whose trace level decides whether
 * each Profiler is enabled.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.brasavo.smarty.sdk.internal.utils.UnanimousVoting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameManagerSync {

    /**
     * This logger is named after GameManager rather than this class, so these entries appear under
     * GameManager's category. Its trace level is read once per call and decides whether that
     * call's Profiler is active.
     */
    public static final Logger logger = LoggerFactory.getLogger(GameManager.class);

    public static void addStateListener(final GameManager gameManager, final GameManager.StateListener listener) {
        // The Profiler is created before runOnUIThread, passed into it and logged after it
        // returns, so one Profiler object is used across the whole wrapped call. Its label matches
        // the wrapped method, so log lines read as GameManager calls.
        final Profiler profiler = new Profiler("GameManager.addStateListener", logger.isTraceEnabled());
        // Sync.Func needs a return type, so calls with no result use Void and return null.
        // RuntimeException.class names the exception type the Func is declared to throw, so no
        // checked exception has to be caught here.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                gameManager.addStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        // This line is reached only if runOnUIThread returns normally. The listener fills the
        // single {} placeholder as arg0.
        profiler.log(logger, "arg0: {}", listener);
    }

    public static void cancel(final GameManager gameManager) {
        final Profiler profiler = new Profiler("GameManager.cancel", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                gameManager.cancel();
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    public static boolean containsStateListener(final GameManager gameManager, final GameManager.StateListener listener) {
        final Profiler profiler = new Profiler("GameManager.containsStateListener", logger.isTraceEnabled());
        // The Func produces a Boolean, which reaches the caller through runOnUIThread's return
        // value.
        Boolean ret = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return gameManager.containsStateListener(listener);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
        // The Boolean is unboxed to boolean here, so a null returned by runOnUIThread would throw
        // NullPointerException at this point.
        return ret;
    }

    public static void createAndJoinLobby(final GameManager gameManager, final GameSettings gameSettings) {
        final Profiler profiler = new Profiler("GameManager.createAndJoinLobby", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                gameManager.createAndJoinLobby(gameSettings);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", gameSettings);
    }

    /**
     * Even equals goes through runOnUIThread, so a comparison made this way costs the same as any
     * other wrapped call. The other object is logged as arg0.
     */
    public static boolean equals(final GameManager gameManager, final Object other) {
        final Profiler profiler = new Profiler("GameManager.equals", logger.isTraceEnabled());
        Boolean ret = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return gameManager.equals(other);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", other);
        return ret;
    }

    public static GameRoom getGameRoom(final GameManager gameManager) {
        final Profiler profiler = new Profiler("GameManager.getGameRoom", logger.isTraceEnabled());
        // Getters pass back the object reference that gameManager returns, with no check or
        // conversion here.
        GameRoom ret = Sync.runOnUIThread(new Sync.Func<GameRoom, RuntimeException>() {
            @Override
            public GameRoom apply() {
                return gameManager.getGameRoom();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

    public static UnanimousVoting getKeepAliveVoting(final GameManager gameManager) {
        final Profiler profiler = new Profiler("GameManager.getKeepAliveVoting", logger.isTraceEnabled());
        UnanimousVoting ret = Sync.runOnUIThread(new Sync.Func<UnanimousVoting, RuntimeException>() {
            @Override
            public UnanimousVoting apply() {
                return gameManager.getKeepAliveVoting();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

    public static LobbyRoom getLobbyRoom(final GameManager gameManager) {
        final Profiler profiler = new Profiler("GameManager.getLobbyRoom", logger.isTraceEnabled());
        LobbyRoom ret = Sync.runOnUIThread(new Sync.Func<LobbyRoom, RuntimeException>() {
            @Override
            public LobbyRoom apply() {
                return gameManager.getLobbyRoom();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

    public static String getLobbyRoomPassword(final GameManager gameManager) {
        final Profiler profiler = new Profiler("GameManager.getLobbyRoomPassword", logger.isTraceEnabled());
        String ret = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return gameManager.getLobbyRoomPassword();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

    public static Smarty getSmarty(final GameManager gameManager) {
        final Profiler profiler = new Profiler("GameManager.getSmarty", logger.isTraceEnabled());
        Smarty ret = Sync.runOnUIThread(new Sync.Func<Smarty, RuntimeException>() {
            @Override
            public Smarty apply() {
                return gameManager.getSmarty();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

    public static GameManager.State getState(final GameManager gameManager) {
        final Profiler profiler = new Profiler("GameManager.getState", logger.isTraceEnabled());
        GameManager.State ret = Sync.runOnUIThread(new Sync.Func<GameManager.State, RuntimeException>() {
            @Override
            public GameManager.State apply() {
                return gameManager.getState();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

    public static int hashCode(final GameManager gameManager) {
        final Profiler profiler = new Profiler("GameManager.hashCode", logger.isTraceEnabled());
        // The Integer from runOnUIThread is unboxed to int on return, the same way as the Boolean
        // results above.
        Integer ret = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return gameManager.hashCode();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }

    public static void joinLobby(final GameManager gameManager, final int lobbyId, final String lobbyPassword) {
        final Profiler profiler = new Profiler("GameManager.joinLobby", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                gameManager.joinLobby(lobbyId, lobbyPassword);
                return null;
            }
        }, RuntimeException.class, profiler);
        // The lobby id and the password are logged as arg0 and arg1, in the same order as
        // joinLobby's parameters.
        profiler.log(logger, "arg0: {}, arg1: {}", lobbyId, lobbyPassword);
    }

    public static void notify(final GameManager gameManager) {
        final Profiler profiler = new Profiler("GameManager.notify", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Object.notify requires the caller to hold the object's monitor, so the
                // synchronized block on gameManager is needed; without it the call throws
                // IllegalMonitorStateException. A thread woken here can run only after this block
                // releases the monitor.
                synchronized (gameManager) { gameManager.notify(); }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    public static void notifyAll(final GameManager gameManager) {
        final Profiler profiler = new Profiler("GameManager.notifyAll", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Like notify above, this holds gameManager's monitor for the call, but it wakes
                // every thread waiting on that monitor rather than just one.
                synchronized (gameManager) { gameManager.notifyAll(); }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    public static void removeStateListener(final GameManager gameManager, final GameManager.StateListener listener) {
        final Profiler profiler = new Profiler("GameManager.removeStateListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                gameManager.removeStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    public static void reset(final GameManager gameManager) {
        final Profiler profiler = new Profiler("GameManager.reset", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                gameManager.reset();
                return null;
            }
        }, RuntimeException.class, profiler);
        // When the wrapped method takes no arguments, as here, profiler.log gets only the logger.
        profiler.log(logger);
    }

    public static void startAutomatching(final GameManager gameManager) {
        final Profiler profiler = new Profiler("GameManager.startAutomatching", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                gameManager.startAutomatching();
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    public static String toString(final GameManager gameManager) {
        final Profiler profiler = new Profiler("GameManager.toString", logger.isTraceEnabled());
        String ret = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                // toString is routed like every other member, so the GameManager's text form is
                // also obtained only inside runOnUIThread.
                return gameManager.toString();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return ret;
    }
}
