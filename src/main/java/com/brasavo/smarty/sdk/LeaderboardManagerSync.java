/*
 * Static wrappers that run each LeaderboardManager method through Sync.runOnUIThread and return
 * what that call returned. This includes the Object methods equals, hashCode, toString, notify and
 * notifyAll. Every wrapper follows the same steps. It creates a Profiler named after the wrapped
 * method, enabled only when trace logging is on. It runs the call inside a Sync.Func declared to
 * throw RuntimeException, then logs the profile together with the arguments.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Synchronous wrapper for {@link LeaderboardManager}.
 */
public class LeaderboardManagerSync {
    /**
     * Named after LeaderboardManager, so wrapper output appears under the manager's logger name.
     */
    public static final Logger logger = LoggerFactory.getLogger(LeaderboardManager.class);
    
    public static boolean equals(final LeaderboardManager leaderboardManager, final Object other) {
        // Profiling is active only when this logger has trace enabled. pr.log is called once the
        // result is back.
        Profiler pr = new Profiler("LeaderboardManager.equals", logger.isTraceEnabled());
        Boolean ret = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {

                return leaderboardManager.equals(other);

            }
        }, RuntimeException.class, pr);
        // Arguments are logged by position as arg0, arg1 and so on, in the wrapped method's
        // parameter order.
        pr.log(logger, "arg0: {}", other);
        return ret;
    }

    /**
     * Gives public access to the package-private getLeaderboardSummary. Only the PendingResult
     * comes back here; the server reply arrives through it.
     */
    public static PendingResult<LeaderboardSummary> getLeaderboardSummary(final LeaderboardManager leaderboardManager, final String identifier, final int podiumSize, final int surroundingSize, final LeaderboardSummaryType summaryType, final String lang) {
        Profiler pr = new Profiler("LeaderboardManager.getLeaderboardSummary", logger.isTraceEnabled());
        PendingResult<LeaderboardSummary> ret = Sync.runOnUIThread(new Sync.Func<PendingResult<LeaderboardSummary>, RuntimeException>() {
            @Override
            public PendingResult<LeaderboardSummary> apply() {

                return leaderboardManager.getLeaderboardSummary(identifier, podiumSize, surroundingSize, summaryType, lang);

            }
        }, RuntimeException.class, pr);
        pr.log(logger, "arg0: {}, arg1: {}, arg2: {}, arg3: {}, arg4: {}", identifier, podiumSize, surroundingSize, summaryType, lang);
        return ret;
    }

    public static int hashCode(final LeaderboardManager leaderboardManager) {
        Profiler pr = new Profiler("LeaderboardManager.hashCode", logger.isTraceEnabled());
        Integer ret = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {

                return leaderboardManager.hashCode();

            }
        }, RuntimeException.class, pr);
        pr.log(logger);
        // The Integer produced by the Func is unboxed to int here.
        return ret;
    }

    public static void notify(final LeaderboardManager leaderboardManager) {
        Profiler pr = new Profiler("LeaderboardManager.notify", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {

                // Object.notify requires the running thread to own leaderboardManager's monitor, and
                // the thread running this is the UI thread.
                synchronized (leaderboardManager) { leaderboardManager.notify(); }
                return null;

            }
        }, RuntimeException.class, pr);
        pr.log(logger);
    }

    public static void notifyAll(final LeaderboardManager leaderboardManager) {
        Profiler pr = new Profiler("LeaderboardManager.notifyAll", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {

                // Same monitor rule as notify: the UI thread must own leaderboardManager's monitor.
                synchronized (leaderboardManager) { leaderboardManager.notifyAll(); }
                return null;

            }
        }, RuntimeException.class, pr);
        pr.log(logger);
    }

    /**
     * Follows the same path as getLeaderboardSummary: the call returns a PendingResult, and the
     * score submission completes through it.
     */
    public static PendingResult<Void> submitScore(final LeaderboardManager leaderboardManager, final String leaderboardId, final long score) {
        Profiler pr = new Profiler("LeaderboardManager.submitScore", logger.isTraceEnabled());
        PendingResult<Void> ret = Sync.runOnUIThread(new Sync.Func<PendingResult<Void>, RuntimeException>() {
            @Override
            public PendingResult<Void> apply() {

                return leaderboardManager.submitScore(leaderboardId, score);

            }
        }, RuntimeException.class, pr);
        pr.log(logger, "arg0: {}, arg1: {}", leaderboardId, score);
        return ret;
    }

    public static String toString(final LeaderboardManager leaderboardManager) {
        Profiler pr = new Profiler("LeaderboardManager.toString", logger.isTraceEnabled());
        String ret = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {

                return leaderboardManager.toString();

            }
        }, RuntimeException.class, pr);
        pr.log(logger);
        return ret;
    }
}
