/*
 * Tracks the rooms the local user has joined and turns SmartFox client events into room join, join
 * error and leave callbacks for RoomListener objects. A single event listener, registered at
 * construction, dispatches on the event type. User enter and exit events, variable updates and
 * room-tagged extension responses go to the matching Room, which handles its own users. A joined
 * room is indexed at once, but its onRoomJoin is held in pendingJoinRooms until every user present
 * at join has a profile, tracked through one shared profile listener. Request methods only send to
 * the server; local state changes when the matching events come back, and logout or connection
 * loss drops it all.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.SparseArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.CreateRoomRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.RoomSettings;

class RoomManager {

    private static final Logger logger = LoggerFactory.getLogger(RoomManager.class);

    private Smarty smarty;

    /**
     * Each joined room is kept in both maps from its roomJoin event until it is left or cleanup
     * runs. Most handlers look rooms up by name, while variable updates, extension responses and
     * getRoomById use the ID.
     */
    private SparseArray<Room> roomsById;
    private Map<String, Room> roomsByName;

    /**
     * Rooms that are already indexed but whose onRoomJoin is held because some users present at
     * join had an empty profile; getRoomById still returns them.
     */
    private Set<Room> pendingJoinRooms;
    /**
     * One instance is attached to each waiting profile across all pending rooms. Whether a profile
     * still holds it is how the listener counts who is still waiting.
     */
    private UserProfile.UpdateListener userProfileUpdateListener;

    private Listeners<RoomListener> roomListeners;

    RoomManager(Smarty smarty) {
        this.smarty = smarty;
        this.roomsById = new SparseArray<Room>();
        this.roomsByName = new HashMap<String, Room>();
        this.pendingJoinRooms = new HashSet<Room>();
        this.userProfileUpdateListener = createUserProfileUpdateListener();
        this.roomListeners = new Listeners<RoomListener>(this);
        // init runs last, so every field is set before the event listener is handed to the
        // dispatcher.
        init();
    }

    private void init() {
        smarty.getSmartFoxEventDispatcher().addListener(createSmartFoxEventListener());
    }

    /**
     * Drops the room lookups and the rooms still waiting for profiles, with their profile
     * listeners, without sending onRoomLeave for the rooms that were held.
     */
    private void cleanup() {
        // Only pending rooms are scanned, because profile listeners are attached only to users of
        // rooms that go into the pending set.
        for (Room room : pendingJoinRooms) {
            for (User user : room.getJoinedUsers()) {
                if (user.getProfile().containsUpdateListener(userProfileUpdateListener)) {
                    user.getProfile().removeUpdateListener(userProfileUpdateListener);
                }
            }
        }
        pendingJoinRooms.clear();
        roomsById.clear();
        roomsByName.clear();
    }

    void createAndJoinLobbyRoom(String roomName, String roomPassword, GameSettings gameSettings) {

        logger.debug("Create and join lobby room. roomName: {}, gameSettings: {}, smarty: {}", roomName, gameSettings, smarty);

        RoomSettings sfsRoomSettings = LobbyRoom.createRoomSettings(roomName, roomPassword, gameSettings,
                smarty.getMySelf().getId());

        // The true flag asks the server to join the creator to the new room, so success arrives as
        // a roomJoin event handled below.
        CreateRoomRequest sfsRoomCreateRequest = new CreateRoomRequest(sfsRoomSettings, true);
        smarty.getSmartFox().send(sfsRoomCreateRequest);
    }

    void joinLobbyRoom(int roomId, String roomPassword) {

        logger.debug("Join lobby room. lobbyRoomId: {}, smarty: {}", roomId, smarty);

        // Nothing is recorded locally; the result arrives later as a roomJoin or roomJoinError
        // event.
        JoinRoomRequest sfsRoomJoinRequest = new JoinRoomRequest(Integer.valueOf(roomId), roomPassword);
        smarty.getSmartFox().send(sfsRoomJoinRequest);
    }

    void leaveRoom(Room room) {

        logger.debug("Leave room. roomName: {}, smarty: {}", room.getName(), smarty);

        // The room stays indexed until the server reports the local user's userExitRoom, which
        // onSmartFoxUserExitRoom turns into onSmartFoxRoomLeave.
        LeaveRoomRequest sfsRoomLeaveRequest = new LeaveRoomRequest(room.getSfsRoom());
        smarty.getSmartFox().send(sfsRoomLeaveRequest);
    }

    /**
     * Gets room by it's ID. Return <code>null</code> if room with specified ID
     * does not exists.
     *
     * @param id Room ID
     * @return Room
     */
    Room getRoomById(int id) {
        return roomsById.get(id);
    }

    /**
     * Object implementing this interface can be used to receive
     * room join/leave notifications
     */
    interface RoomListener {

        /**
         * Joined room
         *
         * @param room Room where user joined
         */
        void onRoomJoin(RoomManager roomManager, Room room);

        /**
         * Can't join room
         *
         * @param error Error
         */
        void onRoomJoinError(RoomManager roomManager, Error error);

        /**
         * User left room
         *
         * @param room Room which user left
         */
        void onRoomLeave(RoomManager roomManager, Room room);
    }

    /**
     * Checks specified {@link RoomListener} been added to the listeners list
     *
     * @param listener A listener to check
     * @return <code>true</code> is specified listener already contained in
     *         listeners list
     */
    boolean containsRoomListener(RoomListener listener) {
        return roomListeners.containsListener(listener);
    }

    /**
     * Adds an object to the listeners list to receive notifications about room
     * join/leave.
     *
     * @param listener Listener to add
     */
    void addRoomListener(RoomListener listener) {
        roomListeners.addListener(listener);
    }

    /**
     * Removes an object added with {@link #addRoomListener(RoomListener)} from
     * listeners list.
     *
     * @param listener Listener to remove
     */
    void removeRoomListener(RoomListener listener) {
        roomListeners.removeListener(listener);
    }

    /**
     * Builds the single listener registered by init; every server event handled in this class
     * passes through its dispatch.
     */
    private IEventListener createSmartFoxEventListener() {

        return new IEventListener() {

            @Override
            public void dispatch(BaseEvent event) throws SFSException {

                // Event types not listed are ignored. Logout and connection loss both reset all
                // room state.
                String type = event.getType();

                if (type.equals("roomCreationError")) {
                    onSmartFoxRoomCreationError(event);
                } else if (type.equals("roomJoin")) {
                    onSmartFoxRoomJoin(event);
                } else if (type.equals("roomJoinError")) {
                    onSmartFoxRoomJoinError(event);
                } else if (type.equals("userEnterRoom")) {
                    onSmartFoxUserEnterRoom(event);
                } else if (type.equals("userExitRoom")) {
                    onSmartFoxUserExitRoom(event);
                } else if (type.equals("roomVariablesUpdate")) {
                    onSmartFoxRoomVariablesUpdate(event);
                } else if (type.equals("extensionResponse")) {
                    onSmartFoxExtensionResponse(event);
                } else if (type.equals("logout")) {
                    onSmartFoxLogout();
                } else if (type.equals("connectionLost")) {
                    onSmartFoxConnectionLost();
                }
            }
        };
    }

    private void onSmartFoxRoomCreationError(final BaseEvent event) {
    }

    private void onSmartFoxRoomJoin(BaseEvent event) {

        sfs2x.client.entities.Room sfsRoom = (sfs2x.client.entities.Room)event.getArguments().get("room");

        // Duplicates are detected by room name; a second roomJoin for a name already held is only
        // logged and sends no callback.
        boolean isRoomJoined = roomsByName.get(sfsRoom.getName()) != null;

        if (!isRoomJoined) {

            Room room;

            // The wrapper type is chosen in order: a game room becomes GameRoom; otherwise a room
            // whose lobby variable exists and is true becomes LobbyRoom; otherwise a plain Room.
            // Example: a non-game room with the lobby variable set to false becomes a plain Room.
            if (sfsRoom.isGame()) {
                room = new GameRoom(smarty, sfsRoom);
            } else {
                boolean isLobbyRoom = sfsRoom.containsVariable(LobbyRoom.ROOM_VARIABLE_LOBBY) && sfsRoom.getVariable(LobbyRoom.ROOM_VARIABLE_LOBBY).getBoolValue();
                if (isLobbyRoom) {
                    room = new LobbyRoom(smarty, sfsRoom);
                } else {
                    room = new Room(smarty, sfsRoom);
                }
            }

            // The room is indexed before profiles are checked, so user and room events for it are
            // routed correctly even while its onRoomJoin is held.
            roomsById.put(sfsRoom.getId(), room);
            roomsByName.put(sfsRoom.getName(), room);

            logger.debug("Room join. room: {}, users: {}, smarty: {}", room, room.getJoinedUsers(), smarty);

            // Listeners are notified only once every joined user's profile is loaded
            List<User> usersWithoutProfile = new ArrayList<User>();

            // An empty profile, size 0, marks a user as waiting and gets the shared listener. If
            // no one is waiting, listeners hear about the join at once.
            for (User user : room.getJoinedUsers()) {
                if (user.getProfile().getSize() == 0) {
                    user.getProfile().addUpdateListener(userProfileUpdateListener);
                    usersWithoutProfile.add(user);
                }
            }

            if (usersWithoutProfile.isEmpty()) {
                notifyRoomJoin(room);
            } else {
                logger.trace("Waiting for user profiles. room: {}, usersWithoutProfile: {}, smarty: {}", room, usersWithoutProfile, smarty);
                pendingJoinRooms.add(room);
            }
        } else {
            logger.error("Room join error. Room already joined. roomId: {}, roomName: {}, smarty: {}",
                    sfsRoom.getId(), sfsRoom.getName(), smarty);
        }
    }

    private void onSmartFoxRoomJoinError(BaseEvent event) {

        Short errorCode = (Short)event.getArguments().get("errorCode");
        String errorMessage = (String)event.getArguments().get("errorMessage");

        logger.error("Room join error. errorCode: {}, errorMessage: {}, smarty: {}", errorCode, errorMessage, smarty);

        notifyRoomJoinError(errorCode, errorMessage);
    }

    /**
     * Reached only from onSmartFoxUserExitRoom, when the exiting user is the local one.
     */
    private void onSmartFoxRoomLeave(sfs2x.client.entities.Room sfsRoom) {

        Room room = roomsByName.get(sfsRoom.getName());

        if (room != null) {

            logger.debug("Room leave. room: {}, smarty: {}", room, smarty);

            // A room left before all profiles arrived loses its listeners and its pending entry.
            // findRoomByProfile searches only pending rooms, so a late profile update cannot
            // announce a join for a room no longer held.
            if (pendingJoinRooms.contains(room)) {

                for (User user : room.getJoinedUsers()) {
                    if (user.getProfile().containsUpdateListener(userProfileUpdateListener)) {
                        user.getProfile().removeUpdateListener(userProfileUpdateListener);
                    }
                }

                pendingJoinRooms.remove(room);
            }

            // Both maps are cleared for the room together, matching how onSmartFoxRoomJoin filled
            // them.
            roomsById.remove(room.getId());
            roomsByName.remove(room.getName());

            notifyRoomLeave(room);
        } else {
            logger.error("Room leave error. Room is not joined. roomId: {}, roomName: {}, smarty: {}",
                    sfsRoom.getId(), sfsRoom.getName(), smarty);
        }
    }

    private void onSmartFoxUserEnterRoom(BaseEvent event) {

        sfs2x.client.entities.Room sfsRoom = (sfs2x.client.entities.Room)event.getArguments().get("room");
        sfs2x.client.entities.User sfsUser = (sfs2x.client.entities.User)event.getArguments().get("user");

        // Users entering a room not held here are logged and dropped. Otherwise the Room's state
        // machine decides when its listeners hear about the user.
        Room room = roomsByName.get(sfsRoom.getName());

        if (room != null) {
            room.onSmartFoxUserEnterRoom(sfsUser);
        } else {
            logger.error("User enter room error. Unknown room. userId: {}, userName: {}, roomId: {}, roomName: {}, smarty: {}",
                    sfsUser.getId(), sfsUser.getName(), sfsRoom.getId(), sfsRoom.getName(), smarty);
        }
    }

    private void onSmartFoxUserExitRoom(BaseEvent event) {

        sfs2x.client.entities.Room sfsRoom = (sfs2x.client.entities.Room)event.getArguments().get("room");
        sfs2x.client.entities.User sfsUser = (sfs2x.client.entities.User)event.getArguments().get("user");

        // The local user leaving a room is handled as a room leave
        if (sfsUser.getId() == smarty.getMySelf().getId()) {
            onSmartFoxRoomLeave(sfsRoom);
        } else {
            // Exits of other users go to the Room, which removes them from its maps or its pending
            // set.
            Room room = roomsByName.get(sfsRoom.getName());
            if (room != null) {
                room.onSmartFoxUserExitRoom(sfsUser);
            } else {
                logger.error("User exit room error. Unknown room. roomId: {}, roomName: {}, smarty: {}",
                        sfsRoom.getId(), sfsRoom.getName(), smarty);
            }
        }
    }

    private void onSmartFoxRoomVariablesUpdate(BaseEvent event) {

        sfs2x.client.entities.Room sfsRoom = (sfs2x.client.entities.Room)event.getArguments().get("room");

        // Looked up by ID, while the user handlers use the name; both maps are filled and emptied
        // together, so either finds the same room.
        Room room = roomsById.get(sfsRoom.getId());
        if (room != null) {
            room.onSmartFoxRoomVariablesUpdate(event);
        } else {
            logger.error("Room variables update error. Unknown room. roomId: {}, roomName: {}, smarty: {}",
                    sfsRoom.getId(), sfsRoom.getName(), smarty);
        }
    }

    private void onSmartFoxExtensionResponse(BaseEvent event) {

        String cmd = (String)event.getArguments().get("cmd");
        ISFSObject params = (ISFSObject)event.getArguments().get("params");

        // Only responses whose params carry a non-null room value are routed, read as an int room
        // ID; other responses are ignored here without logging.
        if (params.containsKey("room") && !params.isNull("room")) {
            Integer roomId = params.getInt("room");
            Room room = roomsById.get(roomId.intValue());

            if (room != null) {
                room.onSmartFoxExtensionRequest(cmd, params);
            } else {
                logger.error("Extension response from unknown room. roomId: {}, smarty: {}", roomId, smarty);
            }
        }
    }

    private void onSmartFoxLogout() {
        cleanup();
    }

    private void onSmartFoxConnectionLost() {
        cleanup();
    }

    private UserProfile.UpdateListener createUserProfileUpdateListener() {
        return new UserProfile.UpdateListener() {
            @Override
            public void onUpdate(UserProfile profile) {

                // The listener detaches itself from this profile before anything else, so this
                // profile no longer counts as waiting in the scan below.
                profile.removeUpdateListener(userProfileUpdateListener);

                Room room = findRoomByProfile(profile);

                if (room != null) {

                    logger.debug("User profile received. room: {}, user: {}, smarty: {}", room, profile.getOwner(), smarty);

                    // Counts the room's users that still hold this listener and have an empty
                    // profile. Example: A and B join with empty profiles. A's update detaches A's
                    // listener, and the scan finds B, count 1, so the room stays pending. B's
                    // update gives 0 and the join is announced.
                    int usersWaitingForProfiles = 0;

                    for (User user : room.getJoinedUsers()) {
                        if (user.getProfile().containsUpdateListener(userProfileUpdateListener)) {
                            if (user.getProfile().getSize() == 0) {
                                usersWaitingForProfiles += 1;
                            }
                        }
                    }

                    if (usersWaitingForProfiles == 0) {

                        logger.trace("All user profiles received. room: {}, smarty: {}", room, smarty);

                        // Removed from the pending set before listeners run, so callbacks see a
                        // room that is fully joined.
                        pendingJoinRooms.remove(room);
                        notifyRoomJoin(room);
                    }
                } else {
                    logger.error("Profile update from unknown room. room: {}, user: {}", room, profile.getOwner());
                }
            }

            // Searches every pending room's joined users for a profile equal to this one. It
            // returns the first room that matches, or null when none holds the profile.
            private Room findRoomByProfile(UserProfile profile) {
                for (Room room : pendingJoinRooms) {
                    for (User user : room.getJoinedUsers()) {
                        if (user.getProfile().equals(profile)) {
                            return room;
                        }
                    }
                }
                return null;
            }
        };
    }

    private void notifyRoomJoin(final Room room) {

        logger.debug("Notify room join. room: {}, smarty: {}", room, smarty);

        roomListeners.notifyListeners(new Listeners.Notifier<RoomListener>() {
            @Override
            public void notify(final RoomListener listener) {
                listener.onRoomJoin(RoomManager.this, room);
            }
        });
    }

    /**
     * A new Error is built inside the notifier, once for each listener, from the SmartFox code and
     * message.
     */
    private void notifyRoomJoinError(final short errorCode, final String errorMsg) {

        logger.debug("Notify room join error. errorMsg: {}, smarty: {}", errorMsg, smarty);

        roomListeners.notifyListeners(new Listeners.Notifier<RoomListener>() {
            @Override
            public void notify(final RoomListener listener) {
                listener.onRoomJoinError(RoomManager.this, Error.createSmartFoxError(errorCode, errorMsg));
            }
        });
    }

    private void notifyRoomLeave(final Room room) {

        logger.debug("Notify room leave. room: {}, smarty: {}", room, smarty);

        // Leave callbacks go through notifyListenersInReverse, while join and join error callbacks
        // use notifyListeners.
        roomListeners.notifyListenersInReverse(new Listeners.Notifier<RoomListener>() {
            @Override
            public void notify(final RoomListener listener) {
                listener.onRoomLeave(RoomManager.this, room);
            }
        });
    }
}
