/*
 * Adapts a DelegateCallbackOO to AuthenticationListener by forwarding only onLoginError, passing
 * the Smarty instance and the Error to the delegate; onLogin and onLogout do nothing. The delegate
 * call runs inside Sync.run together with a Profiler, and that profiler is logged afterwards.
 * Equality rests only on the hash code supplied by the caller, so two adapters built with the same
 * code are equal even when their delegates differ. This lets a listener collection find or remove
 * an adapter through a freshly built one.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthenticationListenerOnLoginErrorUnity
    implements AuthenticationListener {

    /**
     * Named after AuthenticationListener rather than this class, so this adapter's output shares
     * that logger.
     */
    public static final Logger logger = LoggerFactory.getLogger(AuthenticationListener.class);

    private DelegateCallbackOO delegate;
    private int hashCode;

    public AuthenticationListenerOnLoginErrorUnity(int hashCode, DelegateCallbackOO delegate) {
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
        final AuthenticationListenerOnLoginErrorUnity that = (AuthenticationListenerOnLoginErrorUnity) other;
        return (hashCode == that.hashCode);
    }

    public void onLogin(Smarty smarty) {

    }

    public void onLoginError(final Smarty smarty, final Error error) {
        // Profiling is turned on only when trace logging is enabled for this logger.
        final Profiler profiler = new Profiler("AuthenticationListenerOnLoginErrorUnity.onLoginError",
                logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(smarty, error);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    public void onLogout(Smarty smarty) {

    }

    public DelegateCallbackOO getDelegate() {
        return delegate;
    }
}
