/*
 * Adapts ConnectionListener to a delegate callback so that only connection failures are forwarded,
 * through Sync.run, to DelegateCallbackO with the Smarty instance. onConnection and
 * onConnectionLost do nothing. The integer supplied to the constructor serves as this listener's
 * identity: hashCode returns it and equals compares only it and the class. So a new instance built
 * with the same number equals an existing one even when the delegates differ.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connection Events Listener for Unity platform onConnectionFailed callback.
 *
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ConnectionListenerOnConnectionFailedUnity implements ConnectionListener {

    public static final Logger logger = LoggerFactory.getLogger(ConnectionListener.class);

    // Supplied by the caller and returned unchanged by hashCode; it is also the only field equals
    // compares.
    private int hashCode;
    private DelegateCallbackO delegate;

    public ConnectionListenerOnConnectionFailedUnity(int hashCode, DelegateCallbackO delegate) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ConnectionListenerOnConnectionFailedUnity rhs = (ConnectionListenerOnConnectionFailedUnity) obj;
        // The delegate is ignored here, so instances with equal numbers are interchangeable in
        // hash-based collections.
        return hashCode == rhs.hashCode;
    }

    @Override
    public void onConnection(Smarty smarty) {
        // do nothing
    }

    @Override
    public void onConnectionFailed(final Smarty smarty) {
        // Tracing is on only when the ConnectionListener logger has TRACE enabled.
        Profiler profiler = new Profiler("ConnectionListenerOnConnectionFailedUnity.onConnectionFailed", logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            public Void apply() throws RuntimeException {
                // The Smarty instance whose connection failed is passed straight to the delegate.
                delegate.call(smarty);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    @Override
    public void onConnectionLost(Smarty smarty) {
        // do nothing
    }

    public DelegateCallbackO getDelegate() {
        return delegate;
    }
}
