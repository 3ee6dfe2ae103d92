/*
 * Adapts a DelegateCallbackOO to GameRoom.UserResourcesLoadedListener. When a user's resources are
 * reported loaded, the game room and the user are passed to the delegate in that order, via
 * Sync.run with a Profiler, and the profiler is logged afterward. The integer given at
 * construction is both the hash code and the only value equals compares.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity implements GameRoom.UserResourcesLoadedListener {
    /**
     * Named after the listener interface, so log output appears under that name rather than this
     * class's.
     */
    public static final Logger logger = LoggerFactory.getLogger(GameRoom.UserResourcesLoadedListener.class);
    private int hashCode;
    private DelegateCallbackOO delegate;
    public GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity(int hashCode, DelegateCallbackOO delegate) {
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

        GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity that = (GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity) o;

        // Delegates play no part in equality: two wrappers with the same number are equal even
        // when they hold different callbacks.
        return hashCode == that.hashCode;
    }

    @Override
    public void onUserResourcesLoaded(final GameRoom gameRoom, final User user) {
        Profiler profiler = new Profiler("GameRoomUserResourcesLoadedListenerOnUserResourcesLoadedUnity.onUserResourcesLoaded", logger.isTraceEnabled());
        // The argument order matters: gameRoom goes first and user second, matching the
        // two-argument delegate call.
        Sync.run(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() throws RuntimeException { delegate.call(gameRoom, user); return null; }}, RuntimeException.class, profiler);
        // Skipped when the delegate throws, because nothing here catches around Sync.run.
        profiler.log(logger);
    }

    public DelegateCallbackOO getDelegate() { return delegate; }
}
