/*
 * Static facade that runs every SmartyUnityProvider operation through Sync.runOnUIThread and
 * returns its result to the caller. Each method follows the same order. It creates a Profiler
 * named after the SmartyUnityProvider method, with the logger's trace level as its flag. It then
 * hands runOnUIThread a Func, RuntimeException.class and that profiler. Last, it calls
 * profiler.log, so logging always happens after the call has returned. Apart from initialize and
 * getInstance, each method takes the target SmartyUnityProvider as its first parameter instead of
 * being an instance method.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartyUnityProviderSync {
    /**
     * Created for SmartyUnityProvider.class, so these wrappers log under that class's name, not
     * this one's. The trace-enabled check is read once for each call, when the Profiler is built.
     */
    public static final Logger logger = LoggerFactory.getLogger(SmartyUnityProvider.class);

    // #initialize
    public static void initialize(final String host, final int port, final String apiKey, final int apiProtocolVersion, final String notificationIconName) {
        final Profiler profiler = new Profiler("SmartyUnityProvider.initialize", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // The Func has no result to return, so it returns null as its Void value. The
                // static initialize still decides whether this call creates the instance or only
                // logs an error.
                SmartyUnityProvider.initialize(host, port, apiKey, apiProtocolVersion, notificationIconName);
                return null;
            }
        }, RuntimeException.class, profiler);
        // This logs after the call returns. arg0 to arg4 are host, port, apiKey,
        // apiProtocolVersion and notificationIconName, in that order.
        profiler.log(logger, "arg0: {}, arg1: {}, arg2: {}, arg3: {}, arg4: {}", host, port, apiKey, apiProtocolVersion, notificationIconName);
    }

    // #getInstance
    public static SmartyUnityProvider getInstance() {
        // SmartyUnityProvider.getInstance throws a RuntimeException before initialize has run.
        // That falls under the exception type passed to runOnUIThread.
        final Profiler profiler = new Profiler("SmartyUnityProvider.getInstance", logger.isTraceEnabled());
        SmartyUnityProvider smartyUnityProvider = Sync.runOnUIThread(new Sync.Func<SmartyUnityProvider, RuntimeException>() {
            @Override
            public SmartyUnityProvider apply() {
                // Reads the static instance inside the Func, so the read happens where
                // runOnUIThread runs it.
                return SmartyUnityProvider.getInstance();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return smartyUnityProvider;
    }

    // #getSmarty
    public static Smarty getSmarty(final SmartyUnityProvider smartyUnityProvider) {
        final Profiler profiler = new Profiler("SmartyUnityProvider.getSmarty", logger.isTraceEnabled());
        Smarty smarty = Sync.runOnUIThread(new Sync.Func<Smarty, RuntimeException>() {
            @Override
            public Smarty apply() {
                // The caller's provider is captured as a final local, so the anonymous Func can
                // reach it.
                return smartyUnityProvider.getSmarty();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return smarty;
    }

    // #containsGameCreateListener
    public static boolean containsGameCreateListener(final SmartyUnityProvider smartyUnityProvider, final GameCreateListener listener) {
        final Profiler profiler = new Profiler("SmartyUnityProvider.containsGameCreateListener", logger.isTraceEnabled());
        // runOnUIThread yields a Boolean, and assigning it to a primitive boolean unboxes it.
        boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return smartyUnityProvider.containsGameCreateListener(listener);
            }
        }, RuntimeException.class, profiler);
        // Only the listener is logged. The provider argument is never logged by any method here.
        profiler.log(logger, "arg0: {}", listener);
        return result;
    }

    // #addGameCreateListener
    public static void addGameCreateListener(final SmartyUnityProvider smartyUnityProvider, final GameCreateListener listener) {
        final Profiler profiler = new Profiler("SmartyUnityProvider.addGameCreateListener", logger.isTraceEnabled());
        // Registration goes through the provider, which wraps the listener before handing it to
        // SmartyProvider.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                smartyUnityProvider.addGameCreateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    // #removeGameCreateListener
    public static void removeGameCreateListener(final SmartyUnityProvider smartyUnityProvider, final GameCreateListener listener) {
        final Profiler profiler = new Profiler("SmartyUnityProvider.removeGameCreateListener", logger.isTraceEnabled());
        // Removal succeeds only if the wrapper made here equals the one stored by an earlier add
        // call.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                smartyUnityProvider.removeGameCreateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    // #containsGameJoinListener
    public static boolean containsGameJoinListener(final SmartyUnityProvider smartyUnityProvider, final GameJoinListener listener) {
        final Profiler profiler = new Profiler("SmartyUnityProvider.containsGameJoinListener", logger.isTraceEnabled());
        // The same unboxing applies as in containsGameCreateListener.
        boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return smartyUnityProvider.containsGameJoinListener(listener);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
        return result;
    }

    // #addGameJoinListener
    public static void addGameJoinListener(final SmartyUnityProvider smartyUnityProvider, final GameJoinListener listener) {
        final Profiler profiler = new Profiler("SmartyUnityProvider.addGameJoinListener", logger.isTraceEnabled());
        // Mirrors addGameCreateListener for join listeners.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                smartyUnityProvider.addGameJoinListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    // #removeGameJoinListener
    public static void removeGameJoinListener(final SmartyUnityProvider smartyUnityProvider, final GameJoinListener listener) {
        final Profiler profiler = new Profiler("SmartyUnityProvider.removeGameJoinListener", logger.isTraceEnabled());
        // Mirrors removeGameCreateListener for join listeners.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                smartyUnityProvider.removeGameJoinListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }


    // #showUserProfile
    public static void showUserProfile(final SmartyUnityProvider smartyUnityProvider) {
        final Profiler profiler = new Profiler("SmartyUnityProvider.showUserProfile", logger.isTraceEnabled());
        // The provider starts the screen from the activity that Unity reports when apply runs.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                smartyUnityProvider.showUserProfile();
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    // #showMatchMakingCreateAndJoinLobby
    public static void showMatchMakingCreateAndJoinLobby(final SmartyUnityProvider smartyUnityProvider, final GameSettings gameSettings, final List<Integer> inviteesIds) {
        // Unlike the listener methods, the show methods call profiler.log with no arguments, so
        // game settings, invitee ids, lobby passwords and leaderboard ids are not logged.
        final Profiler profiler = new Profiler("SmartyUnityProvider.showMatchMakingCreateAndJoinLobby", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                smartyUnityProvider.showMatchMakingCreateAndJoinLobby(gameSettings, inviteesIds);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    // #showMatchMakingJoinLobby
    public static void showMatchMakingJoinLobby(final SmartyUnityProvider smartyUnityProvider, final int lobbyRoomId, final String lobbyRoomPassword) {
        final Profiler profiler = new Profiler("SmartyUnityProvider.showMatchMakingJoinLobby", logger.isTraceEnabled());
        // The lobby id and password are captured as finals and used unchanged inside apply.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                smartyUnityProvider.showMatchMakingJoinLobby(lobbyRoomId, lobbyRoomPassword);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    // #showLeaderboard
    public static void showLeaderboard(final SmartyUnityProvider smartyUnityProvider, final String leaderboardIdentifier) {
        final Profiler profiler = new Profiler("SmartyUnityProvider.showLeaderboard", logger.isTraceEnabled());
        // The leaderboard identifier is passed through as given.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                smartyUnityProvider.showLeaderboard(leaderboardIdentifier);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    // #showMatchHistory
    public static void showMatchHistory(final SmartyUnityProvider smartyUnityProvider) {
        final Profiler profiler = new Profiler("SmartyUnityProvider.showMatchHistory", logger.isTraceEnabled());
        // This takes no arguments beyond the provider, like showUserProfile and showPlayers.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                smartyUnityProvider.showMatchHistory();
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    // #showPlayers
    public static void showPlayers(final SmartyUnityProvider smartyUnityProvider) {
        final Profiler profiler = new Profiler("SmartyUnityProvider.showPlayers", logger.isTraceEnabled());
        // The last show wrapper follows the same profile, run and log sequence as the others.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                smartyUnityProvider.showPlayers();
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }
}
