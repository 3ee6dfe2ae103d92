/*
 * Static wrappers around each MatchHistoryManager method, including the Object methods. Each
 * wrapper follows the same steps: it creates a Profiler that is active only when trace logging is
 * on, and passes a closure for the real call to Sync.runOnUIThread with RuntimeException as the
 * allowed exception type. It then logs the arguments through the profiler and returns what
 * runOnUIThread returned. No wrapper keeps state; the manager instance is always passed as the
 * first argument.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchHistoryManagerSync {

    /**
     * Created from MatchHistoryManager.class, so these log lines share the manager's logger name
     * and its level settings.
     */
    public static final Logger  logger = LoggerFactory.getLogger(MatchHistoryManager.class);

    /**
     * The Profiler label names the wrapped method, so its timing lines can be told apart from
     * those of other wrappers.
     */
    public static boolean equals(final MatchHistoryManager   manager, final Object other

                                 ) { Profiler   profiler    = new Profiler("MatchHistoryManager.equals",   logger.isTraceEnabled());
                                 // The Boolean from the closure is unboxed into the primitive
                                 // result.
                                 final boolean result    = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() { @Override public Boolean apply()  { return manager.equals(other                                                                 ); } }, RuntimeException.class, profiler);
                                 // Logged only after the call returns, so an exception from
                                 // runOnUIThread skips this log line.
                                 profiler.log(logger, "arg0: {}", other);
                                 return result; }

    public static PendingResult<PaginatedResult<MatchHistoryRecord>>
            getMatchHistory(final MatchHistoryManager   manager, final int page,    final int pageSize
                                 ) { Profiler   profiler    = new Profiler("MatchHistoryManager.getMatchHistory",   logger.isTraceEnabled());
                                 final PendingResult<PaginatedResult<MatchHistoryRecord>>
                                        result      = Sync.runOnUIThread(new Sync.Func<PendingResult<PaginatedResult<MatchHistoryRecord>>, RuntimeException>() { @Override public PendingResult<PaginatedResult<MatchHistoryRecord>> apply()                         { return manager.getMatchHistory(page,       pageSize      ); } }, RuntimeException.class, profiler);
                                 profiler.log(logger, "arg0: {}, arg1: {}", page, pageSize);
                                 return result; }

    /**
     * Same pattern with no arguments, so the profiler logs only the call itself.
     */
    public static int   hashCode(final MatchHistoryManager   manager
                                 ) { Profiler   profiler    = new Profiler("MatchHistoryManager.hashCode",   logger.isTraceEnabled());
                                 final int      result      = Sync.runOnUIThread(new Sync.Func<Integer,          RuntimeException>() { @Override public Integer          apply()  { return manager.hashCode(                                                                          ); } }, RuntimeException.class, profiler     );
                                 profiler.log(logger);
                                 return result; }

    public static void notify(final MatchHistoryManager   manager
                                 ) { Profiler   profiler    = new Profiler("MatchHistoryManager.notify",   logger.isTraceEnabled());
                                 // Java allows notify only while holding the object's monitor, so
                                 // the call sits in synchronized (manager); without it an
                                 // IllegalMonitorStateException would be thrown.
                                 Sync.runOnUIThread(new Sync.Func<Void,               RuntimeException>() { @Override public Void               apply()  { synchronized (manager) { manager.notify(                                                         ); } return null; } }, RuntimeException.class, profiler      );
                                 profiler.log(logger); }

    public static void notifyAll(final MatchHistoryManager   manager
                                 ) { Profiler   profiler    = new Profiler("MatchHistoryManager.notifyAll",   logger.isTraceEnabled());
                                 // Same monitor rule as notify; every thread waiting on the
                                 // manager is woken.
                                 Sync.runOnUIThread(new Sync.Func<Void,               RuntimeException>() { @Override public Void               apply()  { synchronized (manager) { manager.notifyAll(                                                      ); } return null; } }, RuntimeException.class, profiler      );
                                 profiler.log(logger); }

    public static PendingResult<Void>
            reportMatch(final MatchHistoryManager   manager, final boolean  winner,    final long score
                                 ) { Profiler   profiler    = new Profiler("MatchHistoryManager.reportMatch",   logger.isTraceEnabled());
                                 final PendingResult<Void>
                                        result      = Sync.runOnUIThread(new Sync.Func<PendingResult<Void>,          RuntimeException>() { @Override public PendingResult<Void>          apply()                         { return manager.reportMatch(winner,       score      ); } }, RuntimeException.class, profiler);
                                 profiler.log(logger, "arg0: {}, arg1: {}", winner, score);
                                 return result; }

    /**
     * Returns whatever string the manager's own toString gives.
     */
    public static String toString(final MatchHistoryManager   manager
                                 ) { Profiler   profiler    = new Profiler("MatchHistoryManager.toString",   logger.isTraceEnabled());
                                 final String   result      = Sync.runOnUIThread(new Sync.Func<String,          RuntimeException>() { @Override public String          apply()  { return manager.toString(                                                                          ); } }, RuntimeException.class, profiler     );
                                 profiler.log(logger);
                                 return result; }


}
