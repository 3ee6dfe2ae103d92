/*
 * Adapts a DelegateCallbackO to Buddy.DataUpdateListener. Each data update is handed to the
 * delegate with the buddy, run through Sync.run with a Profiler that is logged once the call
 * returns. Equality and hashing rest only on the int given to the constructor, so a new wrapper
 * built with the same number matches one already held in any equals- or hash-based lookup.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuddyDataUpdateListenerOnBuddyDataUpdateUnity implements Buddy.DataUpdateListener {

    /**
     * The logger is named after the listener interface, not this class, and its trace setting is
     * passed to every Profiler this wrapper creates.
     */
    public static final Logger logger = LoggerFactory.getLogger(Buddy.DataUpdateListener.class);

    private int hashCode;
    private DelegateCallbackO delegate;

    public BuddyDataUpdateListenerOnBuddyDataUpdateUnity(int hashCode, DelegateCallbackO delegate) {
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

        BuddyDataUpdateListenerOnBuddyDataUpdateUnity that = (BuddyDataUpdateListenerOnBuddyDataUpdateUnity) obj;
        // Only the stored number is compared, so two wrappers with different delegates but the
        // same number count as equal.
        return hashCode == that.hashCode;
    }

    @Override
    public void onBuddyDataUpdate(final Buddy buddy) {
        Profiler profiler = new Profiler("BuddyDataUpdateListenerOnBuddyDataUpdateUnity.onBuddyDataUpdate", logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(buddy);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    public DelegateCallbackO getDelegate() {
        return delegate;
    }
}
