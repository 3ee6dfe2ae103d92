/*
 * Static wrappers that take a Room and run one of its methods through Sync.runOnUIThread, each
 * with a Profiler named after that Room method and created with the logger's current trace flag.
 * Every wrapper takes the same three steps: create the Profiler, pass an anonymous Sync.Func whose
 * apply makes the single Room call, then log through the Profiler. Non-void wrappers return the
 * value that the Sync call yields. The class keeps no state besides the shared logger, and all
 * work happens on the Room passed in.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;

public class RoomSync {
    /**
     * Every wrapper shares this logger. Its trace level is the flag given to each Profiler, and
     * log lines go out under the Room category rather than the RoomSync one.
     */
    public static final Logger logger = LoggerFactory.getLogger(Room.class);

    /**
     * Void wrappers use a Func typed Void whose apply returns null, because Sync.Func must always
     * produce a value of its first type argument.
     */
    public static void addUserListener(Room room, final Room.UserListener listener) {
        Profiler p = new Profiler("Room.addUserListener", logger.isTraceEnabled());
        // RuntimeException.class matches the Func's declared exception type, so only unchecked
        // exceptions can come out of the wrapped Room call.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                room.addUserListener(listener);
                return null;
            }
        }, RuntimeException.class, p);
        // Logging runs only after the Sync call has returned, and the pattern records the listener
        // as arg0.
        p.log(logger, "arg0: {}", listener);
    }

    public static boolean containsUserListener(Room room, final Room.UserListener listener) {
        Profiler p = new Profiler("Room.containsUserListener", logger.isTraceEnabled());
        // The Boolean from apply is unboxed into the primitive out, so a null result here would
        // throw NullPointerException.
        boolean out = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return room.containsUserListener(listener);
            }
        }, RuntimeException.class, p);
        p.log(logger, "arg0: {}", listener);
        return out;
    }

    public static int getId(Room room) {
        Profiler p = new Profiler("Room.getId", logger.isTraceEnabled());
        // The Integer result is unboxed into an int in the same way as the Boolean in
        // containsUserListener.
        int out = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return room.getId();
            }
        }, RuntimeException.class, p);
        p.log(logger);
        return out;
    }

    public static Collection<User> getJoinedUsers(Room room) {
        Profiler p = new Profiler("Room.getJoinedUsers", logger.isTraceEnabled());
        // The collection goes back exactly as the Sync call returned it; this wrapper neither
        // copies nor wraps it.
        Collection<User> out = Sync.runOnUIThread(new Sync.Func<Collection<User>, RuntimeException>() {
            @Override
            public Collection<User> apply() {
                return room.getJoinedUsers();
            }
        }, RuntimeException.class, p);
        p.log(logger);
        return out;
    }

    public static int getMaxUsers(Room room) {
        Profiler p = new Profiler("Room.getMaxUsers", logger.isTraceEnabled());
        int out = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return room.getMaxUsers();
            }
        }, RuntimeException.class, p);
        p.log(logger);
        return out;
    }

    public static String getName(Room room) {
        Profiler p = new Profiler("Room.getName", logger.isTraceEnabled());
        String out = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return room.getName();
            }
        }, RuntimeException.class, p);
        p.log(logger);
        return out;
    }

    /**
     * Returns the sfs2x client room that room.getSfsRoom() yields, with the same Profiler and
     * logging steps as the other getters.
     */
    public static sfs2x.client.entities.Room getSfsRoom(Room room) {
        Profiler p = new Profiler("Room.getSfsRoom", logger.isTraceEnabled());
        sfs2x.client.entities.Room out = Sync.runOnUIThread(new Sync.Func<sfs2x.client.entities.Room, RuntimeException>() {
            @Override
            public sfs2x.client.entities.Room apply() {
                return room.getSfsRoom();
            }
        }, RuntimeException.class, p);
        p.log(logger);
        return out;
    }

    public static User getUserById(Room room, final int userId) {
        Profiler p = new Profiler("Room.getUserById", logger.isTraceEnabled());
        // userId is final so that the anonymous Func can capture it; every argument passed into an
        // apply method in this class follows the same rule.
        User out = Sync.runOnUIThread(new Sync.Func<User, RuntimeException>() {
            @Override
            public User apply() {
                return room.getUserById(userId);
            }
        }, RuntimeException.class, p);
        p.log(logger, "arg0: {}", userId);
        return out;
    }

    public static void onSmartFoxExtensionRequest(Room room, final String command, final ISFSObject params) {
        Profiler p = new Profiler("Room.onSmartFoxExtensionRequest", logger.isTraceEnabled());
        // SmartFox extension commands are passed to the Room through the same UI-thread path as
        // the listener and getter calls.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                room.onSmartFoxExtensionRequest(command, params);
                return null;
            }
        }, RuntimeException.class, p);
        // Command and params appear in the trace as arg0 and arg1, in the order they were passed.
        p.log(logger, "arg0: {}, arg1: {}", command, params);
    }

    public static void onSmartFoxRoomVariablesUpdate(Room room, final BaseEvent event) {
        Profiler p = new Profiler("Room.onSmartFoxRoomVariablesUpdate", logger.isTraceEnabled());
        // Room-variable update events are handed to the Room unchanged; the wrapper does not
        // inspect the BaseEvent.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                room.onSmartFoxRoomVariablesUpdate(event);
                return null;
            }
        }, RuntimeException.class, p);
        p.log(logger, "arg0: {}", event);
    }

    public static void onSmartFoxUserEnterRoom(Room room, final sfs2x.client.entities.User user) {
        Profiler p = new Profiler("Room.onSmartFoxUserEnterRoom", logger.isTraceEnabled());
        // Takes the raw sfs2x user rather than the SDK User, so any conversion between the two is
        // left to the Room.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                room.onSmartFoxUserEnterRoom(user);
                return null;
            }
        }, RuntimeException.class, p);
        p.log(logger, "arg0: {}", user);
    }

    public static void onSmartFoxUserExitRoom(Room room, final sfs2x.client.entities.User user) {
        Profiler p = new Profiler("Room.onSmartFoxUserExitRoom", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                room.onSmartFoxUserExitRoom(user);
                return null;
            }
        }, RuntimeException.class, p);
        p.log(logger, "arg0: {}", user);
    }

    public static void removeUserListener(Room room, final Room.UserListener listener) {
        Profiler p = new Profiler("Room.removeUserListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                room.removeUserListener(listener);
                return null;
            }
        }, RuntimeException.class, p);
        p.log(logger, "arg0: {}", listener);
    }

    public static Collection<Integer> toSFSUsersIds(Room room,final Collection<User> users) {
        Profiler p = new Profiler("Room.toSFSUsersIds", logger.isTraceEnabled());
        // The collection of users is handed to the Room unchanged, and the trace afterwards logs
        // that same reference.
        Collection<Integer> out = Sync.runOnUIThread(new Sync.Func<Collection<Integer>, RuntimeException>() {
            @Override
            public Collection<Integer> apply() {
                return room.toSFSUsersIds(users);
            }
        }, RuntimeException.class, p);
        p.log(logger, "arg0: {}", users);
        return out;
    }

    public static String toString(Room room) {
        Profiler p = new Profiler("Room.toString", logger.isTraceEnabled());
        String out = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return room.toString();
            }
        }, RuntimeException.class, p);
        p.log(logger);
        return out;
    }

    public static UserProfile.UpdateListener createUserProfileUpdateListener(Room room) {
        Profiler p = new Profiler("Room.createUserProfileUpdateListener", logger.isTraceEnabled());
        UserProfile.UpdateListener out = Sync.runOnUIThread(new Sync.Func<UserProfile.UpdateListener, RuntimeException>() {
            @Override
            public UserProfile.UpdateListener apply() {
                return room.createUserProfileUpdateListener();
            }
        }, RuntimeException.class, p);
        p.log(logger);
        return out;
    }

    /**
     * A static method with a Room as its first argument overloads Object.equals rather than
     * overriding it, so calls must name RoomSync explicitly.
     */
    public static boolean equals(Room room, final Object other) {
        Profiler p = new Profiler("Room.equals", logger.isTraceEnabled());
        boolean out = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return room.equals(other);
            }
        }, RuntimeException.class, p);
        p.log(logger, "arg0: {}", other);
        return out;
    }

    /**
     * Like equals above, this static overload does not replace Room's own hashCode and returns an
     * unboxed int.
     */
    public static int hashCode(Room room) {
        Profiler p = new Profiler("Room.hashCode", logger.isTraceEnabled());
        int out = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return room.hashCode();
            }
        }, RuntimeException.class, p);
        p.log(logger);
        return out;
    }

    public static void notify(Room room) {
        Profiler p = new Profiler("Room.notify", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Object.notify throws IllegalMonitorStateException unless the caller holds the
                // object's monitor, so the synchronized block takes room's monitor on the thread
                // where apply runs.
                synchronized (room) { room.notify(); }
                return null;
            }
        }, RuntimeException.class, p);
        p.log(logger);
    }

    public static void notifyAll(Room room) {
        Profiler p = new Profiler("Room.notifyAll", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // The monitor rule is the same as in notify, but notifyAll wakes every thread
                // waiting on room, not just one.
                synchronized (room) { room.notifyAll(); }
                return null;
            }
        }, RuntimeException.class, p);
        p.log(logger);
    }

}
