/*
 * Offers static counterparts of the members of a Smarty instance. Each method builds a Profiler
 * labelled "Smarty.<name>" and wraps the single matching call on the passed Smarty in an anonymous
 * Sync.Func. It then hands that Func, RuntimeException.class and the Profiler to
 * Sync.runOnUIThread, and the value that call returns becomes the method's own result. After the
 * dispatch returns, the Profiler logs to the shared static logger, with the single argument as
 * "arg0" when there is one. The only state the methods share is that logger, and no method keeps a
 * Smarty reference beyond its own call.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;

/**
 * Holds no field but the logger. Every method except getVersion takes the target Smarty as its
 * first parameter and forwards exactly one call to it.
 */
public class SmartySync {

    /**
     * Created for Smarty.class rather than this class, so every wrapper logs under the Smarty
     * logger's name and is filtered by that logger's level. Because it is public and static, other
     * code can reach the same logger.
     */
    public static final Logger logger = LoggerFactory.getLogger(Smarty.class);

    /**
     * Sets the pattern the methods below follow: build the Profiler, dispatch one Smarty call
     * through Sync.runOnUIThread, then log. Parameters are final so the anonymous Func can capture
     * them.
     */
    public static void addAdminMessageListener(
            final com.brasavo.smarty.sdk.Smarty smarty,
            final com.brasavo.smarty.sdk.AdminMessageListener listener) {
        // The trace-level check is read once, when the Profiler is built, so a level change during
        // the dispatch does not affect this call's Profiler.
        final Profiler profiler =
                new Profiler("Smarty.addAdminMessageListener", logger.isTraceEnabled());
        // Using Void as the result type lets the same runOnUIThread entry point serve methods that
        // return nothing. The value it returns is ignored here.
        Sync.runOnUIThread(
                new Sync.Func<Void, RuntimeException>() {
                    @Override
                    public Void apply() {
                        smarty.addAdminMessageListener(listener);
                        // Void has no instances, so null is the only value apply can return.
                        return null;
                    }
                },
                RuntimeException.class,
                profiler);
        // Reached only if runOnUIThread returns normally. There is no finally block, so a
        // RuntimeException from the dispatch skips this log. The Profiler is built before the
        // dispatch and logged after it, so whatever it records spans the whole call, and the
        // listener is passed for the arg0 placeholder.
        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * Same shape as addAdminMessageListener, for authentication listeners. The listener reaches
     * smarty.addAuthenticationListener unchanged, with no null check in this wrapper.
     */
    public static void addAuthenticationListener(
            final com.brasavo.smarty.sdk.Smarty smarty,
            final com.brasavo.smarty.sdk.AuthenticationListener listener) {
        final Profiler profiler =
                new Profiler("Smarty.addAuthenticationListener", logger.isTraceEnabled());
        Sync.runOnUIThread(
                new Sync.Func<Void, RuntimeException>() {
                    @Override
                    public Void apply() {
                        smarty.addAuthenticationListener(listener);
                        return null;
                    }
                },
                RuntimeException.class,
                profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * No duplicate or null check is made here. Whether adding the same ConnectionListener twice
     * has any effect is left to smarty.addConnectionListener.
     */
    public static void addConnectionListener(
            final com.brasavo.smarty.sdk.Smarty smarty,
            final com.brasavo.smarty.sdk.ConnectionListener listener) {
        final Profiler profiler =
                new Profiler("Smarty.addConnectionListener", logger.isTraceEnabled());
        Sync.runOnUIThread(
                new Sync.Func<Void, RuntimeException>() {
                    @Override
                    public Void apply() {
                        smarty.addConnectionListener(listener);
                        return null;
                    }
                },
                RuntimeException.class,
                profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * Type arguments can't be primitive, so the Func produces a Boolean and the final return
     * unboxes it. If runOnUIThread returned null, that unboxing would throw NullPointerException.
     */
    public static boolean containsAdminMessageListener(
            final com.brasavo.smarty.sdk.Smarty smarty,
            final com.brasavo.smarty.sdk.AdminMessageListener listener) {
        final Profiler profiler =
                new Profiler("Smarty.containsAdminMessageListener", logger.isTraceEnabled());
        // The result is held in a local so the Profiler can log before it is returned.
        final Boolean result =
                Sync.runOnUIThread(
                        new Sync.Func<Boolean, RuntimeException>() {
                            @Override
                            public Boolean apply() {
                                return smarty.containsAdminMessageListener(listener);
                            }
                        },
                        RuntimeException.class,
                        profiler);
        // Only the queried listener is logged, not the boolean answer.
        profiler.log(logger, "arg0: {}", listener);
        return result;
    }

    /**
     * Together with addAuthenticationListener and removeAuthenticationListener, this query reaches
     * the Smarty only through runOnUIThread, so all three follow the same dispatch path.
     */
    public static boolean containsAuthenticationListener(
            final com.brasavo.smarty.sdk.Smarty smarty,
            final com.brasavo.smarty.sdk.AuthenticationListener listener) {
        final Profiler profiler =
                new Profiler("Smarty.containsAuthenticationListener", logger.isTraceEnabled());
        final Boolean result =
                Sync.runOnUIThread(
                        new Sync.Func<Boolean, RuntimeException>() {
                            @Override
                            public Boolean apply() {
                                return smarty.containsAuthenticationListener(listener);
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger, "arg0: {}", listener);
        return result;
    }

    /**
     * Answers with whatever smarty.containsConnectionListener returns for the given listener.
     * Nothing is cached here, so the answer is fetched anew on every call.
     */
    public static boolean containsConnectionListener(
            final com.brasavo.smarty.sdk.Smarty smarty,
            final com.brasavo.smarty.sdk.ConnectionListener listener) {
        final Profiler profiler =
                new Profiler("Smarty.containsConnectionListener", logger.isTraceEnabled());
        final Boolean result =
                Sync.runOnUIThread(
                        new Sync.Func<Boolean, RuntimeException>() {
                            @Override
                            public Boolean apply() {
                                return smarty.containsConnectionListener(listener);
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger, "arg0: {}", listener);
        return result;
    }

    /**
     * Takes no argument besides the Smarty, so the Profiler is logged with the logger alone and
     * has no arg0 entry.
     */
    public static void disconnect(final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler = new Profiler("Smarty.disconnect", logger.isTraceEnabled());
        Sync.runOnUIThread(
                new Sync.Func<Void, RuntimeException>() {
                    @Override
                    public Void apply() {
                        smarty.disconnect();
                        return null;
                    }
                },
                RuntimeException.class,
                profiler);
        profiler.log(logger);
    }

    /**
     * Being static with two parameters, this overloads rather than overrides
     * Object.equals(Object), and it calls smarty.equals(other) inside the dispatch. The other
     * argument may be any object, including null; it is passed through unchanged and is also the
     * value logged as arg0.
     */
    public static boolean equals(
            final com.brasavo.smarty.sdk.Smarty smarty, final java.lang.Object other) {
        final Profiler profiler = new Profiler("Smarty.equals", logger.isTraceEnabled());
        final Boolean result =
                Sync.runOnUIThread(
                        new Sync.Func<Boolean, RuntimeException>() {
                            @Override
                            public Boolean apply() {
                                return smarty.equals(other);
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger, "arg0: {}", other);
        return result;
    }

    /**
     * Returns the Smarty's reference result as is. A null from smarty.getAuthenticationError
     * reaches the caller as null, since there is no unboxing step.
     */
    public static Error getAuthenticationError(
            final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler =
                new Profiler("Smarty.getAuthenticationError", logger.isTraceEnabled());
        final Error result =
                Sync.runOnUIThread(
                        new Sync.Func<Error, RuntimeException>() {
                            @Override
                            public Error apply() {
                                return smarty.getAuthenticationError();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Only fetching the reference goes through runOnUIThread. Any later calls the caller makes on
     * the returned UnanimousVoting run on the caller's own thread, not through this class.
     */
    public static com.brasavo.smarty.sdk.internal.utils.UnanimousVoting getAutologinVoting(
            final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler = new Profiler("Smarty.getAutologinVoting", logger.isTraceEnabled());
        // The Func's first type argument matches the method's return type, so the value from
        // runOnUIThread is assigned without a cast.
        final com.brasavo.smarty.sdk.internal.utils.UnanimousVoting result =
                Sync.runOnUIThread(
                        new Sync
                                .Func<
                                        com.brasavo.smarty.sdk.internal.utils.UnanimousVoting,
                                        RuntimeException>() {
                            @Override
                            public com.brasavo.smarty.sdk.internal.utils.UnanimousVoting apply() {
                                return smarty.getAutologinVoting();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * The related isAutoreconnectEnabled and setAutoreconnectEnabled reach the Smarty through the
     * same dispatch, each as a separate call of its own.
     */
    public static com.brasavo.smarty.sdk.internal.utils.UnanimousVoting getAutoreconnectVoting(
            final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler =
                new Profiler("Smarty.getAutoreconnectVoting", logger.isTraceEnabled());
        final com.brasavo.smarty.sdk.internal.utils.UnanimousVoting result =
                Sync.runOnUIThread(
                        new Sync
                                .Func<
                                        com.brasavo.smarty.sdk.internal.utils.UnanimousVoting,
                                        RuntimeException>() {
                            @Override
                            public com.brasavo.smarty.sdk.internal.utils.UnanimousVoting apply() {
                                return smarty.getAutoreconnectVoting();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Returns the Smarty's BuddyManager reference. As with the other manager getters, the dispatch
     * covers only the fetch, not later use of the manager.
     */
    public static com.brasavo.smarty.sdk.BuddyManager getBuddyManager(
            final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler = new Profiler("Smarty.getBuddyManager", logger.isTraceEnabled());
        final com.brasavo.smarty.sdk.BuddyManager result =
                Sync.runOnUIThread(
                        new Sync.Func<com.brasavo.smarty.sdk.BuddyManager, RuntimeException>() {
                            @Override
                            public com.brasavo.smarty.sdk.BuddyManager apply() {
                                return smarty.getBuddyManager();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * The ErrorHandler result is passed back without inspection, and the Profiler log carries no
     * arguments.
     */
    public static com.brasavo.smarty.sdk.ErrorHandler getErrorHandler(
            final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler = new Profiler("Smarty.getErrorHandler", logger.isTraceEnabled());
        final com.brasavo.smarty.sdk.ErrorHandler result =
                Sync.runOnUIThread(
                        new Sync.Func<
                                com.brasavo.smarty.sdk.ErrorHandler, RuntimeException>() {
                            @Override
                            public com.brasavo.smarty.sdk.ErrorHandler apply() {
                                return smarty.getErrorHandler();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    public static com.brasavo.smarty.sdk.GameManager getGameManager(
            final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler = new Profiler("Smarty.getGameManager", logger.isTraceEnabled());
        final com.brasavo.smarty.sdk.GameManager result =
                Sync.runOnUIThread(
                        new Sync.Func<com.brasavo.smarty.sdk.GameManager, RuntimeException>() {
                            @Override
                            public com.brasavo.smarty.sdk.GameManager apply() {
                                return smarty.getGameManager();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * The Integer is unboxed to the int return type. For example, a Smarty reporting 3 yields
     * Integer 3 from the Func and 3 to the caller, while a null Integer from the dispatch would
     * throw NullPointerException here.
     */
    public static int getGameProtocolVersion(final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler =
                new Profiler("Smarty.getGameProtocolVersion", logger.isTraceEnabled());
        final Integer result =
                Sync.runOnUIThread(
                        new Sync.Func<Integer, RuntimeException>() {
                            @Override
                            public Integer apply() {
                                return smarty.getGameProtocolVersion();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * The nested EventLoop.Handler type is written fully qualified in the signature, the Func type
     * argument and apply. Only Profiler, Sync, SmartFox and the logging types are imported.
     */
    public static com.brasavo.smarty.sdk.internal.utils.EventLoop.Handler getHandler(
            final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler = new Profiler("Smarty.getHandler", logger.isTraceEnabled());
        final com.brasavo.smarty.sdk.internal.utils.EventLoop.Handler result =
                Sync.runOnUIThread(
                        new Sync.Func<
                                com.brasavo.smarty.sdk.internal.utils.EventLoop.Handler,
                                RuntimeException>() {
                            @Override
                            public com.brasavo.smarty.sdk.internal.utils.EventLoop.Handler apply() {
                                return smarty.getHandler();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    public static com.brasavo.smarty.sdk.InvitationManager getInvitationManager(
            final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler =
                new Profiler("Smarty.getInvitationManager", logger.isTraceEnabled());
        final com.brasavo.smarty.sdk.InvitationManager result =
                Sync.runOnUIThread(
                        new Sync.Func<
                                com.brasavo.smarty.sdk.InvitationManager, RuntimeException>() {
                            @Override
                            public com.brasavo.smarty.sdk.InvitationManager apply() {
                                return smarty.getInvitationManager();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * This is the third UnanimousVoting getter, beside the autologin and autoreconnect ones.
     * isKeepAliveEnabled is its boolean counterpart, while this class offers setters only for
     * autologin and autoreconnect.
     */
    public static com.brasavo.smarty.sdk.internal.utils.UnanimousVoting getKeepAliveVoting(
            final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler =
                new Profiler("Smarty.getKeepAliveVoting", logger.isTraceEnabled());
        final com.brasavo.smarty.sdk.internal.utils.UnanimousVoting result =
                Sync.runOnUIThread(
                        new Sync
                                .Func<
                                        com.brasavo.smarty.sdk.internal.utils.UnanimousVoting,
                                        RuntimeException>() {
                            @Override
                            public com.brasavo.smarty.sdk.internal.utils.UnanimousVoting apply() {
                                return smarty.getKeepAliveVoting();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Each call makes a fresh Profiler labelled with the Smarty method name, for example
     * "Smarty.getLeaderboardManager", so log entries name the Smarty method rather than
     * SmartySync.
     */
    public static com.brasavo.smarty.sdk.LeaderboardManager getLeaderboardManager(
            final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler =
                new Profiler("Smarty.getLeaderboardManager", logger.isTraceEnabled());
        final com.brasavo.smarty.sdk.LeaderboardManager result =
                Sync.runOnUIThread(
                        new Sync.Func<
                                com.brasavo.smarty.sdk.LeaderboardManager, RuntimeException>() {
                            @Override
                            public com.brasavo.smarty.sdk.LeaderboardManager apply() {
                                return smarty.getLeaderboardManager();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    public static com.brasavo.smarty.sdk.MatchHistoryManager getMatchHistoryManager(
            final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler =
                new Profiler("Smarty.getMatchHistoryManager", logger.isTraceEnabled());
        final com.brasavo.smarty.sdk.MatchHistoryManager result =
                Sync.runOnUIThread(
                        new Sync.Func<
                                com.brasavo.smarty.sdk.MatchHistoryManager, RuntimeException>() {
                            @Override
                            public com.brasavo.smarty.sdk.MatchHistoryManager apply() {
                                return smarty.getMatchHistoryManager();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    public static com.brasavo.smarty.sdk.User getMySelf(
            final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler = new Profiler("Smarty.getMySelf", logger.isTraceEnabled());
        final com.brasavo.smarty.sdk.User result =
                Sync.runOnUIThread(
                        new Sync.Func<com.brasavo.smarty.sdk.User, RuntimeException>() {
                            @Override
                            public com.brasavo.smarty.sdk.User apply() {
                                return smarty.getMySelf();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * The RequestSender reference is returned unchanged. Requests later sent through it by the
     * caller do not pass through this class's dispatch.
     */
    public static com.brasavo.smarty.sdk.RequestSender getRequestSender(
            final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler = new Profiler("Smarty.getRequestSender", logger.isTraceEnabled());
        final com.brasavo.smarty.sdk.RequestSender result =
                Sync.runOnUIThread(
                        new Sync.Func<
                                com.brasavo.smarty.sdk.RequestSender, RuntimeException>() {
                            @Override
                            public com.brasavo.smarty.sdk.RequestSender apply() {
                                return smarty.getRequestSender();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    public static com.brasavo.smarty.sdk.RoomManager getRoomManager(
            final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler = new Profiler("Smarty.getRoomManager", logger.isTraceEnabled());
        final com.brasavo.smarty.sdk.RoomManager result =
                Sync.runOnUIThread(
                        new Sync.Func<com.brasavo.smarty.sdk.RoomManager, RuntimeException>() {
                            @Override
                            public com.brasavo.smarty.sdk.RoomManager apply() {
                                return smarty.getRoomManager();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * SmartFox comes from the sfs2x.client import, the only imported type outside this SDK and the
     * logging library.
     */
    public static SmartFox getSmartFox(
            final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler = new Profiler("Smarty.getSmartFox", logger.isTraceEnabled());
        final SmartFox result =
                Sync.runOnUIThread(
                        new Sync.Func<SmartFox, RuntimeException>() {
                            @Override
                            public SmartFox apply() {
                                return smarty.getSmartFox();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * The multi-line Func declaration differs only in layout; its type argument is still
     * SmartFoxSyncedEventDispatcher, matching the return type.
     */
    public static com.brasavo.smarty.sdk.SmartFoxSyncedEventDispatcher getSmartFoxEventDispatcher(
            final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler =
                new Profiler("Smarty.getSmartFoxEventDispatcher", logger.isTraceEnabled());
        final com.brasavo.smarty.sdk.SmartFoxSyncedEventDispatcher result =
                Sync.runOnUIThread(
                        new Sync
                            .Func<
                                    com.brasavo.smarty.sdk.SmartFoxSyncedEventDispatcher,
                                    RuntimeException>() {
                            @Override
                            public com.brasavo.smarty.sdk.SmartFoxSyncedEventDispatcher
                            apply() {
                                return smarty.getSmartFoxEventDispatcher();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    public static com.brasavo.smarty.sdk.StatisticsManager getStatisticsManager(
            final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler =
                new Profiler("Smarty.getStatisticsManager", logger.isTraceEnabled());
        final com.brasavo.smarty.sdk.StatisticsManager result =
                Sync.runOnUIThread(
                        new Sync.Func<
                                com.brasavo.smarty.sdk.StatisticsManager, RuntimeException>() {
                            @Override
                            public com.brasavo.smarty.sdk.StatisticsManager apply() {
                                return smarty.getStatisticsManager();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * TaskManager comes from the internal.tasks package, unlike the other managers, and is
     * returned as is.
     */
    public static com.brasavo.smarty.sdk.internal.tasks.TaskManager getTaskManager(
            final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler = new Profiler("Smarty.getTaskManager", logger.isTraceEnabled());
        final com.brasavo.smarty.sdk.internal.tasks.TaskManager result =
                Sync.runOnUIThread(
                        new Sync.Func<
                                com.brasavo.smarty.sdk.internal.tasks.TaskManager,
                                RuntimeException>() {
                            @Override
                            public com.brasavo.smarty.sdk.internal.tasks.TaskManager apply() {
                                return smarty.getTaskManager();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    public static com.brasavo.smarty.sdk.UserAccountManager getUserAccountManager(
            final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler =
                new Profiler("Smarty.getUserAccountManager", logger.isTraceEnabled());
        final com.brasavo.smarty.sdk.UserAccountManager result =
                Sync.runOnUIThread(
                        new Sync.Func<
                                com.brasavo.smarty.sdk.UserAccountManager, RuntimeException>() {
                            @Override
                            public com.brasavo.smarty.sdk.UserAccountManager apply() {
                                return smarty.getUserAccountManager();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    public static com.brasavo.smarty.sdk.UserManager getUserManager(
            final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler = new Profiler("Smarty.getUserManager", logger.isTraceEnabled());
        final com.brasavo.smarty.sdk.UserManager result =
                Sync.runOnUIThread(
                        new Sync.Func<com.brasavo.smarty.sdk.UserManager, RuntimeException>() {
                            @Override
                            public com.brasavo.smarty.sdk.UserManager apply() {
                                return smarty.getUserManager();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * This is the one method with no Smarty parameter: it calls the static Smarty.getVersion. It
     * still goes through runOnUIThread and the Profiler like the instance wrappers.
     */
    public static java.lang.String getVersion() {
        final Profiler profiler = new Profiler("Smarty.getVersion", logger.isTraceEnabled());
        final java.lang.String result =
                Sync.runOnUIThread(
                        new Sync.Func<java.lang.String, RuntimeException>() {
                            @Override
                            public java.lang.String apply() {
                                return com.brasavo.smarty.sdk.Smarty.getVersion();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * The String result is passed back as is. The zone name is not logged, since the Profiler
     * receives no arguments here.
     */
    public static java.lang.String getZoneName(final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler = new Profiler("Smarty.getZoneName", logger.isTraceEnabled());
        final java.lang.String result =
                Sync.runOnUIThread(
                        new Sync.Func<java.lang.String, RuntimeException>() {
                            @Override
                            public java.lang.String apply() {
                                return smarty.getZoneName();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * This static hashCode takes the Smarty as a parameter, so it overloads Object.hashCode()
     * instead of clashing with it. The Integer from the dispatch is unboxed to int.
     */
    public static int hashCode(final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler = new Profiler("Smarty.hashCode", logger.isTraceEnabled());
        final Integer result =
                Sync.runOnUIThread(
                        new Sync.Func<Integer, RuntimeException>() {
                            @Override
                            public Integer apply() {
                                return smarty.hashCode();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Each state query here is its own dispatch. Combining two answers, such as isConnected and
     * isAuthenticated, takes two separate runOnUIThread calls.
     */
    public static boolean isAuthenticated(final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler = new Profiler("Smarty.isAuthenticated", logger.isTraceEnabled());
        final Boolean result =
                Sync.runOnUIThread(
                        new Sync.Func<Boolean, RuntimeException>() {
                            @Override
                            public Boolean apply() {
                                return smarty.isAuthenticated();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Returns smarty.isAutologinEnabled() unboxed. The class also offers setAutologinEnabled and
     * getAutologinVoting for the same Smarty.
     */
    public static boolean isAutologinEnabled(final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler =
                new Profiler("Smarty.isAutologinEnabled", logger.isTraceEnabled());
        final Boolean result =
                Sync.runOnUIThread(
                        new Sync.Func<Boolean, RuntimeException>() {
                            @Override
                            public Boolean apply() {
                                return smarty.isAutologinEnabled();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Reads smarty.isAutoreconnectEnabled() within the dispatch; the trace flag and unboxing
     * follow the same rules as the other boolean queries.
     */
    public static boolean isAutoreconnectEnabled(final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler =
                new Profiler("Smarty.isAutoreconnectEnabled", logger.isTraceEnabled());
        final Boolean result =
                Sync.runOnUIThread(
                        new Sync.Func<Boolean, RuntimeException>() {
                            @Override
                            public Boolean apply() {
                                return smarty.isAutoreconnectEnabled();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    public static boolean isConnected(final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler = new Profiler("Smarty.isConnected", logger.isTraceEnabled());
        final Boolean result =
                Sync.runOnUIThread(
                        new Sync.Func<Boolean, RuntimeException>() {
                            @Override
                            public Boolean apply() {
                                return smarty.isConnected();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    public static boolean isKeepAliveEnabled(final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler =
                new Profiler("Smarty.isKeepAliveEnabled", logger.isTraceEnabled());
        final Boolean result =
                Sync.runOnUIThread(
                        new Sync.Func<Boolean, RuntimeException>() {
                            @Override
                            public Boolean apply() {
                                return smarty.isKeepAliveEnabled();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    public static boolean isOnline(final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler = new Profiler("Smarty.isOnline", logger.isTraceEnabled());
        final Boolean result =
                Sync.runOnUIThread(
                        new Sync.Func<Boolean, RuntimeException>() {
                            @Override
                            public Boolean apply() {
                                return smarty.isOnline();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Forwards to smarty.killConnection, which is a separate Smarty method from disconnect. This
     * wrapper adds only the dispatch and the Profiler.
     */
    public static void killConnection(final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler = new Profiler("Smarty.killConnection", logger.isTraceEnabled());
        Sync.runOnUIThread(
                new Sync.Func<Void, RuntimeException>() {
                    @Override
                    public Void apply() {
                        smarty.killConnection();
                        return null;
                    }
                },
                RuntimeException.class,
                profiler);
        profiler.log(logger);
    }

    /**
     * This static notify(Smarty) overloads the final Object.notify() because its parameter list
     * differs.
     */
    public static void notify(final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler = new Profiler("Smarty.notify", logger.isTraceEnabled());
        Sync.runOnUIThread(
                new Sync.Func<Void, RuntimeException>() {
                    @Override
                    public Void apply() {
                        // Object.notify must be called while holding the object's monitor, or it
                        // throws IllegalMonitorStateException. The lock on smarty is therefore
                        // taken inside apply, on whichever thread runs the Func, and the call
                        // wakes at most one thread waiting on smarty.
                        synchronized (smarty) { smarty.notify(); }
                        return null;
                    }
                },
                RuntimeException.class,
                profiler);
        profiler.log(logger);
    }

    public static void notifyAll(final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler = new Profiler("Smarty.notifyAll", logger.isTraceEnabled());
        Sync.runOnUIThread(
                new Sync.Func<Void, RuntimeException>() {
                    @Override
                    public Void apply() {
                        // notifyAll wakes every thread waiting on smarty's monitor, not just one.
                        // The synchronized block is required by the same monitor rule as in
                        // notify.
                        synchronized (smarty) { smarty.notifyAll(); }
                        return null;
                    }
                },
                RuntimeException.class,
                profiler);
        profiler.log(logger);
    }

    /**
     * Removal goes through the same dispatch as addAdminMessageListener. What happens for a
     * listener that was never added is left to smarty.removeAdminMessageListener.
     */
    public static void removeAdminMessageListener(
            final com.brasavo.smarty.sdk.Smarty smarty,
            final com.brasavo.smarty.sdk.AdminMessageListener listener) {
        final Profiler profiler =
                new Profiler("Smarty.removeAdminMessageListener", logger.isTraceEnabled());
        Sync.runOnUIThread(
                new Sync.Func<Void, RuntimeException>() {
                    @Override
                    public Void apply() {
                        smarty.removeAdminMessageListener(listener);
                        return null;
                    }
                },
                RuntimeException.class,
                profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * The label "Smarty.removeAuthenticationListener" is a plain string and is not checked against
     * the call made in apply. It must be kept in step with that call if log entries are to name
     * the right method.
     */
    public static void removeAuthenticationListener(
            final com.brasavo.smarty.sdk.Smarty smarty,
            final com.brasavo.smarty.sdk.AuthenticationListener listener) {
        final Profiler profiler =
                new Profiler("Smarty.removeAuthenticationListener", logger.isTraceEnabled());
        Sync.runOnUIThread(
                new Sync.Func<Void, RuntimeException>() {
                    @Override
                    public Void apply() {
                        smarty.removeAuthenticationListener(listener);
                        return null;
                    }
                },
                RuntimeException.class,
                profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    public static void removeConnectionListener(
            final com.brasavo.smarty.sdk.Smarty smarty,
            final com.brasavo.smarty.sdk.ConnectionListener listener) {
        final Profiler profiler =
                new Profiler("Smarty.removeConnectionListener", logger.isTraceEnabled());
        Sync.runOnUIThread(
                new Sync.Func<Void, RuntimeException>() {
                    @Override
                    public Void apply() {
                        smarty.removeConnectionListener(listener);
                        return null;
                    }
                },
                RuntimeException.class,
                profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * The primitive enabled value is captured by the Func and, when logged, boxed to Boolean to
     * fill the arg0 placeholder.
     */
    public static void setAutologinEnabled(
            final com.brasavo.smarty.sdk.Smarty smarty, final boolean enabled) {
        final Profiler profiler =
                new Profiler("Smarty.setAutologinEnabled", logger.isTraceEnabled());
        Sync.runOnUIThread(
                new Sync.Func<Void, RuntimeException>() {
                    @Override
                    public Void apply() {
                        smarty.setAutologinEnabled(enabled);
                        return null;
                    }
                },
                RuntimeException.class,
                profiler);
        profiler.log(logger, "arg0: {}", enabled);
    }

    /**
     * Mirrors setAutologinEnabled for autoreconnect. The new value is applied inside the dispatch
     * and logged only after the dispatch returns.
     */
    public static void setAutoreconnectEnabled(
            final com.brasavo.smarty.sdk.Smarty smarty, final boolean enabled) {
        final Profiler profiler =
                new Profiler("Smarty.setAutoreconnectEnabled", logger.isTraceEnabled());
        Sync.runOnUIThread(
                new Sync.Func<Void, RuntimeException>() {
                    @Override
                    public Void apply() {
                        smarty.setAutoreconnectEnabled(enabled);
                        return null;
                    }
                },
                RuntimeException.class,
                profiler);
        profiler.log(logger, "arg0: {}", enabled);
    }

    /**
     * This static toString takes the Smarty as a parameter, so it overloads Object.toString(). The
     * string is built by smarty.toString() inside the dispatch and returned unchanged; only the
     * Profiler's own entry is logged, not the string.
     */
    public static java.lang.String toString(final com.brasavo.smarty.sdk.Smarty smarty) {
        final Profiler profiler = new Profiler("Smarty.toString", logger.isTraceEnabled());
        final java.lang.String result =
                Sync.runOnUIThread(
                        new Sync.Func<java.lang.String, RuntimeException>() {
                            @Override
                            public java.lang.String apply() {
                                return smarty.toString();
                            }
                        },
                        RuntimeException.class,
                        profiler);
        profiler.log(logger);
        return result;
    }
}
