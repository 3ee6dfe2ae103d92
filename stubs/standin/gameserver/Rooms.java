// Stands in for the game's server (SmartFoxServer 2X with the game's extension): rooms, lobbies,
// the matchmaking pool, game rooms with their ready countdown, and game-room messages.
package standin.gameserver;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

class Rooms {

    private static final long READY_TIMEOUT_MILLIS = 30_000;

    static class Room {
        final int id;
        final String name;
        final String group;
        final boolean isGame;
        final int maxUsers;
        final String password;
        final Map<String, SFSDataWrapper> vars = new LinkedHashMap<>();
        final List<Account> users = new ArrayList<>();
        /** A lobby: the game room formed for it; the matchmaking key's version. */
        Room gameRoom;
        int gameProtocolVersion;
        /** A game room: its source lobbies and its timers. */
        List<Room> lobbies = List.of();
        ScheduledFuture<?> readyTimer;
        ScheduledFuture<?> countdown;
        int counter;

        Room(int id, String name, String group, boolean isGame, int maxUsers, String password) {
            this.id = id;
            this.name = name;
            this.group = group;
            this.isGame = isGame;
            this.maxUsers = maxUsers;
            this.password = password;
        }

        Object var(String name) {
            SFSDataWrapper value = vars.get(name);
            return value == null ? null : value.getObject();
        }

        boolean isLobby() {
            return Boolean.TRUE.equals(var("lobby"));
        }

        int state() {
            return var("state") instanceof Integer ? (Integer) var("state") : -1;
        }

        /** room {id, name, group, isGame, maxUsers, vars, users} */
        ISFSObject entity() {
            ISFSObject room = new SFSObject();
            room.putInt("id", id);
            room.putUtfString("name", name);
            room.putUtfString("group", group);
            room.putBool("isGame", isGame);
            room.putInt("maxUsers", maxUsers);
            room.putSFSObject("vars", variables());
            ISFSArray list = new SFSArray();
            for (Account user : users) {
                list.addSFSObject(user.user());
            }
            room.putSFSArray("users", list);
            return room;
        }

        ISFSObject variables() {
            ISFSObject object = new SFSObject();
            vars.forEach(object::put);
            return object;
        }
    }

    private final GameServer server;
    private final Map<Integer, Room> byId = new LinkedHashMap<>();
    /** Lobbies in state 1 waiting for a game room, in the order they pressed Play. */
    private final List<Room> pool = new ArrayList<>();
    private int nextRoomId = 1;
    private int nextGameNumber = 1;

    Rooms(GameServer server) {
        this.server = server;
    }

    private static void send(Account account, String event, ISFSObject params) {
        if (account.session != null) {
            account.session.send(event, params);
        }
    }

    private static ISFSObject error(int code, String message) {
        ISFSObject event = new SFSObject();
        event.putShort("errorCode", (short) code);
        event.putUtfString("errorMessage", message);
        return event;
    }

    /** The push user.profile.update {userId, profile} of one account to another. */
    private void pushProfile(Account to, Account of) {
        if (to.session != null) {
            ISFSObject params = new SFSObject();
            params.putInt("userId", of.id);
            params.putSFSArray("profile", of.profileArray());
            server.push(to.session, "user.profile.update", params);
        }
    }

    /** After a profile change: one push to every other user sharing a room with the account. */
    void pushProfileToRoomMates(Account account) {
        Set<Account> mates = new LinkedHashSet<>();
        for (Room room : byId.values()) {
            if (room.users.contains(account)) {
                mates.addAll(room.users);
            }
        }
        mates.remove(account);
        for (Account mate : mates) {
            pushProfile(mate, account);
        }
    }

    void createRoom(Session session, ISFSObject p) {
        String name = Objects.requireNonNull(p.getUtfString("name"));
        // A room named like an existing one closes that older room and is then created in this
        // stub, unlike SmartFoxServer 2X, which needs room names to be unique in the zone and
        // refuses to create the second room.
        for (Room stale : new ArrayList<>(byId.values())) {
            if (stale.name.equals(name)) {
                GameServer.log("  closing the stale room " + name);
                close(stale);
            }
        }
        String password = p.getUtfString("password");
        Room room = new Room(nextRoomId++, name, p.getUtfString("group"), Boolean.TRUE.equals(p.getBool("isGame")),
                p.getInt("maxUsers"), password == null || password.isEmpty() ? null : password);
        ISFSObject vars = p.getSFSObject("vars");
        if (vars != null) {
            for (String key : vars.getKeys()) {
                room.vars.put(key, vars.get(key));
            }
        }
        byId.put(room.id, room);
        GameServer.log("  created room " + room.id + " " + name);
        if (!Boolean.FALSE.equals(p.getBool("autoJoin"))) {
            room.users.add(session.account);
            announceJoin(room, session.account);
        }
    }

    void joinRoom(Session session, int roomId, String password) {
        Account account = session.account;
        Room room = byId.get(roomId);
        ISFSObject refusal = null;
        if (room == null) {
            refusal = error(1, "Room not found");
        } else if (room.password != null && !room.password.equals(password)) {
            refusal = error(2, "Wrong room password");
        } else if (room.users.size() >= room.maxUsers) {
            refusal = error(3, "Room is full");
        } else if (room.isGame || room.users.contains(account) || (room.isLobby() && room.state() != 0)) {
            refusal = error(4, "Room does not accept joins now");
        }
        if (refusal != null) {
            GameServer.log("  roomJoinError " + refusal.getUtfString("errorMessage"));
            session.send("roomJoinError", refusal);
            return;
        }
        room.users.add(account);
        announceJoin(room, account);
        ISFSObject enter = new SFSObject();
        enter.putInt("roomId", room.id);
        enter.putSFSObject("user", account.user());
        for (Account member : room.users) {
            if (member != account) {
                send(member, "userEnterRoom", enter);
                pushProfile(member, account);
            }
        }
    }

    /** roomJoin to the user, then the profile of every other member. */
    private void announceJoin(Room room, Account account) {
        ISFSObject event = new SFSObject();
        event.putSFSObject("room", room.entity());
        send(account, "roomJoin", event);
        for (Account member : room.users) {
            if (member != account) {
                pushProfile(account, member);
            }
        }
    }

    void leaveRoomRequest(Session session, int roomId) {
        Room room = byId.get(roomId);
        if (room == null || !room.users.contains(session.account)) {
            GameServer.log("  ignored: not in room " + roomId);
            return;
        }
        leave(room, session.account, true);
    }

    /** Logout or disconnect: leaves every room, the game rooms (created later) first. */
    void leaveAll(Account account) {
        List<Room> joined = new ArrayList<>();
        for (Room room : byId.values()) {
            if (room.users.contains(account)) {
                joined.add(room);
            }
        }
        joined.sort(Comparator.comparingInt((Room room) -> room.id).reversed());
        for (Room room : joined) {
            if (byId.get(room.id) == room && room.users.contains(account)) {
                leave(room, account, false);
            }
        }
    }

    /** userExitRoom {room, leaver} to the remaining members (and the leaver), then the room rules. */
    private void leave(Room room, Account account, boolean tellLeaver) {
        room.users.remove(account);
        ISFSObject exit = new SFSObject();
        exit.putInt("roomId", room.id);
        exit.putSFSObject("user", account.user());
        if (tellLeaver) {
            send(account, "userExitRoom", exit);
        }
        for (Account member : room.users) {
            send(member, "userExitRoom", exit);
        }
        if (room.isLobby() && Objects.equals(room.var("owner"), account.id)
                && Boolean.TRUE.equals(room.var("closeWhenOwnerLeave"))) {
            GameServer.log("  the owner left lobby " + room.name + ": closing it");
            close(room);
        } else if (room.isGame && room.state() == 0 && !room.users.isEmpty()) {
            GameServer.log("  a member left game room " + room.name + " before play: aborting it");
            close(room);
        } else if (room.users.isEmpty()) {
            remove(room);
        } else if (pool.contains(room)) {
            match();
        }
    }

    /**
     * Closes a lobby (state 1 first goes back to 0) or aborts a game room: userExitRoom {room,
     * member} to each member, then the room is removed.
     */
    private void close(Room room) {
        if (room.isLobby() && room.state() == 1) {
            setInt(room, "state", 0);
        }
        for (Account member : new ArrayList<>(room.users)) {
            ISFSObject exit = new SFSObject();
            exit.putInt("roomId", room.id);
            exit.putSFSObject("user", member.user());
            send(member, "userExitRoom", exit);
        }
        room.users.clear();
        remove(room);
    }

    private void remove(Room room) {
        byId.remove(room.id);
        pool.remove(room);
        for (ScheduledFuture<?> timer : new ScheduledFuture<?>[] {room.readyTimer, room.countdown}) {
            if (timer != null) {
                timer.cancel(false);
            }
        }
        for (Room lobby : room.lobbies) {
            if (lobby.gameRoom == room) {
                lobby.gameRoom = null;
            }
        }
        GameServer.log("  removed room " + room.name);
    }

    /** Stores the variables and sends roomVariablesUpdate {room, all vars, changedVars} to all members. */
    private void setVariables(Room room, Map<String, SFSDataWrapper> changed) {
        room.vars.putAll(changed);
        ISFSObject event = new SFSObject();
        event.putInt("roomId", room.id);
        event.putSFSObject("vars", room.variables());
        event.putUtfStringArray("changedVars", new ArrayList<>(changed.keySet()));
        for (Account member : room.users) {
            send(member, "roomVariablesUpdate", event);
        }
    }

    private void setInt(Room room, String name, int value) {
        setVariables(room, Map.of(name, new SFSDataWrapper(SFSDataType.INT, value)));
    }

    /** SetRoomVariablesRequest, then the lobby rules (pool, aborts) or the ready check. */
    void setRoomVariables(Session session, int roomId, ISFSObject vars) {
        Room room = byId.get(roomId);
        if (room == null || !room.users.contains(session.account)) {
            GameServer.log("  ignored: not in room " + roomId);
            return;
        }
        Map<String, SFSDataWrapper> changed = new LinkedHashMap<>();
        for (String key : vars.getKeys()) {
            changed.put(key, vars.get(key));
        }
        setVariables(room, changed);
        if (room.isLobby() && changed.containsKey("state")) {
            if (room.state() == 1 && !pool.contains(room)) {
                room.gameProtocolVersion = session.gameProtocolVersion;
                pool.add(room);
                match();
            } else if (room.state() == 0) {
                pool.remove(room);
                if (room.gameRoom != null && room.gameRoom.state() == 0) {
                    GameServer.log("  lobby " + room.name + " restarted: aborting " + room.gameRoom.name);
                    close(room.gameRoom);
                }
            }
        } else if (room.isGame) {
            checkReady(room);
        }
    }

    /** FIFO greedy: whole lobbies of the same (maxUsers, version) that fill the seats form a game. */
    private void match() {
        boolean formed = true;
        while (formed) {
            formed = false;
            for (Room lobby : pool) {
                List<Room> picked = pick(lobby);
                if (picked != null) {
                    formGame(picked);
                    formed = true;
                    break;
                }
            }
        }
    }

    /** The lobbies that fill the seats of the lobby's key; else null. */
    private List<Room> pick(Room key) {
        List<Room> picked = new ArrayList<>();
        int seats = key.maxUsers;
        for (Room lobby : pool) {
            if (lobby.maxUsers == key.maxUsers && lobby.gameProtocolVersion == key.gameProtocolVersion
                    && lobby.users.size() <= seats) {
                picked.add(lobby);
                seats -= lobby.users.size();
                if (seats == 0) {
                    return picked;
                }
            }
        }
        return null;
    }

    private void formGame(List<Room> lobbies) {
        Room game = new Room(nextRoomId++, "Game#" + nextGameNumber++, "games", true, lobbies.get(0).maxUsers, null);
        for (Room lobby : lobbies) {
            game.users.addAll(lobby.users);
            pool.remove(lobby);
            lobby.gameRoom = game;
        }
        Object owner = lobbies.get(0).var("owner");
        int startingPlayer = game.users.stream().anyMatch(user -> Objects.equals(owner, user.id))
                ? (Integer) owner : game.users.get(0).id;
        game.vars.put("state", new SFSDataWrapper(SFSDataType.INT, 0));
        game.vars.put("startingPlayer", new SFSDataWrapper(SFSDataType.INT, startingPlayer));
        game.lobbies = lobbies;
        byId.put(game.id, game);
        GameServer.log("formed " + game.name + " (room " + game.id + ") with " + game.users.size() + " players");
        for (Account member : game.users) {
            announceJoin(game, member);
        }
        for (Room lobby : lobbies) {
            setInt(lobby, "state", 2);
        }
        game.readyTimer = server.schedule(() -> {
            if (byId.get(game.id) == game && game.state() == 0) {
                GameServer.log("ready timeout of " + game.name);
                close(game);
            }
        }, READY_TIMEOUT_MILLIS);
    }

    /** When every member has ready_<id> = true: readyCounter 3..0, one a second, then state 1. */
    private void checkReady(Room game) {
        if (game.countdown != null || game.state() != 0) {
            return;
        }
        for (Account member : game.users) {
            if (!Boolean.TRUE.equals(game.var("ready_" + member.id))) {
                return;
            }
        }
        GameServer.log("  all ready in " + game.name + ": countdown");
        game.readyTimer.cancel(false);
        game.counter = 3;
        tick(game);
    }

    private void tick(Room game) {
        if (byId.get(game.id) != game) {
            return;
        }
        if (game.counter >= 0) {
            setInt(game, "readyCounter", game.counter--);
            game.countdown = server.schedule(() -> tick(game), 1000);
        } else {
            setInt(game, "state", 1);
            GameServer.log(game.name + " is playing");
            server.records.startMatch(game.users);
        }
    }

    /** game.room.msg: {room, msg, sender} to the named recipients in the room, or to all others. */
    void roomMessage(Session session, ISFSObject params) {
        int roomId = params.getInt("room");
        ISFSObject msg = Objects.requireNonNull(params.getSFSObject("msg"));
        Collection<Integer> recipients = params.getIntArray("recs");
        Room room = byId.get(roomId);
        if (room == null || !room.users.contains(session.account)) {
            GameServer.log("  ignored: not in room " + roomId);
            return;
        }
        ISFSObject message = new SFSObject();
        message.putInt("room", roomId);
        message.putSFSObject("msg", msg);
        message.putInt("sender", session.account.id);
        for (Account member : room.users) {
            if (recipients != null ? recipients.contains(member.id) : member != session.account) {
                if (member.session != null) {
                    server.push(member.session, "game.room.msg", message);
                }
            }
        }
    }
}
