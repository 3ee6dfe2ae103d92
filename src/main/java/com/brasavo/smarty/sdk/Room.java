/*
 * Mirrors one joined server room on the client. It wraps the SmartFox room entity, keeps the
 * room's users indexed by ID and by name, and tells UserListener objects when a user enters or
 * exits. Users present when the room object is built are indexed at once and get no notification.
 * Later arrivals come from the room manager through onSmartFoxUserEnterRoom and
 * onSmartFoxUserExitRoom and pass through RoomUserStateMachine. That machine holds a newcomer in
 * pendingUsers until its profile reports an update, and only then indexes the user and announces
 * the entry. The state classes read the two maps and the pending set to work out each user's
 * state, and change them on every transition.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.ErrorMessage;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.SparseArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;

/**
 * This class is used as base class to represent supported room types.
 *
 * @see GameRoom
 * @see LobbyRoom
 *
 */
public class Room {

    static final String ROOM_VARIABLE_CLOSE_WHEN_OWNER_LEAVE = "closeWhenOwnerLeave";
    
    private static final Logger logger = LoggerFactory.getLogger(Room.class);

    protected Smarty smarty;
    /**
     * Source of the room ID, name and max user count, which the getters read from here each time
     * rather than caching.
     */
    private sfs2x.client.entities.Room sfsRoom;

    /**
     * Membership here is what RoomUserStateMachine treats as the in-room state; the in-room
     * state's enter and exit hooks add and remove a user in this map and usersByName together.
     */
    private SparseArray<User> usersById;
    private Map<String, User> usersByName;
    /**
     * Users who entered but whose profile has not reported an update yet. They are in neither map,
     * so getUserById and getJoinedUsers do not return them.
     */
    private Set<User> pendingUsers;

    protected Listeners<UserListener> userListeners;

    /**
     * One listener instance, created once in the constructor, is attached to the profile of every
     * pending user and detached when that user stops waiting, so add and remove always get the
     * same object.
     */
    protected UserProfile.UpdateListener userProfileUpdateListener;

    private RoomUserStateMachine roomUserStateMachine;

    Room(Smarty smarty, sfs2x.client.entities.Room sfsRoom) {
        this.smarty = smarty;
        this.sfsRoom = sfsRoom;

        this.usersById = new SparseArray<User>();
        this.usersByName = new HashMap<String, User>();
        this.pendingUsers = new HashSet<User>();

        this.userListeners = new Listeners<UserListener>(this);

        this.userProfileUpdateListener = createUserProfileUpdateListener();

        this.roomUserStateMachine = new RoomUserStateMachine();

        // Users already in the room are indexed directly, without the state machine, so no
        // onUserEnterRoom is sent for them. The entry matching the local user's ID is stored as
        // the shared mySelf object rather than a fresh wrapper.
        for (sfs2x.client.entities.User sfsUser : sfsRoom.getUserList()) {
            if (smarty.getMySelf().getId() == sfsUser.getId()) {
                User mySelf = smarty.getMySelf();
                usersById.put(mySelf.getId(), mySelf);
                usersByName.put(mySelf.getName(), mySelf);
            } else {
                User user = new User(smarty, sfsUser, null);
                usersById.put(user.getId(), user);
                usersByName.put(user.getName(), user);
            }
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s id: %d, name: %s}",
                getClass().getSimpleName(), getId(), getName());
    }

    @Override
    public boolean equals(Object o) {
        // Rooms compare by server room ID only, so two wrappers of the same room are equal
        // whatever their subclass.
        if (o instanceof Room) {
            Room room = (Room) o;
            return getId() == room.getId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    /**
     * Returns room ID
     */
    public int getId() {
        return getSfsRoom().getId();
    }

    /**
     * Returns room name
     */
    public String getName() {
        return getSfsRoom().getName();
    }

    /**
     * Returns underlying SmartFox room object
     */
    sfs2x.client.entities.Room getSfsRoom() {
        return sfsRoom;
    }

    /**
     * Gets room user by it's ID. Returns <code>null</code> if user with
     * specified ID does not exists in the room.
     *
     * @param id Room user ID
     * @return Room user
     */
    public User getUserById(int id) {
        return usersById.get(id);
    }

    /**
     * Gets collection of room users
     *
     * @return All room users collection
     */
    public Collection<User> getJoinedUsers() {
        // Returns the values view of the name map, not a copy, so later enters and exits show
        // through it; pending users are absent.
        return usersByName.values();
    }

    /**
     * Returns max number of users, which can be in room at the same time.
     *
     * @return Max number of users which can join room
     */
    public int getMaxUsers() {
        return getSfsRoom().getMaxUsers();
    }

    /**
     * Object implementing this interface can be used to receive
     * user enter/exit notifications
     */
    public interface UserListener {

        /**
         * User joined room
         *
         * @param room Room where user joined
         * @param user User who joined room
         */
        void onUserEnterRoom(Room room, User user);

        /**
         * User left room
         *
         * @param room Room which user left
         * @param user User who left room
         */
        void onUserExitRoom(Room room, User user);
    }

    /**
     * Checks specified {@link UserListener} been added to the listeners list
     *
     * @param listener A listener to check
     * @return <code>true</code> is specified listener already contained in
     * listeners list
     */
    public boolean containsUserListener(UserListener listener) {
        return userListeners.containsListener(listener);
    }

    /**
     * Adds an object to the listeners list to receive notifications about user
     * enter/exit.
     *
     * @param listener Listener to add
     */
    public void addUserListener(UserListener listener) {
        userListeners.addListener(listener);
    }

    /**
     * Removes an object added with {@link #addUserListener(UserListener)} from
     * listeners list.
     *
     * @param listener Listener to remove
     */
    public void removeUserListener(UserListener listener) {
        userListeners.removeListener(listener);
    }

    /**
     * Called only from the in-room state's onEnter, after the user is in both maps, so callbacks
     * can already look the user up.
     */
    private void notifyUserEnter(final User user) {

        logger.debug("Notify user enter room. room: {}, user: {}, smarty: {}", this, user, smarty);

        userListeners.notifyListeners(new Listeners.Notifier<UserListener>() {
            @Override
            public void notify(UserListener listener) {
                listener.onUserEnterRoom(Room.this, user);
            }
        });
    }

    /**
     * Called only from the in-room state's onExit, after the user has been removed from both maps.
     */
    private void notifyUserExit(final User user) {

        logger.debug("Notify user exit room. room: {}, user: {}, smarty: {}", this, user, smarty);

        userListeners.notifyListeners(new Listeners.Notifier<UserListener>() {
            @Override
            public void notify(final UserListener listener) {
                listener.onUserExitRoom(Room.this, user);
            }
        });
    }

    /**
     * Returns null for null input. Otherwise it returns a new list of IDs in the collection's
     * iteration order; an empty collection gives an empty list, and duplicates stay.
     */
    protected Collection<Integer> toSFSUsersIds(Collection<User> users) {

        Collection<Integer> ids = null;

        if (users != null) {
            ids = new ArrayList<Integer>();
            for (User user : users) {
                ids.add(user.getId());
            }
        }

        return ids;
    }

    /**
     * A fresh wrapper is built for each event. The state machine finds the user's state by ID in
     * usersById and by set membership in pendingUsers.
     */
    void onSmartFoxUserEnterRoom(sfs2x.client.entities.User sfsUser) {
        User user = new User(smarty, sfsUser, null);
        roomUserStateMachine.onUserEnterRoom(user);
    }

    void onSmartFoxUserExitRoom(sfs2x.client.entities.User sfsUser) {
        User user = new User(smarty, sfsUser, null);
        roomUserStateMachine.onUserExitRoom(user);
    }

    /**
     * Maps the profile back to its owner and feeds the update to the state machine like any other
     * event.
     */
    UserProfile.UpdateListener createUserProfileUpdateListener() {
        return new UserProfile.UpdateListener() {
            @Override
            public void onUpdate(UserProfile profile) {
                User user = profile.getOwner();
                roomUserStateMachine.onUserProfileUpdate(user, profile);
            }
        };
    }

    /**
     * Holds no per-user state of its own: getRoomUserState derives it each time from usersById and
     * pendingUsers, and each transition changes those collections. Events that are not valid in
     * the current state go to the Smarty error handler and leave the collections unchanged.
     */
    class RoomUserStateMachine {

        private UserIsNotInRoom userIsNotInRoom = new UserIsNotInRoom();
        private UserIsWaitingForProfile userIsWaitingForProfile = new UserIsWaitingForProfile();
        private UserIsInRoom userIsInRoom = new UserIsInRoom();

        public void onUserEnterRoom(User user) {
            getRoomUserState(user).onUserEnterRoom(user);
        }

        public void onUserProfileUpdate(User user, UserProfile profile) {
            getRoomUserState(user).onUserProfileUpdate(user, profile);
        }

        public void onUserExitRoom(User user) {
            getRoomUserState(user).onUserExitRoom(user);
        }

        /**
         * usersById is checked first, so the in-room state wins over pending. Example: a user who
         * entered and is awaiting a profile is found only in pendingUsers and gets the waiting
         * state.
         */
        RoomUserState getRoomUserState(User user) {

            RoomUserState state;

            User roomUser = usersById.get(user.getId());
            if (roomUser != null) {
                state = userIsInRoom;
            } else {
                if (pendingUsers.contains(user)) {
                    state = userIsWaitingForProfile;
                } else {
                    state = userIsNotInRoom;
                }
            }

            return state;
        }

        /**
         * The current state is read before the target's onEnter runs, because onEnter changes the
         * collections that decide the state; reversed, onExit would run on the new state. Example:
         * moving from waiting to in-room first drops the profile listener and the pending entry,
         * then indexes the user and notifies entry.
         */
        public void switchUserState(User user, RoomUserState state) {
            getRoomUserState(user).onExit(user);
            state.onEnter(user);
        }

        /**
         * Reached only from the waiting state once the profile arrives. Its enter and exit hooks
         * are the only code after construction that changes the two maps, and the only callers of
         * the notify methods.
         */
        class UserIsInRoom implements RoomUserState {

            @Override
            public void onEnter(User user) {

                logger.trace("User enter room. room: {}, user: {}, smarty: {}", Room.this, user, smarty);

                usersById.put(user.getId(), user);
                usersByName.put(user.getName(), user);

                notifyUserEnter(user);
            }

            @Override
            public void onExit(User user) {

                logger.trace("User exit room. room: {}, user: {}, smarty: {}", Room.this, user, smarty);

                usersById.remove(user.getId());
                usersByName.remove(user.getName());

                notifyUserExit(user);
            }

            @Override
            public void onUserEnterRoom(User user) {
                // Invalid-event handlers build a message with ErrorMessage and pass a
                // RuntimeException to the error handler instead of throwing it here.
                RuntimeException e = new RuntimeException(ErrorMessage.withContext("Room: " + Room.this)
                        .withCause("User enters room which he has already entered. user: " + user)
                        .withSolutionReportBug()
                        .toString());
                smarty.getErrorHandler().reportError(e);
            }

            @Override
            public void onUserProfileUpdate(User user, UserProfile profile) {
                RuntimeException e = new RuntimeException(ErrorMessage.withContext("Room: " + Room.this)
                        .withCause("User receives profile data which he has already received. user: " + user)
                        .withSolutionReportBug()
                        .toString());
                smarty.getErrorHandler().reportError(e);
            }

            @Override
            public void onUserExitRoom(User user) {
                switchUserState(user, userIsNotInRoom);
            }
        }

        /**
         * A pending user is in neither map. Leaving while pending removes the listener and the
         * pending entry but sends no exit notification, since no entry was ever announced.
         */
        class UserIsWaitingForProfile implements RoomUserState {

            @Override
            public void onEnter(User user) {

                logger.trace("User started waiting for a profile. room: {}, user: {}, smarty: {}", Room.this, user, smarty);

                // The user is marked pending before the listener is attached, so the waiting state
                // is in place for any update the listener delivers.
                pendingUsers.add(user);
                user.getProfile().addUpdateListener(userProfileUpdateListener);
            }

            @Override
            public void onExit(User user) {

                logger.trace("User finished waiting for a profile. room: {}, user: {}, smarty: {}", Room.this, user, smarty);

                // The listener comes off first, so a later profile update cannot re-enter the
                // machine for a user who is no longer waiting.
                user.getProfile().removeUpdateListener(userProfileUpdateListener);
                pendingUsers.remove(user);
            }

            @Override
            public void onUserEnterRoom(User user) {
                RuntimeException e = new RuntimeException(ErrorMessage.withContext("Room: " + Room.this)
                        .withCause("User enters room which he has already entered and started waiting for a profile. user: " + user)
                        .withSolutionReportBug()
                        .toString());
                smarty.getErrorHandler().reportError(e);
            }

            @Override
            public void onUserProfileUpdate(User user, UserProfile profile) {

                logger.trace("User profile received. room: {}, user: {}, smarty: {}", Room.this, user, smarty);

                switchUserState(user, userIsInRoom);
            }

            @Override
            public void onUserExitRoom(User user) {
                switchUserState(user, userIsNotInRoom);
            }
        }

        /**
         * The default for any user in neither collection; its enter and exit hooks are empty
         * because this state holds nothing to set up or undo.
         */
        class UserIsNotInRoom implements RoomUserState {

            @Override
            public void onEnter(User user) {
                // do nothing
            }

            @Override
            public void onExit(User user) {
                // do nothing
            }

            @Override
            public void onUserEnterRoom(User user) {
                switchUserState(user, userIsWaitingForProfile);
            }

            @Override
            public void onUserProfileUpdate(User user, UserProfile profile) {
                RuntimeException e = new RuntimeException(ErrorMessage.withContext("Room: " + Room.this)
                        .withCause("Received user profile data for a user which is not present in the room. user: " + user)
                        .withSolutionReportBug()
                        .toString());
                smarty.getErrorHandler().reportError(e);
            }

            @Override
            public void onUserExitRoom(User user) {
                RuntimeException e = new RuntimeException(ErrorMessage.withContext("Room: " + Room.this)
                        .withCause("User exits room which he didn't enter. user: " + user)
                        .withSolutionReportBug()
                        .toString());
                smarty.getErrorHandler().reportError(e);
            }
        }
    }

    interface RoomUserState {
        void onEnter(User user);
        void onExit(User user);
        void onUserEnterRoom(User user);
        void onUserProfileUpdate(User user, UserProfile profile);
        void onUserExitRoom(User user);
    }

    /**
     * Does nothing in the base class. RoomManager routes variable updates and room-tagged
     * extension responses here by room ID, and subclasses in this package can override these
     * hooks.
     */
    void onSmartFoxRoomVariablesUpdate(BaseEvent event) {
        // do nothing
    }

    void onSmartFoxExtensionRequest(String cmd, ISFSObject params) {
        // do nothing
    }
}
