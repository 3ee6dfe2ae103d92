// Stands in for the game's server (SmartFoxServer 2X with the game's extension): one client
// connection, framed as protocol.md says (4-byte big-endian length, then one SFSObject).
package standin.gameserver;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/** One connection: its reader thread and what the connection's login holds. */
class Session {

    private final GameServer server;
    private final Socket socket;
    private final DataOutputStream out;

    /** The logged-in account, null before login and after logout. */
    Account account;
    /** The client has sent InitBuddyListRequest since this login. */
    boolean buddyInited;
    int gameProtocolVersion;

    Session(GameServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    void startReader() {
        Thread reader = new Thread(this::read, "session-" + socket.getPort());
        reader.setDaemon(true);
        reader.start();
    }

    private void read() {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                server.handle(this, SFSObject.newFromBinaryData(frame));
            }
        } catch (IOException | RuntimeException e) {
            // closed by either side, or a malformed frame: the connection ends
        }
        close();
        server.disconnected(this);
    }

    /** Sends one event {e, p}; called under the server lock, so each connection's order holds. */
    void send(String event, ISFSObject params) {
        ISFSObject message = new SFSObject();
        message.putUtfString("e", event);
        message.putSFSObject("p", params);
        byte[] bytes = message.toBinary();
        try {
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    String who() {
        return account != null ? account.name + "#" + account.id : "conn:" + socket.getPort();
    }
}
