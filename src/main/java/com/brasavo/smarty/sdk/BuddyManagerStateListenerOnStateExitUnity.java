/*
 * Adapts a DelegateCallbackOO to BuddyManager.StateListener so that only state-exit events reach
 * the delegate, while onStateEnter is empty and does nothing. Identity comes only from the int
 * given to the constructor: hashCode returns it and equals compares it. Two instances built with
 * the same value are therefore equal even when they hold different delegates, so a collection can
 * find or remove a listener by that value. onStateExit hands the manager and state to the delegate
 * inside Sync.run, timed by a Profiler, and logs the profiler afterwards.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuddyManagerStateListenerOnStateExitUnity implements BuddyManager.StateListener {
//-------------------------------------------------------------------------------------------
//  region Fields
//-------------------------------------------------------------------------------------------

    public static final Logger logger = LoggerFactory.getLogger(BuddyManager.StateListener.class);

    /**
     * Caller-supplied identity value, and equals and hashCode rely on it alone. If it changed
     * while the instance sat in a hash-based collection, the listener could no longer be found
     * there.
     */
    private int hashCode;

    private DelegateCallbackOO delegate;
//-------------------------------------------------------------------------------------------
//  endregion
//-------------------------------------------------------------------------------------------

//-------------------------------------------------------------------------------------------
//  region Internal methods
//-------------------------------------------------------------------------------------------

    public BuddyManagerStateListenerOnStateExitUnity(int hashCode, DelegateCallbackOO delegate) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || (getClass() != obj.getClass()))
            return false;

        final BuddyManagerStateListenerOnStateExitUnity that = (BuddyManagerStateListenerOnStateExitUnity) obj;
        // The delegate plays no part here: equality means equal identity values only, which keeps
        // equals consistent with hashCode.
        return this.hashCode == that.hashCode;
    }
//-------------------------------------------------------------------------------------------
//  endregion
//-------------------------------------------------------------------------------------------

//-------------------------------------------------------------------------------------------
//  region Methods
//-------------------------------------------------------------------------------------------

    @Override
    public void onStateEnter(final BuddyManager buddyManager, final BuddyManager.State state) {

    }

    @Override
    public void onStateExit(final BuddyManager buddyManager, final BuddyManager.State state) {
        // The second argument is whether trace logging is on, read afresh on each call.
        final Profiler profiler = new Profiler("BuddyManagerStateListenerOnStateExitUnity.onStateExit", logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(buddyManager, state);
                return null;
            }
        }, RuntimeException.class, profiler);
        // Runs only if Sync.run returns normally; an exception thrown out of it skips this log.
        profiler.log(logger);
    }

    public DelegateCallbackOO getDelegate() {
        return delegate;
    }
//-------------------------------------------------------------------------------------------
//  endregion
//-------------------------------------------------------------------------------------------
}
