/*
 * Adapts GameRoom.MessageListener to a DelegateCallbackOOO: each onMessage passes the room,
 * message and sender to delegate.call through Sync.run, wrapped in a Profiler. Identity comes from
 * an integer supplied at construction and used for both hashCode and equals, so two wrappers built
 * with the same number count as the same listener.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameRoomMessageListenerOnMessageUnity implements GameRoom.MessageListener {

    public static final Logger logger = LoggerFactory.getLogger(GameRoom.MessageListener.class);

    private int hashCode;
    private DelegateCallbackOOO delegate;

    // ---------------------------------------------------------------------------------------------

    public GameRoomMessageListenerOnMessageUnity(int hashCode, DelegateCallbackOOO delegate) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret;

        if (this == o) ret = true;
        else if (o == null || getClass() != o.getClass()) ret = false;
        else {
            GameRoomMessageListenerOnMessageUnity that = (GameRoomMessageListenerOnMessageUnity) o;
            // Only the stored number is compared, not the delegate. A wrapper with the same number
            // but another delegate is therefore equal to this one, and the exact class check above
            // means a subclass never matches.
            ret = (this.hashCode == that.hashCode);
        }

        return ret;
    }

    // ---------------------------------------------------------------------------------------------

    @Override
    public void onMessage(final GameRoom gameRoom, final Data message, final User sender) {
        final Profiler profiler = new Profiler("GameRoomMessageListenerOnMessageUnity.onMessage", logger.isTraceEnabled());
        // This uses Sync.run rather than runOnUIThread, and the profiler is logged only after it
        // returns normally.
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(gameRoom, message, sender);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    // ---------------------------------------------------------------------------------------------

    public DelegateCallbackOOO getDelegate() {
        return delegate;
    }

}
