/*
 * Static wrappers that run each BuddyManager call through Sync.runOnUIThread. Every method follows
 * the same steps: build a Profiler named after the wrapped BuddyManager method, with tracing tied
 * to logger.isTraceEnabled(), and wrap the call in a Sync.Func whose type argument is the boxed
 * result (Void when there is none). It then passes RuntimeException.class as the exception type,
 * logs the profiler with the first argument when there is one, and returns the result. The manager
 * is always an explicit first parameter, so even Object methods such as equals, hashCode,
 * toString, notify and notifyAll go through this same path.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuddyManagerSync {
//-------------------------------------------------------------------------------------------
//  region Fields
//-------------------------------------------------------------------------------------------

    public static final Logger logger = LoggerFactory.getLogger(BuddyManager.class);
//-------------------------------------------------------------------------------------------
//  endregion
//-------------------------------------------------------------------------------------------

//-------------------------------------------------------------------------------------------
//  region Methods
//-------------------------------------------------------------------------------------------

    public static boolean equals(final BuddyManager buddyManager, final Object obj) {
        // obj may be null; it is forwarded to buddyManager.equals unchanged.
        final Profiler profiler = new Profiler("BuddyManager.equals", logger.isTraceEnabled());
        final Boolean returnValue = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return buddyManager.equals(obj);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", obj);
        // The result is unboxed here, so a null from Sync.runOnUIThread would throw
        // NullPointerException; the same holds for the other boolean and int wrappers.
        return returnValue;
    }

    /**
     * Listener changes made through these wrappers all run on the thread that Sync.runOnUIThread
     * selects.
     */
    public static void addBuddyListener(final BuddyManager buddyManager, final BuddyManager.BuddyListener listener) {
        final Profiler profiler = new Profiler("BuddyManager.addBuddyListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddyManager.addBuddyListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        // The listener fills the {} placeholder of the profiler's log message, after the add has
        // returned.
        profiler.log(logger, "arg0: {}", listener);
    }

    public static boolean containsBuddyListener(final BuddyManager buddyManager, final BuddyManager.BuddyListener listener) {
        final Profiler profiler = new Profiler("BuddyManager.containsBuddyListener", logger.isTraceEnabled());
        // The Func's type parameter is Boolean, so the primitive result of containsBuddyListener
        // is boxed on the way out and unboxed on return.
        final Boolean returnValue = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                // Because runOnUIThread hands back this value, apply has finished before the
                // caller sees the answer.
                return buddyManager.containsBuddyListener(listener);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
        return returnValue;
    }

    public static void removeBuddyListener(final BuddyManager buddyManager, final BuddyManager.BuddyListener listener) {
        final Profiler profiler = new Profiler("BuddyManager.removeBuddyListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddyManager.removeBuddyListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * State listeners such as the OnStateExitUnity adapter compare by their int value. If
     * BuddyManager matches listeners with equals, adding, checking or removing therefore matches
     * on that value.
     */
    public static void addStateListener(final BuddyManager buddyManager, final BuddyManager.StateListener listener) {
        final Profiler profiler = new Profiler("BuddyManager.addStateListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddyManager.addStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    public static boolean containsStateListener(final BuddyManager buddyManager, final BuddyManager.StateListener listener) {
        final Profiler profiler = new Profiler("BuddyManager.containsStateListener", logger.isTraceEnabled());
        final Boolean returnValue = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return buddyManager.containsStateListener(listener);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
        return returnValue;
    }

    /**
     * Removing a listener that was never added goes straight to BuddyManager, and this wrapper
     * adds no check of its own.
     */
    public static void removeStateListener(final BuddyManager buddyManager, final BuddyManager.StateListener listener) {
        final Profiler profiler = new Profiler("BuddyManager.removeStateListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddyManager.removeStateListener(listener);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", listener);
    }

    /**
     * The name is passed on as given, with no null or empty check in this wrapper.
     */
    public static void addBlockedBuddy(final BuddyManager buddyManager, final String blockedBuddyName) {
        final Profiler profiler = new Profiler("BuddyManager.addBlockedBuddy", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddyManager.addBlockedBuddy(blockedBuddyName);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", blockedBuddyName);
    }

    /**
     * Returns the manager's own hashCode, computed inside the Func, not a hash of this class.
     */
    public static int hashCode(final BuddyManager buddyManager) {
        final Profiler profiler = new Profiler("BuddyManager.hashCode", logger.isTraceEnabled());
        final Integer returnValue = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return buddyManager.hashCode();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return returnValue;
    }

    public static void notify(final BuddyManager buddyManager) {
        final Profiler profiler = new Profiler("BuddyManager.notify", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Object.notify throws IllegalMonitorStateException unless the caller holds the
                // object's monitor. The lock is therefore taken inside apply, on the same thread
                // that calls notify.
                synchronized (buddyManager) { buddyManager.notify(); }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    public static void notifyAll(final BuddyManager buddyManager) {
        final Profiler profiler = new Profiler("BuddyManager.notifyAll", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // The same monitor rule as notify applies: notifyAll wakes every thread waiting on
                // buddyManager, and only the synchronized block makes the call legal.
                synchronized (buddyManager) { buddyManager.notifyAll(); }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    public static void addBuddy(final BuddyManager buddyManager, final String buddyName) {
        final Profiler profiler = new Profiler("BuddyManager.addBuddy", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddyManager.addBuddy(buddyName);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", buddyName);
    }

    /**
     * The collection is returned exactly as BuddyManager gives it; no copy is made here.
     */
    public static Collection<Buddy> getMyBuddies(final BuddyManager buddyManager) {
        final Profiler profiler = new Profiler("BuddyManager.getMyBuddies", logger.isTraceEnabled());
        final Collection<Buddy> returnValue = Sync.runOnUIThread(new Sync.Func<Collection<Buddy>, RuntimeException>() {
            @Override
            public Collection<Buddy> apply() {
                return buddyManager.getMyBuddies();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return returnValue;
    }

    /**
     * Takes no argument, so the profiler logs without an arg0 message, as in hashCode, toString
     * and getState.
     */
    public static Buddy getMySelf(final BuddyManager buddyManager) {
        final Profiler profiler = new Profiler("BuddyManager.getMySelf", logger.isTraceEnabled());
        final Buddy returnValue = Sync.runOnUIThread(new Sync.Func<Buddy, RuntimeException>() {
            @Override
            public Buddy apply() {
                return buddyManager.getMySelf();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return returnValue;
    }

    /**
     * The int id is autoboxed when passed to the logger as arg0.
     */
    public static Buddy getBuddyById(final BuddyManager buddyManager, final int id) {
        final Profiler profiler = new Profiler("BuddyManager.getBuddyById", logger.isTraceEnabled());
        final Buddy returnValue = Sync.runOnUIThread(new Sync.Func<Buddy, RuntimeException>() {
            @Override
            public Buddy apply() {
                return buddyManager.getBuddyById(id);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", id);
        return returnValue;
    }

    public static Buddy getBuddyByName(final BuddyManager buddyManager, final String name) {
        final Profiler profiler = new Profiler("BuddyManager.getBuddyByName", logger.isTraceEnabled());
        final Buddy returnValue = Sync.runOnUIThread(new Sync.Func<Buddy, RuntimeException>() {
            @Override
            public Buddy apply() {
                return buddyManager.getBuddyByName(name);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", name);
        return returnValue;
    }

    /**
     * Counterpart of addBuddy; the name is logged as arg0 after the removal returns.
     */
    public static void removeBuddy(final BuddyManager buddyManager, final String buddyName) {
        final Profiler profiler = new Profiler("BuddyManager.removeBuddy", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                buddyManager.removeBuddy(buddyName);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", buddyName);
    }

    /**
     * Calls buddyManager.toString directly, so a null manager throws NullPointerException inside
     * the Func.
     */
    public static String toString(final BuddyManager buddyManager) {
        final Profiler profiler = new Profiler("BuddyManager.toString", logger.isTraceEnabled());
        final String returnValue = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return buddyManager.toString();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return returnValue;
    }

    /**
     * The returned state is the value read when apply ran, and it may differ by the time the
     * caller uses it.
     */
    public static BuddyManager.State getState(final BuddyManager buddyManager) {
        final Profiler profiler = new Profiler("BuddyManager.getState", logger.isTraceEnabled());
        final BuddyManager.State returnValue = Sync.runOnUIThread(new Sync.Func<BuddyManager.State, RuntimeException>() {
            @Override
            public BuddyManager.State apply() {
                return buddyManager.getState();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return returnValue;
    }
//-------------------------------------------------------------------------------------------
//  endregion
//-------------------------------------------------------------------------------------------
}
