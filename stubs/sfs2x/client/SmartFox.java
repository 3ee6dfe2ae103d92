/*
 * Differs from the SmartFox client API mainly in the events it knows: handle applies and
 * dispatches only the cases it lists, and any other server event is logged and never reaches a
 * listener, while the SmartFox API raises many more event types.
 */
package sfs2x.client;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.entities.invitation.Invitation;
import sfs2x.client.entities.variables.BuddyVariable;
import sfs2x.client.entities.variables.SFSBuddyVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.requests.BaseRequest;
import sfs2x.client.requests.IRequest;

/**
 * Stands in for the SmartFox client API's SmartFox class (own code written from the project's
 * callers). One TCP connection to the stand-in game server; each message is a 4-byte big-endian
 * length and an SFSObject, {c, p} to the server and {e, p} from it (protocol.md). A reader thread
 * per connection applies each server event to the client state (self, joined rooms, buddy list)
 * and then dispatches it, on that thread, to the listeners added for its type. It also makes the
 * "connection" and "connectionLost" events itself.
 */
public class SmartFox implements ISmartFox {

    private static final Logger logger = LoggerFactory.getLogger(SmartFox.class);

    private static final int CONNECT_TIMEOUT_MS = 10000;
    /** The cmd of the server's reply to a successful user name change. */
    private static final String CHANGE_USER_NAME_SUCCESS = "user.account.changeUserNameSuccess";

    private final boolean debug;
    private volatile boolean useBlueBox = true;
    private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<>();

    private volatile boolean connecting;
    private volatile boolean connected;
    private volatile Socket socket;
    private volatile String lostReason;
    private final Object writeLock = new Object();
    private DataOutputStream out;

    private volatile SFSUser mySelf;
    private final Map<Integer, Room> joinedRooms = new ConcurrentHashMap<>();
    private final SFSBuddyManager buddyManager = new SFSBuddyManager();

    /** debug: log every message sent and received. */
    public SmartFox(boolean debug) {
        this.debug = debug;
    }

    public String getVersion() {
        // A fixed string in this stub, while the SmartFox API's getVersion returns the release
        // number of the API itself.
        return "stand-in 1.0";
    }

    /** Kept only: the stand-in always connects directly, it has no HTTP tunnel to fall back to. */
    public void setUseBlueBox(boolean useBlueBox) {
        this.useBlueBox = useBlueBox;
    }

    public boolean useBlueBox() {
        return useBlueBox;
    }

    public void addEventListener(String type, IEventListener listener) {
        listeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Null until the login event, and again after logout or a lost connection. */
    public User getMySelf() {
        return mySelf;
    }

    public SFSBuddyManager getBuddyManager() {
        return buddyManager;
    }

    /**
     * Connects on a new thread, which dispatches "connection" {success} and, after a success,
     * reads the server's events until the connection closes.
     */
    public synchronized void connect(String host, int port) {
        if (connected || connecting) {
            logger.warn("Connect ignored: already connected or connecting.");
            return;
        }
        connecting = true;
        lostReason = "unknown";
        Socket s = new Socket();
        socket = s;
        Thread thread = new Thread(() -> run(s, host, port), "SmartFox " + host + ":" + port);
        thread.setDaemon(true);
        thread.start();
    }

    /** Closes the connection; "connectionLost" follows, with reason "manual". */
    public void disconnect() {
        close("manual");
    }

    /** Drops the connection as a network failure would; "connectionLost" follows. */
    public void killConnection() {
        close("unknown");
    }

    private void close(String reason) {
        Socket s = socket;
        if (s != null && !s.isClosed()) {
            lostReason = reason;
            closeQuietly(s);
        }
    }

    /** Writes the request as {c, p}; from any thread. Dropped with a warning when not connected. */
    public void send(IRequest request) {
        BaseRequest baseRequest = (BaseRequest) request;
        ISFSObject message = new SFSObject();
        message.putUtfString("c", baseRequest.getKind());
        message.putSFSObject("p", request.getMessage().getContent());
        byte[] bytes = message.toBinary();
        synchronized (writeLock) {
            if (out == null) {
                logger.warn("Request dropped, not connected. request: {}", request);
                return;
            }
            if (debug) {
                logger.debug("Send {}", baseRequest.getKind());
            }
            try {
                out.writeInt(bytes.length);
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                logger.warn("Send failed, closing the connection. request: {}", request, e);
                closeQuietly(socket);
            }
        }
    }

    private void run(Socket s, String host, int port) {
        DataInputStream in;
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            s.setTcpNoDelay(true);
            in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            synchronized (writeLock) {
                out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            }
            connected = true;
            connecting = false;
        } catch (IOException e) {
            logger.warn("Connection to {}:{} failed: {}", host, port, e.toString());
            closeQuietly(s);
            connecting = false;
            dispatch("connection", args("success", false));
            return;
        }
        dispatch("connection", args("success", true));

        try {
            while (true) {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                ISFSObject message = SFSObject.newFromBinaryData(bytes);
                if (debug) {
                    logger.debug("Received {}", message.getDump(false));
                }
                try {
                    handle(message.getUtfString("e"), message.getSFSObject("p"));
                } catch (RuntimeException e) {
                    logger.error("Malformed server event: {}", message.getDump(false), e);
                }
            }
        } catch (IOException e) {
            logger.debug("Connection closed: {}", e.toString());
        }
        synchronized (writeLock) {
            out = null;
        }
        closeQuietly(s);
        connected = false;
        clearState();
        dispatch(SFSEvent.CONNECTION_LOST, args("reason", lostReason));
    }

    private void clearState() {
        mySelf = null;
        joinedRooms.clear();
        buddyManager.clear();
    }

    /** Applies the event to the client state, then dispatches it with the SDK's argument types. */
    private void handle(String event, ISFSObject p) {
        Map<String, Object> args = new HashMap<>();
        switch (event) {
            case "login" -> {
                ISFSObject user = p.getSFSObject("user");
                SFSUser me = new SFSUser(user.getInt("id"), user.getUtfString("name"), true);
                forEachVariable(user.getSFSObject("vars"),
                        (name, value) -> me.setVariable(new SFSUserVariable(name, value, 0)));
                mySelf = me;
                args.put("user", me);
                args.put("zone", p.getUtfString("zone"));
                args.put("data", p.getSFSObject("data"));
            }
            case "loginError", "roomJoinError", "roomCreationError", "buddyError" -> {
                args.put("errorCode", p.getShort("errorCode"));
                args.put("errorMessage", p.getUtfString("errorMessage"));
            }
            case "logout" -> clearState();
            case "adminMessage" -> args.put("message", p.getUtfString("message"));
            case "extensionResponse" -> {
                String cmd = p.getUtfString("cmd");
                ISFSObject params = p.getSFSObject("params");
                // Renaming mySelf on this extension reply is a step of this stub alone; the
                // SmartFox API passes extension responses to their listeners without reading their
                // cmd.
                if (cmd.equals(CHANGE_USER_NAME_SUCCESS) && mySelf != null) {
                    mySelf.setName(params.getUtfString("newUserName"));
                }
                args.put("cmd", cmd);
                args.put("params", params);
                if (p.containsKey("roomId")) {
                    args.put("room", joinedRooms.get(p.getInt("roomId")));
                }
            }
            case "roomJoin" -> {
                Room room = room(p.getSFSObject("room"));
                joinedRooms.put(room.getId(), room);
                args.put("room", room);
            }
            case "userEnterRoom", "userExitRoom" -> {
                Room room = joinedRoom(p);
                if (room == null) {
                    return;
                }
                User user = user(p.getSFSObject("user"));
                if (event.equals("userEnterRoom")) {
                    room.addUser(user);
                } else {
                    room.removeUser(user);
                    if (user.isItMe()) {
                        joinedRooms.remove(room.getId());
                    }
                }
                args.put("room", room);
                args.put("user", user);
            }
            case "roomVariablesUpdate" -> {
                Room room = joinedRoom(p);
                if (room == null) {
                    return;
                }
                forEachVariable(p.getSFSObject("vars"),
                        (name, value) -> room.setVariable(new SFSRoomVariable(name, value)));
                args.put("room", room);
                args.put("changedVars", new ArrayList<>(p.getUtfStringArray("changedVars")));
            }
            case "buddyListInit" -> {
                List<Buddy> list = new ArrayList<>();
                ISFSArray buddies = p.getSFSArray("buddies");
                for (int i = 0; i < buddies.size(); i++) {
                    list.add(buddy(buddies.getSFSObject(i)));
                }
                List<BuddyVariable> myVariables = new ArrayList<>();
                forEachVariable(p.getSFSObject("myVars"),
                        (name, value) -> myVariables.add(new SFSBuddyVariable(name, value)));
                // Nothing is put into args here, so listeners get the buddyListInit event with no
                // arguments, while the SmartFox API's event carries the buddyList and myVariables.
                buddyManager.init(list, myVariables, p.getBool("myOnlineState"), p.getUtfString("myState"));
            }
            case "buddyAdd" -> {
                Buddy buddy = buddy(p.getSFSObject("buddy"));
                Buddy listed = buddyManager.find(buddy.getId());
                if (listed == null) {
                    buddyManager.add(buddy);
                } else {
                    listed.update(buddy);
                }
                args.put("buddy", listed == null ? buddy : listed);
            }
            case "buddyRemove" -> {
                Buddy buddy = buddy(p.getSFSObject("buddy"));
                Buddy listed = buddyManager.find(buddy.getId());
                if (listed != null) {
                    buddyManager.remove(listed);
                }
                args.put("buddy", listed == null ? buddy : listed);
            }
            case "buddyBlock", "buddyOnlineStateChange", "buddyVariablesUpdate" -> {
                Buddy buddy = buddy(p.getSFSObject("buddy"));
                boolean isItMe = Boolean.TRUE.equals(p.getBool("isItMe"));
                if (isItMe) {
                    if (event.equals("buddyOnlineStateChange")) {
                        buddyManager.setMyOnlineState(buddy.isOnline());
                    } else if (event.equals("buddyVariablesUpdate")) {
                        for (BuddyVariable variable : buddy.getVariables()) {
                            buddyManager.setMyVariable(variable);
                        }
                    }
                } else {
                    Buddy listed = buddyManager.find(buddy.getId());
                    if (listed != null) {
                        listed.update(buddy);
                        buddy = listed;
                    }
                }
                args.put("buddy", buddy);
                if (!event.equals("buddyBlock")) {
                    args.put("isItMe", isItMe);
                }
                if (event.equals("buddyVariablesUpdate")) {
                    args.put("changedVars", new ArrayList<>(p.getUtfStringArray("changedVars")));
                }
            }
            case "invitation" -> {
                ISFSObject invitation = p.getSFSObject("invitation");
                args.put("invitation", new Invitation(invitation.getInt("id"),
                        user(invitation.getSFSObject("inviter")), invitation.getInt("secs"),
                        invitation.getSFSObject("params")));
            }
            case "invitationReply" -> {
                args.put("invitee", user(p.getSFSObject("invitee")));
                args.put("reply", p.getInt("reply"));
                args.put("data", p.getSFSObject("data"));
            }
            default -> {
                logger.warn("Unknown server event: {}", event);
                return;
            }
        }
        dispatch(event, args);
    }

    /** The joined room named by the event's roomId; null, with a warning, when not joined. */
    private Room joinedRoom(ISFSObject p) {
        Room room = joinedRooms.get(p.getInt("roomId"));
        if (room == null) {
            logger.warn("Event for a room not joined. roomId: {}", p.getInt("roomId"));
        }
        return room;
    }

    /** A room entity {id, name, group, isGame, maxUsers, vars, users}. */
    private Room room(ISFSObject r) {
        Room room = new Room(r.getInt("id"), r.getUtfString("name"), r.getBool("isGame"), r.getInt("maxUsers"));
        forEachVariable(r.getSFSObject("vars"), (name, value) -> room.setVariable(new SFSRoomVariable(name, value)));
        ISFSArray users = r.getSFSArray("users");
        for (int i = 0; i < users.size(); i++) {
            room.addUser(user(users.getSFSObject(i)));
        }
        return room;
    }

    /** A user entity {id, name, vars?}; the local user's id gives mySelf itself. */
    private User user(ISFSObject u) {
        int id = u.getInt("id");
        SFSUser me = mySelf;
        if (me != null && me.getId() == id) {
            return me;
        }
        SFSUser user = new SFSUser(id, u.getUtfString("name"), false);
        forEachVariable(u.getSFSObject("vars"), (name, value) -> user.setVariable(new SFSUserVariable(name, value, 0)));
        return user;
    }

    /** A buddy entity {id, name, blocked, online, vars}. */
    private Buddy buddy(ISFSObject b) {
        Buddy buddy = new Buddy(b.getInt("id"), b.getUtfString("name"), b.getBool("blocked"), b.getBool("online"));
        forEachVariable(b.getSFSObject("vars"), (name, value) -> buddy.setVariable(new SFSBuddyVariable(name, value)));
        return buddy;
    }

    /** Each variable of a vars object (protocol.md): its name and its value, null for NULL. */
    private static void forEachVariable(ISFSObject vars, BiConsumer<String, Object> action) {
        if (vars != null) {
            for (String name : vars.getKeys()) {
                action.accept(name, vars.get(name).getObject());
            }
        }
    }

    private static Map<String, Object> args(String name, Object value) {
        Map<String, Object> args = new HashMap<>();
        args.put(name, value);
        return args;
    }

    /** Calls each listener of the type in turn; a listener's exception is logged and skipped. */
    private void dispatch(String type, Map<String, Object> args) {
        SFSEvent event = new SFSEvent(type, args);
        for (IEventListener listener : listeners.getOrDefault(type, List.of())) {
            try {
                listener.dispatch(event);
            } catch (Exception e) {
                logger.error("Event listener failed. event: {}", event, e);
            }
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            logger.debug("Close failed: {}", e.toString());
        }
    }
}
