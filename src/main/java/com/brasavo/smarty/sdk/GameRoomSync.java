/*
 * Static forwarders let a caller holding a GameRoom invoke each of its methods through
 * Sync.runOnUIThread. Each method creates a Profiler named "GameRoom." plus the method name,
 * passing it the logger's trace flag. It wraps the room call in an anonymous Sync.Func and hands
 * that Func to runOnUIThread along with RuntimeException.class and the profiler. It then logs the
 * profiler with any arguments other than the room. Results come back as the Func's boxed return
 * value, and void calls return null from apply. The only state is the shared logger.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;

public class GameRoomSync {
    /**
     * Keyed to GameRoom.class rather than this class, so every forwarder's log lines appear under
     * GameRoom's logger name.
     */
    public static final Logger logger = LoggerFactory.getLogger(GameRoom.class);
    /**
     * Parameters are final because the anonymous Func captures them. The room is the call target
     * and is never logged, so "arg0" in the log call refers to the listener.
     */
    public static void addCountdownListener(final com.brasavo.smarty.sdk.GameRoom room, final GameRoom.CountdownListener listener) {
        Profiler p = new Profiler("GameRoom.addCountdownListener", logger.isTraceEnabled());
        // The Func's type arguments fix the result as Void and the thrown type as
        // RuntimeException, matching RuntimeException.class, so no checked exception has to be
        // declared here.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() { room.addCountdownListener(listener); return null; }}, RuntimeException.class, p);
        // Runs only after runOnUIThread returns. If the room call throws, the exception leaves
        // this method and nothing is logged; the same holds for every forwarder below.
        p.log(logger, "arg0: {}", listener);
    }
    
    public static void addMessageListener(final com.brasavo.smarty.sdk.GameRoom room, final GameRoom.MessageListener listener) {
        Profiler p = new Profiler("GameRoom.addMessageListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() { room.addMessageListener(listener); return null; }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}", listener);
    }
    
    public static void addStateListener(final com.brasavo.smarty.sdk.GameRoom room, final GameRoom.StateListener listener) {
        Profiler p = new Profiler("GameRoom.addStateListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() { room.addStateListener(listener); return null; }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}", listener);
    }
    
    /**
     * The listener type is Room.UserListener, declared on Room rather than GameRoom, yet the call
     * still goes to the GameRoom instance.
     */
    public static void addUserListener(final com.brasavo.smarty.sdk.GameRoom room, final Room.UserListener listener) {
        Profiler p = new Profiler("GameRoom.addUserListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() { room.addUserListener(listener); return null; }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}", listener);
    }
    
    public static void addUserResourcesLoadedListener(final com.brasavo.smarty.sdk.GameRoom room, final GameRoom.UserResourcesLoadedListener listener) {
        Profiler p = new Profiler("GameRoom.addUserResourcesLoadedListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() { room.addUserResourcesLoadedListener(listener); return null; }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}", listener);
    }
    
    /**
     * The answer comes entirely from room.containsCountdownListener. This class does no listener
     * comparison of its own.
     */
    public static boolean containsCountdownListener(final com.brasavo.smarty.sdk.GameRoom room, final GameRoom.CountdownListener listener) {
        Profiler p = new Profiler("GameRoom.containsCountdownListener", logger.isTraceEnabled());
        Boolean rv = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() { @Override public Boolean apply() { return room.containsCountdownListener(listener); }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}", listener);
        // The Boolean is unboxed to boolean here, so a null result from runOnUIThread would throw
        // NullPointerException at this return. The same applies to every other boolean and int
        // forwarder.
        return rv;
    }
    
    public static boolean containsMessageListener(final com.brasavo.smarty.sdk.GameRoom room, final GameRoom.MessageListener listener) {
        Profiler p = new Profiler("GameRoom.containsMessageListener", logger.isTraceEnabled());
        Boolean rv = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() { @Override public Boolean apply() { return room.containsMessageListener(listener); }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}", listener);
        return rv;
    }
    
    public static boolean containsStateListener(final com.brasavo.smarty.sdk.GameRoom room, final GameRoom.StateListener listener) {
        Profiler p = new Profiler("GameRoom.containsStateListener", logger.isTraceEnabled());
        Boolean rv = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() { @Override public Boolean apply() { return room.containsStateListener(listener); }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}", listener);
        return rv;
    }
    
    public static boolean containsUserListener(final com.brasavo.smarty.sdk.GameRoom room, final Room.UserListener listener) {
        Profiler p = new Profiler("GameRoom.containsUserListener", logger.isTraceEnabled());
        Boolean rv = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() { @Override public Boolean apply() { return room.containsUserListener(listener); }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}", listener);
        return rv;
    }
    
    public static boolean containsUserResourcesLoadedListener(final com.brasavo.smarty.sdk.GameRoom room, final GameRoom.UserResourcesLoadedListener listener) {
        Profiler p = new Profiler("GameRoom.containsUserResourcesLoadedListener", logger.isTraceEnabled());
        Boolean rv = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() { @Override public Boolean apply() { return room.containsUserResourcesLoadedListener(listener); }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}", listener);
        return rv;
    }
    
    /**
     * In this static two-argument form the room is the receiver, so room.equals(other) decides the
     * result and only other is logged as arg0.
     */
    public static boolean equals(final com.brasavo.smarty.sdk.GameRoom room, final Object other) {
        Profiler p = new Profiler("GameRoom.equals", logger.isTraceEnabled());
        Boolean rv = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() { @Override public Boolean apply() { return room.equals(other); }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}", other);
        return rv;
    }
    
    /**
     * Returns the boxed Integer unchanged, so a null from the room reaches the caller. By
     * contrast, getId and getMaxUsers unbox their result and would throw on null.
     */
    public static java.lang.Integer getCountdownValue(final com.brasavo.smarty.sdk.GameRoom room) {
        Profiler p = new Profiler("GameRoom.getCountdownValue", logger.isTraceEnabled());
        java.lang.Integer rv = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() { @Override public Integer apply() { return room.getCountdownValue(); }}, RuntimeException.class, p);
        p.log(logger);
        return rv;
    }
    
    /**
     * Declared int, so the Integer from the Func is unboxed. For example, a room id of 7 travels
     * as Integer 7 and leaves as int 7.
     */
    public static int getId(final com.brasavo.smarty.sdk.GameRoom room) {
        Profiler p = new Profiler("GameRoom.getId", logger.isTraceEnabled());
        Integer rv = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() { @Override public Integer apply() { return room.getId(); }}, RuntimeException.class, p);
        p.log(logger);
        return rv;
    }
    
    public static java.util.Collection<com.brasavo.smarty.sdk.User> getJoinedUsers(final com.brasavo.smarty.sdk.GameRoom room) {
        Profiler p = new Profiler("GameRoom.getJoinedUsers", logger.isTraceEnabled());
        java.util.Collection<com.brasavo.smarty.sdk.User> rv = Sync.runOnUIThread(new Sync.Func<Collection<User>, RuntimeException>() { @Override public Collection<User> apply() { return room.getJoinedUsers(); }}, RuntimeException.class, p);
        // Getters pass no arguments to p.log, so their log lines carry only what the profiler
        // records.
        p.log(logger);
        return rv;
    }
    
    public static int getMaxUsers(final com.brasavo.smarty.sdk.GameRoom room) {
        Profiler p = new Profiler("GameRoom.getMaxUsers", logger.isTraceEnabled());
        Integer rv = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() { @Override public Integer apply() { return room.getMaxUsers(); }}, RuntimeException.class, p);
        p.log(logger);
        return rv;
    }
    
    public static String getName(final com.brasavo.smarty.sdk.GameRoom room) {
        Profiler p = new Profiler("GameRoom.getName", logger.isTraceEnabled());
        String rv = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() { @Override public String apply() { return room.getName(); }}, RuntimeException.class, p);
        p.log(logger);
        return rv;
    }
    
    public static com.brasavo.smarty.sdk.User getStartingPlayer(final com.brasavo.smarty.sdk.GameRoom room) {
        Profiler p = new Profiler("GameRoom.getStartingPlayer", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.User rv = Sync.runOnUIThread(new Sync.Func<User, RuntimeException>() { @Override public User apply() { return room.getStartingPlayer(); }}, RuntimeException.class, p);
        p.log(logger);
        return rv;
    }
    
    public static GameRoom.State getState(final com.brasavo.smarty.sdk.GameRoom room) {
        Profiler p = new Profiler("GameRoom.getState", logger.isTraceEnabled());
        GameRoom.State rv = Sync.runOnUIThread(new Sync.Func<GameRoom.State, RuntimeException>() { @Override public GameRoom.State apply() { return room.getState(); }}, RuntimeException.class, p);
        p.log(logger);
        return rv;
    }
    
    /**
     * The id is captured by the Func and also logged as arg0. Whatever room.getUserById returns
     * for an unmatched id, including null, is passed through unchanged.
     */
    public static com.brasavo.smarty.sdk.User getUserById(final com.brasavo.smarty.sdk.GameRoom room, final int id) {
        Profiler p = new Profiler("GameRoom.getUserById", logger.isTraceEnabled());
        com.brasavo.smarty.sdk.User rv = Sync.runOnUIThread(new Sync.Func<User, RuntimeException>() { @Override public User apply() { return room.getUserById(id); }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}", id);
        return rv;
    }
    
    /**
     * Returns the room's own hashCode, routed through runOnUIThread like every other call here.
     */
    public static int hashCode(final com.brasavo.smarty.sdk.GameRoom room) {
        Profiler p = new Profiler("GameRoom.hashCode", logger.isTraceEnabled());
        Integer rv = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() { @Override public Integer apply() { return room.hashCode(); }}, RuntimeException.class, p);
        p.log(logger);
        return rv;
    }
    
    public static boolean isMeStarts(final com.brasavo.smarty.sdk.GameRoom room) {
        Profiler p = new Profiler("GameRoom.isMeStarts", logger.isTraceEnabled());
        Boolean rv = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() { @Override public Boolean apply() { return room.isMeStarts(); }}, RuntimeException.class, p);
        p.log(logger);
        return rv;
    }
    
    /**
     * The user is both the argument of the room query and the logged arg0.
     */
    public static boolean isUserResourcesLoaded(final com.brasavo.smarty.sdk.GameRoom room, final com.brasavo.smarty.sdk.User user) {
        Profiler p = new Profiler("GameRoom.isUserResourcesLoaded", logger.isTraceEnabled());
        Boolean rv = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() { @Override public Boolean apply() { return room.isUserResourcesLoaded(user); }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}", user);
        return rv;
    }
    
    public static void notify(final com.brasavo.smarty.sdk.GameRoom room) {
        Profiler p = new Profiler("GameRoom.notify", logger.isTraceEnabled());
        // Object.notify must be called by a thread holding the object's monitor, or Java throws
        // IllegalMonitorStateException. The synchronized block sits inside the Func so the lock is
        // taken on whichever thread actually executes apply.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() { synchronized (room) { room.notify(); } return null; }}, RuntimeException.class, p);
        p.log(logger);
    }
    
    public static void notifyAll(final com.brasavo.smarty.sdk.GameRoom room) {
        Profiler p = new Profiler("GameRoom.notifyAll", logger.isTraceEnabled());
        // Same monitor rule as notify. notifyAll wakes every thread waiting on room's monitor
        // rather than just one.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() { synchronized (room) { room.notifyAll(); } return null; }}, RuntimeException.class, p);
        p.log(logger);
    }
    
    /**
     * The SmartFox command name and ISFSObject params reach the room unchanged. Both are logged,
     * as arg0 and arg1 in that order.
     */
    public static void onSmartFoxExtensionRequest(final com.brasavo.smarty.sdk.GameRoom room, final java.lang.String command, final ISFSObject params) {
        Profiler p = new Profiler("GameRoom.onSmartFoxExtensionRequest", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() { room.onSmartFoxExtensionRequest(command, params); return null; }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}, arg1: {}", command, params);
    }
    
    /**
     * The raw SmartFox BaseEvent is forwarded as is, and the event object itself is what gets
     * logged.
     */
    public static void onSmartFoxRoomVariablesUpdate(final com.brasavo.smarty.sdk.GameRoom room, final BaseEvent event) {
        Profiler p = new Profiler("GameRoom.onSmartFoxRoomVariablesUpdate", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() { room.onSmartFoxRoomVariablesUpdate(event); return null; }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}", event);
    }
    
    /**
     * Removal forwards exactly like the add methods. Whatever the room does with a listener it
     * does not hold is left to GameRoom.
     */
    public static void removeCountdownListener(final com.brasavo.smarty.sdk.GameRoom room, final GameRoom.CountdownListener listener) {
        Profiler p = new Profiler("GameRoom.removeCountdownListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() { room.removeCountdownListener(listener); return null; }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}", listener);
    }
    
    public static void removeMessageListener(final com.brasavo.smarty.sdk.GameRoom room, final GameRoom.MessageListener listener) {
        Profiler p = new Profiler("GameRoom.removeMessageListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() { room.removeMessageListener(listener); return null; }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}", listener);
    }
    
    public static void removeStateListener(final com.brasavo.smarty.sdk.GameRoom room, final GameRoom.StateListener listener) {
        Profiler p = new Profiler("GameRoom.removeStateListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() { room.removeStateListener(listener); return null; }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}", listener);
    }
    
    public static void removeUserListener(final com.brasavo.smarty.sdk.GameRoom room, final Room.UserListener listener) {
        Profiler p = new Profiler("GameRoom.removeUserListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() { room.removeUserListener(listener); return null; }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}", listener);
    }
    
    public static void removeUserResourcesLoadedListener(final com.brasavo.smarty.sdk.GameRoom room, final GameRoom.UserResourcesLoadedListener listener) {
        Profiler p = new Profiler("GameRoom.removeUserResourcesLoadedListener", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() { room.removeUserResourcesLoadedListener(listener); return null; }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}", listener);
    }
    
    /**
     * All three sendMessage overloads share the profiler name GameRoom.sendMessage, so their log
     * lines differ only in the logged arguments. This form has one argument, the single-recipient
     * form has two, and the collection form has two with the whole collection second.
     */
    public static void sendMessage(final com.brasavo.smarty.sdk.GameRoom room, final Data message) {
        Profiler p = new Profiler("GameRoom.sendMessage", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() { room.sendMessage(message); return null; }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}", message);
    }
    
    public static void sendMessage(final com.brasavo.smarty.sdk.GameRoom room, final Data message, final com.brasavo.smarty.sdk.User recipient) {
        Profiler p = new Profiler("GameRoom.sendMessage", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() { room.sendMessage(message, recipient); return null; }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}, arg1: {}", message, recipient);
    }
    
    public static void sendMessage(final com.brasavo.smarty.sdk.GameRoom room, final Data message, final java.util.Collection<com.brasavo.smarty.sdk.User> recipients) {
        Profiler p = new Profiler("GameRoom.sendMessage", logger.isTraceEnabled());
        // The recipients collection is passed to the room by reference and also logged, so its
        // toString appears in the trace line.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() { room.sendMessage(message, recipients); return null; }}, RuntimeException.class, p);
        p.log(logger, "arg0: {}, arg1: {}", message, recipients);
    }
    
    public static void sendPong(final com.brasavo.smarty.sdk.GameRoom room) {
        Profiler p = new Profiler("GameRoom.sendPong", logger.isTraceEnabled());
        // Only the room is captured, so the Func closes over nothing else and the log line carries
        // no arguments.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() { room.sendPong(); return null; }}, RuntimeException.class, p);
        p.log(logger);
    }
    
    public static void sendReady(final com.brasavo.smarty.sdk.GameRoom room) {
        Profiler p = new Profiler("GameRoom.sendReady", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() { room.sendReady(); return null; }}, RuntimeException.class, p);
        p.log(logger);
    }
    
    public static void setMyResourcesLoaded(final com.brasavo.smarty.sdk.GameRoom room) {
        Profiler p = new Profiler("GameRoom.setMyResourcesLoaded", logger.isTraceEnabled());
        // Like sendReady and sendPong, this takes no value besides the room and logs no arguments.
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() { @Override public Void apply() { room.setMyResourcesLoaded(); return null; }}, RuntimeException.class, p);
        p.log(logger);
    }
    
    public static String toString(final com.brasavo.smarty.sdk.GameRoom room) {
        Profiler p = new Profiler("GameRoom.toString", logger.isTraceEnabled());
        // Even the room's toString goes through runOnUIThread. Every forwarder in this class does
        // so, without exception.
        String rv = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() { @Override public String apply() { return room.toString(); }}, RuntimeException.class, p);
        p.log(logger);
        return rv;
    }
    
}
