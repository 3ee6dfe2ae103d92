/*
 * Static facade that runs StatisticsManager calls, including the inherited Object methods equals,
 * hashCode, notify, notifyAll and toString, through Sync.runOnUIThread. Each method builds a
 * Profiler named after the StatisticsManager method, using the trace level as its flag. It passes
 * a Func, RuntimeException.class and the profiler to runOnUIThread, then calls profiler.log after
 * the call returns.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatisticsManagerSync {
    /**
     * Created for StatisticsManager.class, so output appears under the wrapped class's name.
     */
    public static final Logger logger = LoggerFactory.getLogger(StatisticsManager.class);

    // #equals
    public static boolean equals(final StatisticsManager statisticsManager, final Object obj) {
        final Profiler profiler = new Profiler("StatisticsManager.equals", logger.isTraceEnabled());
        boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                // StatisticsManager does not override equals in its own code, so this is Object
                // identity unless a subclass changes it.
                return statisticsManager.equals(obj);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", obj);
        return result;
    }

    // #getMyStatistics
    public static PendingResult<UserStatistics> getMyStatistics(final StatisticsManager statisticsManager) {
        final Profiler profiler = new Profiler("StatisticsManager.getMyStatistics", logger.isTraceEnabled());
        PendingResult<UserStatistics> result = Sync.runOnUIThread(new Sync.Func<PendingResult<UserStatistics>, RuntimeException>() {
            @Override
            public PendingResult<UserStatistics> apply() {
                // Returns the PendingResult as is. Waiting for the statistics happens outside this
                // wrapper.
                return statisticsManager.getMyStatistics();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    // #hashCode
    public static int hashCode(final StatisticsManager statisticsManager) {
        final Profiler profiler = new Profiler("StatisticsManager.hashCode", logger.isTraceEnabled());
        // The Integer from runOnUIThread is unboxed into a primitive int.
        int result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return statisticsManager.hashCode();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    // #notify
    public static void notify(final StatisticsManager statisticsManager) {
        final Profiler profiler = new Profiler("StatisticsManager.notify", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Object.notify requires the caller to hold the object's monitor, or it throws
                // IllegalMonitorStateException, so the call sits inside synchronized on the same
                // object.
                synchronized (statisticsManager) { statisticsManager.notify(); }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    // #notifyAll
    public static void notifyAll(final StatisticsManager statisticsManager) {
        final Profiler profiler = new Profiler("StatisticsManager.notifyAll", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // The same monitor rule applies to notifyAll.
                synchronized (statisticsManager) { statisticsManager.notifyAll(); }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    // #toString
    public static String toString(final StatisticsManager statisticsManager) {
        final Profiler profiler = new Profiler("StatisticsManager.toString", logger.isTraceEnabled());
        String string = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                // Returns Object's default toString unless it is overridden elsewhere.
                return statisticsManager.toString();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return string;
    }

}
