/*
 * Adapts a DelegateCallbackOO into a Room.UserListener that reacts only when a user leaves a room,
 * passing the room and user to the delegate through Sync.run while enter events do nothing.
 * Identity is the int given at construction, which both hashCode and equals use, so the listener
 * can later be matched by that number alone.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoomUserListenerOnUserExitRoomUnity implements Room.UserListener {
    public static final Logger logger = LoggerFactory.getLogger(Room.UserListener.class);

    private int hashCode;
    private DelegateCallbackOO delegate;

    public RoomUserListenerOnUserExitRoomUnity(int hashCode, DelegateCallbackOO delegate) {
        this.hashCode = hashCode;
        this.delegate = delegate;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) { return true; }
        if(other == null || getClass() != other.getClass()) { return false; }
        RoomUserListenerOnUserExitRoomUnity that = (RoomUserListenerOnUserExitRoomUnity) other;
        // Only the number is compared, so (7, a) equals (7, b) even with different delegates, and
        // equality-based lookups such as RoomSync.containsUserListener match either one.
        return hashCode == that.hashCode;
    }

    public DelegateCallbackOO getDelegate() {
        return delegate;
    }

    /* ********
     * Callbacks
     */

    @Override
    public void onUserEnterRoom(Room room, User user) {}

    @Override
    public void onUserExitRoom(final Room room, final User user) {
        Profiler profiler = new Profiler("RoomUserListenerOnUserExitRoomUnity.onUserExitRoom", logger.isTraceEnabled());
        Sync.run(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() throws RuntimeException {
                delegate.call(room, user);
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }
}
