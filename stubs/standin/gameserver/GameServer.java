// Stands in for the game's server (SmartFoxServer 2X with the game's extension): a small plain
// Java server that answers the SDK as shared/SERVER.md says, over the wire protocol of
// protocol.md, keeping everything in memory.
package standin.gameserver;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The server: one accept thread, one reader thread per connection, and one lock (this object)
 * around every state change, timers included. Usage in-process: {@code new GameServer(0,
 * "*").start()}, {@link #getPort()}, {@link #stop()}; from the command line: {@code GameServer
 * <port> [zone]}, where each line typed on stdin goes to every logged-in user as an adminMessage.
 */
public class GameServer {

    private final int requestedPort;
    final String zone;
    private ServerSocket serverSocket;
    private ScheduledExecutorService timers;
    final List<Session> sessions = new ArrayList<>();

    final Accounts accounts = new Accounts(this);
    final Rooms rooms = new Rooms(this);
    final Buddies buddies = new Buddies(this);
    final Invitations invitations = new Invitations(this);
    final Records records = new Records(this);

    /** @param zone the accepted zone, or "*" for any */
    public GameServer(int port, String zone) {
        this.requestedPort = port;
        this.zone = zone;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        GameServer server = new GameServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "*");
        server.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            if (!line.isBlank()) {
                server.adminMessage(line);
            }
        }
        Thread.currentThread().join(); // stdin closed (e.g. started in the background): keep serving
    }

    public synchronized GameServer start() throws IOException {
        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
        timers = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "game-server-timers");
            thread.setDaemon(true);
            return thread;
        });
        Thread acceptor = new Thread(this::accept, "game-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        log("listening on 127.0.0.1:" + getPort() + ", zone " + zone);
        return this;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        synchronized (this) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                // already closed
            }
            timers.shutdownNow();
            dropConnections();
        }
        log("stopped");
    }

    /** Closes every connection, as a network failure would; accounts and rooms stay. */
    public synchronized void dropConnections() {
        for (Session session : new ArrayList<>(sessions)) {
            session.close();
        }
    }

    /** Sends adminMessage {message} to every logged-in user. */
    public synchronized void adminMessage(String message) {
        log("adminMessage: " + message);
        ISFSObject params = new SFSObject();
        params.putUtfString("message", message);
        for (Session session : sessions) {
            if (session.account != null) {
                session.send("adminMessage", params);
            }
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Session session = new Session(this, socket);
                synchronized (this) {
                    sessions.add(session);
                }
                log("connected " + session.who());
                session.startReader();
            } catch (IOException e) {
                // stopped, or this one connection failed
            }
        }
    }

    synchronized void disconnected(Session session) {
        if (sessions.remove(session)) {
            log(session.who() + " disconnected");
            accounts.cleanup(session);
        }
    }

    /** One request {c, p} from a connection. */
    synchronized void handle(Session session, ISFSObject message) {
        String kind = String.valueOf(message.getUtfString("c"));
        ISFSObject p = message.getSFSObject("p");
        if (p == null) {
            p = new SFSObject();
        }
        String detail = String.valueOf(kind.equals("extension") ? p.getUtfString("cmd")
                : kind.equals("login") ? p.getUtfString("userName") : p.getDump(false));
        log(session.who() + " " + kind + " " + (detail.length() > 100 ? detail.substring(0, 100) + "..." : detail));
        try {
            if (kind.equals("login")) {
                accounts.login(session, p);
                return;
            }
            if (session.account == null) {
                log("  ignored: not logged in");
                return;
            }
            switch (kind) {
                case "logout" -> accounts.logout(session);
                case "extension" -> extension(session, p.getUtfString("cmd"), p.getSFSObject("params"));
                case "createRoom" -> rooms.createRoom(session, p);
                case "joinRoom" -> rooms.joinRoom(session, p.getInt("roomId"), p.getUtfString("password"));
                case "leaveRoom" -> rooms.leaveRoomRequest(session, p.getInt("roomId"));
                case "setRoomVars" -> rooms.setRoomVariables(session, p.getInt("roomId"), p.getSFSObject("vars"));
                // SmartFoxServer 2X stores user variables set by a client on that user and sends
                // userVariablesUpdate to the users who share a room with it. This stub keeps no
                // value and sends no event to anyone, so user variables never reach other clients.
                case "setUserVars" -> { } // stored by nobody: no SDK flow reads them back
                case "initBuddyList" -> buddies.init(session);
                case "addBuddy" -> buddies.add(session, p.getUtfString("name"));
                case "removeBuddy" -> buddies.remove(session, p.getUtfString("name"));
                case "blockBuddy" -> buddies.block(session, p.getUtfString("name"), p.getBool("blocked"));
                case "goOnline" -> buddies.goOnline(session, p.getBool("online"));
                case "setBuddyVars" -> buddies.setVariables(session, p.getSFSObject("vars"));
                case "inviteUsers" -> invitations.invite(session, p.getIntArray("users"), p.getInt("secs"), p.getSFSObject("params"));
                case "invitationReply" -> invitations.reply(session, p.getInt("invitationId"), p.getInt("reply"), p.getSFSObject("params"));
                default -> log("  unknown request kind");
            }
        } catch (RuntimeException e) {
            log("  failed: " + e);
        }
    }

    private void extension(Session session, String cmd, ISFSObject params) {
        if (params == null) {
            params = new SFSObject();
        }
        try {
            switch (cmd) {
                case "pong", "game.room.pong" -> { }
                case "game.room.msg" -> rooms.roomMessage(session, params);
                case "user.findUser" -> accounts.findUser(session, cmd, params);
                case "user.profile.setProfileVariable" -> accounts.setProfileVariable(session, cmd, params);
                case "user.account.changePassword" -> accounts.changePassword(session, cmd, params);
                case "user.account.changeUserName" -> accounts.changeUserName(session, cmd, params);
                case "user.account.deleteAccount" -> accounts.deleteAccount(session, cmd, params);
                case "buddies.addBlockedBuddy" -> buddies.addBlocked(session, cmd, params);
                case "game.leaderboard.submitScore" -> records.submitScore(session, cmd, params);
                case "game.leaderboard.getLeaderboardSummary" -> records.getSummary(session, cmd, params);
                case "game.match.history.report" -> records.report(session, cmd, params);
                case "game.match.history.getMatchHistory" -> records.getMatchHistory(session, cmd, params);
                case "game.stat.getMyStatistics" -> records.getStatistics(session, cmd, params);
                default -> fail(session, cmd, params, "request.internal_error", null, new SFSObject());
            }
        } catch (ClassCastException | NullPointerException | IllegalArgumentException e) {
            // missing or ill-typed params
            fail(session, cmd, params, "request.invalid_params", null, new SFSObject());
        } catch (RuntimeException e) {
            log("  failed: " + e);
            fail(session, cmd, params, "request.internal_error", null, new SFSObject());
        }
    }

    /** extensionResponse {cmd, params} */
    void push(Session session, String cmd, ISFSObject params) {
        ISFSObject response = new SFSObject();
        response.putUtfString("cmd", cmd);
        response.putSFSObject("params", params);
        session.send("extensionResponse", response);
    }

    /** &lt;cmd&gt;Success with the result keys next to the request's requestId, when it had one. */
    void ok(Session session, String cmd, ISFSObject request, ISFSObject result) {
        reply(session, cmd + "Success", request, result);
    }

    /** &lt;cmd&gt;Failed with error {id, fieldName (when given), params}. */
    void fail(Session session, String cmd, ISFSObject request, String errorId, String fieldName, ISFSObject errorParams) {
        log("  " + cmd + " failed: " + errorId);
        ISFSObject error = new SFSObject();
        error.putUtfString("id", errorId);
        if (fieldName != null) {
            error.putUtfString("fieldName", fieldName);
        }
        error.putSFSObject("params", errorParams);
        ISFSObject result = new SFSObject();
        result.putSFSObject("error", error);
        reply(session, cmd + "Failed", request, result);
    }

    private void reply(Session session, String name, ISFSObject request, ISFSObject result) {
        if (request.containsKey("requestId")) {
            result.putInt("requestId", request.getInt("requestId"));
        }
        push(session, name, result);
    }

    /** Paginated {total, page, pageSize, content} holding items [page*pageSize, (page+1)*pageSize). */
    static ISFSObject paginated(List<ISFSObject> items, int page, int pageSize) {
        if (page < 0 || pageSize <= 0) {
            throw new IllegalArgumentException("bad page");
        }
        ISFSArray content = new SFSArray();
        for (int i = page * pageSize; i < Math.min(items.size(), (page + 1) * pageSize); i++) {
            content.addSFSObject(items.get(i));
        }
        ISFSObject result = new SFSObject();
        result.putInt("total", items.size());
        result.putInt("page", page);
        result.putInt("pageSize", pageSize);
        result.putSFSArray("content", content);
        return result;
    }

    /** Runs the task under the server lock after the delay. */
    ScheduledFuture<?> schedule(Runnable task, long delayMillis) {
        return timers.schedule(() -> {
            synchronized (this) {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    log("timer failed: " + e);
                }
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    static void log(String line) {
        System.out.println("[game-server] " + line);
    }
}
