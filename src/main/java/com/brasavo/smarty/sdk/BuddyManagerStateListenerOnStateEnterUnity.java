/*
 * Adapts a DelegateCallbackOO to BuddyManager.StateListener. Each state entry is handed to the
 * delegate with the manager and the entered state, run through Sync.run with a Profiler that is
 * logged once the call returns. State exits do nothing, so only entries reach the delegate.
 * Equality and hashing rest only on the int given to the constructor, so a new wrapper built with
 * the same number matches one already held in any equals- or hash-based lookup, such as the
 * manager's listener calls.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuddyManagerStateListenerOnStateEnterUnity implements BuddyManager.StateListener {

    /**
     * The logger is named after BuddyManager.StateListener, and its trace setting is passed to
     * every Profiler created here.
     */
    public static final Logger logger = LoggerFactory.getLogger(BuddyManager.StateListener.class);

    private int hashCode;
    private DelegateCallbackOO delegate;

    public BuddyManagerStateListenerOnStateEnterUnity(int hashCode, DelegateCallbackOO delegate) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        BuddyManagerStateListenerOnStateEnterUnity that = (BuddyManagerStateListenerOnStateEnterUnity) obj;
        // Only the stored number is compared, so two wrappers with different delegates but the
        // same number count as equal.
        return hashCode == that.hashCode;
    }

    @Override
    public void onStateEnter(final BuddyManager buddyManager, final BuddyManager.State state) {
        Profiler profiler = new Profiler("BuddyManagerStateListenerOnStateEnterUnity.onStateEnter", logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(buddyManager, state);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    public DelegateCallbackOO getDelegate() {
        return delegate;
    }

    /**
     * An empty body: exits never reach the delegate.
     */
    @Override
    public void onStateExit(BuddyManager buddyManager, BuddyManager.State state) {}
}
