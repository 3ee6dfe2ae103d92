/*
 * Adapts a DelegateCallbackO to Buddy.OnlineStateListener, forwarding each online-state change of
 * a buddy to the delegate. hashCode returns the int passed to the constructor, and equals compares
 * only that int between instances of this exact class. Listeners built with the same value are
 * therefore interchangeable in sets and lookups, whichever delegate they hold.
 * onBuddyOnlineStateChanged wraps the delegate call in Sync.run with a Profiler and logs the
 * profiler once the call returns.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity implements Buddy.OnlineStateListener {
//-------------------------------------------------------------------------------------------
//  region Fields
//-------------------------------------------------------------------------------------------

    public static final Logger logger = LoggerFactory.getLogger(Buddy.OnlineStateListener.class);

    /**
     * The only source of identity for equals and hashCode, set once in the constructor and never
     * reassigned.
     */
    private int hashCode;

    private DelegateCallbackO delegate;
//-------------------------------------------------------------------------------------------
//  endregion
//-------------------------------------------------------------------------------------------

//-------------------------------------------------------------------------------------------
//  region Internal methods
//-------------------------------------------------------------------------------------------

    public BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity(int hashCode, DelegateCallbackO delegate) {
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
        // Uses getClass rather than instanceof, so an instance of a subclass never equals an
        // instance of this class.
        if (obj == null || (getClass() != obj.getClass()))
            return false;

        final BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity that = (BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity) obj;
        return this.hashCode == that.hashCode;
    }
//-------------------------------------------------------------------------------------------
//  endregion
//-------------------------------------------------------------------------------------------

//-------------------------------------------------------------------------------------------
//  region Methods
//-------------------------------------------------------------------------------------------

    @Override
    public void onBuddyOnlineStateChanged(final Buddy buddy) {
        final Profiler profiler = new Profiler("BuddyOnlineStateListenerOnBuddyOnlineStateChangedUnity.onBuddyOnlineStateChanged", logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                // The buddy is the only value forwarded, and the Void result of apply is
                // discarded.
                delegate.call(buddy);
                return null;
            }
        }, RuntimeException.class, profiler);
        // Logs the profiler that was passed to Sync.run above; this line is skipped if Sync.run
        // throws.
        profiler.log(logger);
    }

    public DelegateCallbackO getDelegate() {
        return delegate;
    }
//-------------------------------------------------------------------------------------------
//  endregion
//-------------------------------------------------------------------------------------------
}
