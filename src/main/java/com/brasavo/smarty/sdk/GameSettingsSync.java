/*
 * Wraps calls on a GameSettings object so each one goes through Sync.runOnUIThread and is timed.
 * Every static method follows the same order: it builds a Profiler named after the GameSettings
 * method, hands an anonymous Sync.Func that makes the call to Sync.runOnUIThread along with
 * RuntimeException.class and the profiler, then has the profiler write to the logger and returns
 * the call's result.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameSettingsSync {

    /**
     * Named after GameSettings rather than this class, so these log lines appear under the
     * GameSettings logger.
     */
    public static final Logger logger = LoggerFactory.getLogger(GameSettings.class);

    public static boolean equals(final GameSettings gameSettings, final Object other) {
        // The second argument tells the profiler whether trace logging is currently on; every
        // method below builds its profiler the same way.
        Profiler p = new Profiler("GameSettings.equals", logger.isTraceEnabled());
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return gameSettings.equals(other);
            }
        }, RuntimeException.class, p);
        // Unlike the other wrappers, this one logs the compared argument along with the timing.
        p.log(logger, "arg0: {}", other);
        return result;
    }

    public static int getNumOfPlayers(final GameSettings gameSettings) {
        Profiler p = new Profiler("GameSettings.getNumOfPlayers", logger.isTraceEnabled());
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {

            @Override
            public Integer apply() {
                return gameSettings.getNumOfPlayers();
            }

        }, RuntimeException.class, p);
        p.log(logger);
        return result;
    }

    public static int hashCode(final GameSettings gameSettings) {
        Profiler p = new Profiler("GameSettings.hashCode", logger.isTraceEnabled());
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {

            @Override
            public Integer apply() {
                return gameSettings.hashCode();
            }

        }, RuntimeException.class, p);
        p.log(logger);
        return result;
    }

    public static void notify(final GameSettings gameSettings) {
        Profiler p = new Profiler("GameSettings.notify", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {

            @Override
            public Void apply() {
                // Object.notify requires the caller to hold the object's monitor, so the call sits
                // in a synchronized block; without it Java throws IllegalMonitorStateException.
                synchronized (gameSettings) { gameSettings.notify(); }
                return null;
            }

        }, RuntimeException.class, p);
        p.log(logger);
	}

    public static void notifyAll(final GameSettings gameSettings) {
        Profiler p = new Profiler("GameSettings.notifyAll", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {

            @Override
            public Void apply() {
                // Same monitor rule as notify: notifyAll wakes every thread waiting on
                // gameSettings and needs the lock held.
                synchronized (gameSettings) { gameSettings.notifyAll(); }
                return null;
            }

        }, RuntimeException.class, p);
        p.log(logger);
	}

	public static String toString(final GameSettings gameSettings) {
        Profiler p = new Profiler("GameSettings.toString", logger.isTraceEnabled());
        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {

            @Override
            public String apply() {
                return gameSettings.toString();
            }

        }, RuntimeException.class, p);
        p.log(logger);
        return result;
	}
}
