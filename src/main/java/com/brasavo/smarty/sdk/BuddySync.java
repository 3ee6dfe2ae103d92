/*
 * Wraps each Buddy method in a static method that takes the buddy as its first argument and runs
 * the real call through Sync.runOnUIThread. Every wrapper follows the same three steps: build a
 * Profiler named "Buddy.<method>" with tracing turned on only when this logger has TRACE enabled,
 * pass the call and the profiler to Sync, then have the profiler log the call, adding the single
 * argument where there is one. Values come back through Sync as boxed objects and are unboxed for
 * methods with primitive return types. The wrappers share no state except the static logger.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs {@link Buddy} methods on the UI thread and waits for their result.
 */
public class BuddySync {

    /**
     * Named after Buddy.class rather than BuddySync, so the TRACE level that switches each
     * Profiler on is the Buddy logger's level.
     */
    public static final Logger logger = LoggerFactory.getLogger(Buddy.class);

    /**
     * The listener is captured as a final variable so the anonymous Func can read it, and is added
     * to the buddy inside the Sync call rather than on the caller's thread.
     */
    static public void addBlockStateListener(final Buddy buddy, final Buddy.BlockStateListener listener) {
        // The second argument is evaluated once here, so the TRACE level seen at the start of the
        // call decides whether this call is profiled.
        Profiler profiler = new Profiler("Buddy.addBlockStateListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            public Void apply() {
                buddy.addBlockStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        // Logged only after Sync returns, with the listener filling the "{}" placeholder.
        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * Same pattern as addBlockStateListener, for data update listeners.
     */
    static public void addDataUpdateListener(final Buddy buddy, final Buddy.DataUpdateListener listener) {
        Profiler profiler = new Profiler("Buddy.addDataUpdateListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            public Void apply() {
                buddy.addDataUpdateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * Same pattern as addBlockStateListener, for online state listeners.
     */
    static public void addOnlineStateListener(final Buddy buddy, final Buddy.OnlineStateListener listener) {
        Profiler profiler = new Profiler("Buddy.addOnlineStateListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            public Void apply() {
                buddy.addOnlineStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * The buddy's answer comes back from Sync as a Boolean and is unboxed on return.
     */
    static public boolean containsBlockStateListener(final Buddy buddy, final Buddy.BlockStateListener listener) {
        Profiler profiler = new Profiler("Buddy.containsBlockStateListener", logger.isTraceEnabled());
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            public Boolean apply() {
                return buddy.containsBlockStateListener(listener);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
        // Unboxing a null Boolean here would throw NullPointerException, so the boolean result
        // relies on Sync handing back a non-null value.
        return result;
    }

    static public boolean containsDataUpdateListener(final Buddy buddy, final Buddy.DataUpdateListener listener) {
        Profiler profiler = new Profiler("Buddy.containsDataUpdateListener", logger.isTraceEnabled());
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            public Boolean apply() {
                return buddy.containsDataUpdateListener(listener);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
        return result;
    }

    static public boolean containsOnlineStateListener(final Buddy buddy, final Buddy.OnlineStateListener listener) {
        Profiler profiler = new Profiler("Buddy.containsOnlineStateListener", logger.isTraceEnabled());
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            public Boolean apply() {
                return buddy.containsOnlineStateListener(listener);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
        return result;
    }

    /**
     * A static two-argument overload, not an override of Object.equals; BuddySync's own equals is
     * untouched and the comparison runs through Sync like any other call.
     */
    static public boolean equals(final Buddy buddy, final Object other) {
        Profiler profiler = new Profiler("Buddy.equals", logger.isTraceEnabled());
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            public Boolean apply() {
                return buddy.equals(other);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", other);
        return result;
    }

    /**
     * The int id travels through Sync as an Integer and is unboxed on return.
     */
    static public int getId(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.getId", logger.isTraceEnabled());
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            public Integer apply() {
                return buddy.getId();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Returns whatever String the buddy gives, null included; nothing is unboxed here.
     */
    static public String getName(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.getName", logger.isTraceEnabled());
        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            public String apply() {
                return buddy.getName();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Takes no argument, so the profiler logs only the call itself.
     */
    static public UserProfile getProfile(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.getProfile", logger.isTraceEnabled());
        UserProfile result = Sync.runOnUIThread(new Sync.Func<UserProfile, RuntimeException>() {
            public UserProfile apply() {
                return buddy.getProfile();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Hands back the underlying sfs2x client Buddy, written with its fully qualified name because
     * it shares the simple name Buddy with this package's class.
     */
    static public sfs2x.client.entities.Buddy getSfsBuddy(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.getSfsBuddy", logger.isTraceEnabled());
        sfs2x.client.entities.Buddy result = Sync.runOnUIThread(new Sync.Func<sfs2x.client.entities.Buddy, RuntimeException>() {
            public sfs2x.client.entities.Buddy apply() {
                return buddy.getSfsBuddy();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    static public UserState getState(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.getState", logger.isTraceEnabled());
        UserState result = Sync.runOnUIThread(new Sync.Func<UserState, RuntimeException>() {
            public UserState apply() {
                return buddy.getState();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * A static overload that takes the buddy; it returns the buddy's hash code, not BuddySync's.
     */
    static public int hashCode(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.hashCode", logger.isTraceEnabled());
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            public Integer apply() {
                return buddy.hashCode();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Same read pattern as getId, returning the buddy's blocked flag as an unboxed boolean.
     */
    static public boolean isBlocked(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.isBlocked", logger.isTraceEnabled());
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            public Boolean apply() {
                return buddy.isBlocked();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    static public boolean isItMe(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.isItMe", logger.isTraceEnabled());
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            public Boolean apply() {
                return buddy.isItMe();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    static public boolean isOnline(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.isOnline", logger.isTraceEnabled());
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            public Boolean apply() {
                return buddy.isOnline();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Forwards Object.notify on the buddy's monitor through Sync.
     */
    static public void notify(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.notify", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            public Void apply() {
                // Object.notify needs the caller to hold the object's monitor, so without this
                // synchronized block the call would throw IllegalMonitorStateException.
                synchronized (buddy) { buddy.notify(); }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    /**
     * Same as notify, but wakes all threads waiting on the buddy.
     */
    static public void notifyAll(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.notifyAll", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            public Void apply() {
                // As with notify, the monitor must be held here or notifyAll throws
                // IllegalMonitorStateException.
                synchronized (buddy) { buddy.notifyAll(); }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    /**
     * Forwards a block event to the buddy through Sync; it takes no argument, so only the call is
     * logged.
     */
    static public void onSmartFoxBuddyBlock(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.onSmartFoxBuddyBlock", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            public Void apply() {
                buddy.onSmartFoxBuddyBlock();
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    /**
     * Same pattern as onSmartFoxBuddyBlock, for online state changes.
     */
    static public void onSmartFoxBuddyOnlineStateChange(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.onSmartFoxBuddyOnlineStateChange", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            public Void apply() {
                buddy.onSmartFoxBuddyOnlineStateChange();
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    /**
     * The list of changed variable names is passed to the buddy as the same reference, and
     * afterwards its toString output fills the log placeholder.
     */
    static public void onSmartFoxBuddyVariablesUpdate(final Buddy buddy, final List<String> changedVarNames) {
        Profiler profiler = new Profiler("Buddy.onSmartFoxBuddyVariablesUpdate", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            public Void apply() {
                buddy.onSmartFoxBuddyVariablesUpdate(changedVarNames);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", changedVarNames);
    }

    /**
     * Same pattern as addBlockStateListener, removing rather than adding.
     */
    static public void removeBlockStateListener(final Buddy buddy, final Buddy.BlockStateListener listener) {
        Profiler profiler = new Profiler("Buddy.removeBlockStateListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            public Void apply() {
                buddy.removeBlockStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    static public void removeDataUpdateListener(final Buddy buddy, final Buddy.DataUpdateListener listener) {
        Profiler profiler = new Profiler("Buddy.removeDataUpdateListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            public Void apply() {
                buddy.removeDataUpdateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    static public void removeOnlineStateListener(final Buddy buddy, final Buddy.OnlineStateListener listener) {
        Profiler profiler = new Profiler("Buddy.removeOnlineStateListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            public Void apply() {
                buddy.removeOnlineStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * The boolean is captured as a final variable for the anonymous Func and is boxed when passed
     * to the profiler's log call.
     */
    static public void setBlocked(final Buddy buddy, final boolean blocked) {
        Profiler profiler = new Profiler("Buddy.setBlocked", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            public Void apply() {
                buddy.setBlocked(blocked);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", blocked);
    }

    static public void setOnline(final Buddy buddy, final boolean online) {
        Profiler profiler = new Profiler("Buddy.setOnline", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            public Void apply() {
                buddy.setOnline(online);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", online);
    }

    /**
     * The new state is logged only after the buddy has accepted it through Sync.
     */
    static public void setState(final Buddy buddy, final UserState state) {
        Profiler profiler = new Profiler("Buddy.setState", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            public Void apply() {
                buddy.setState(state);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", state);
    }

    /**
     * A static overload that takes the buddy; it returns the buddy's toString result, not
     * BuddySync's.
     */
    static public String toString(final Buddy buddy) {
        Profiler profiler = new Profiler("Buddy.toString", logger.isTraceEnabled());
        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            public String apply() {
                return buddy.toString();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

}
