/*
 * Adapts a DelegateCallbackO to GameRoom.StateListener. On each state change the room is passed to
 * the delegate through Sync.run, with a Profiler, and the profiler is logged afterward. The
 * integer given at construction is both the hash code and the only value equals compares.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameRoomStateListenerOnStateChangeUnity implements GameRoom.StateListener {
    /**
     * Named after the listener interface, so these log lines fall under GameRoom.StateListener
     * rather than this class.
     */
    public static final Logger logger = LoggerFactory.getLogger(GameRoom.StateListener.class);
    private int hashCode;
    private DelegateCallbackO delegate;
    public GameRoomStateListenerOnStateChangeUnity(int hashCode, DelegateCallbackO delegate) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null)
            return false;

        if (getClass() != o.getClass())
            return false;

        GameRoomStateListenerOnStateChangeUnity that = (GameRoomStateListenerOnStateChangeUnity) o;

        // Only the stored number is compared. A second wrapper built with the same number but a
        // different delegate counts as equal to the first.
        return hashCode == that.hashCode;
    }

    @Override
    public void onStateChange(final GameRoom room) {
        Profiler profiler = new Profiler("GameRoomStateListenerOnStateChangeUnity.onStateChange", logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() throws RuntimeException { delegate.call(room); return null; }}, RuntimeException.class, profiler);
        // Reached only if Sync.run returns normally. An exception from the delegate skips this log
        // call.
        profiler.log(logger);
    }

    public DelegateCallbackO getDelegate() { return delegate; }
}
