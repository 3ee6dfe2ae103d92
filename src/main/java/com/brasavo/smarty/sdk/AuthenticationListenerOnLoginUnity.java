/*
 * Adapts a DelegateCallbackO to AuthenticationListener by forwarding only onLogin, with its Smarty
 * instance, to the delegate; the error and logout callbacks are empty. The forwarded call is
 * wrapped in Sync.run together with a Profiler that is logged once the call returns. Equality and
 * hashCode both use only the integer passed to the constructor, so an adapter rebuilt with that
 * same integer matches the registered one in any hash-based or equals-based lookup, whatever its
 * delegate.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationListenerOnLoginUnity
    implements AuthenticationListener {

    public static final Logger logger = LoggerFactory.getLogger(AuthenticationListener.class);

    private DelegateCallbackO delegate;
    private int hashCode;

    public AuthenticationListenerOnLoginUnity(int hashCode, DelegateCallbackO delegate) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        final AuthenticationListenerOnLoginUnity that = (AuthenticationListenerOnLoginUnity) other;
        return (hashCode == that.hashCode);
    }

    public void onLogin(final Smarty smarty) {
        // The profiler records only when trace logging is enabled.
        final Profiler profiler = new Profiler("AuthenticationListenerOnLoginUnity.onLogin",
                logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(smarty);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    public void onLoginError(Smarty smarty, Error error) {

    }

    public void onLogout(Smarty smarty) {

    }

    public DelegateCallbackO getDelegate() {
        return delegate;
    }
}
