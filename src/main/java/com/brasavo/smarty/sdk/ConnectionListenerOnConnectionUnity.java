/*
 * Forwards only the successful-connection event of ConnectionListener to a DelegateCallbackO.
 * onConnection runs the delegate inside Sync.run and logs through a Profiler, while the failed and
 * lost callbacks are empty. Identity comes from the caller's int, not from the delegate.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionListenerOnConnectionUnity implements ConnectionListener {

    /**
     * The logger is named after ConnectionListener, the same one the connection-lost listener
     * uses, so both log under one name.
     */
    public final static Logger logger = LoggerFactory.getLogger(ConnectionListener.class);

    private int hashCode;
    private DelegateCallbackO delegate;

    public ConnectionListenerOnConnectionUnity(int hashCode, DelegateCallbackO delegate) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    /**
     * Only the class and the stored int are compared, so an instance built with 3 equals any other
     * instance of this class built with 3, whatever delegates they hold.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        ConnectionListenerOnConnectionUnity that = (ConnectionListenerOnConnectionUnity) obj;
        return hashCode == that.hashCode;
    }

    @Override
    public void onConnectionFailed(Smarty smarty) {

    }

    @Override
    public void onConnection(final Smarty smarty) {
        Profiler profiler = new Profiler("ConnectionListenerOnConnectionUnity.onConnection", logger.isTraceEnabled());
        // RuntimeException.class is passed to Sync.run along with the profiler, and profiler.log
        // runs after Sync.run returns.
        Sync.run(() -> {
            delegate.call(smarty);
            return null;
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    @Override
    public void onConnectionLost(Smarty smarty) {

    }

    public DelegateCallbackO getDelegate(){
        return delegate;
    }
}
