package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.Room;

/**
 * Stands in for the SmartFox client API's ExtensionRequest (own code written from the project's
 * callers): a command for the server's extension, at zone level or for a room.
 */
public class ExtensionRequest extends BaseRequest {

    public ExtensionRequest(String cmd, ISFSObject params) {
        this(cmd, params, null, false);
    }

    /** room may be null (zone level); the stand-in transport is TCP only, so useUDP is ignored. */
    public ExtensionRequest(String cmd, ISFSObject params, Room room, boolean useUDP) {
        super("extension");
        sfso.putUtfString("cmd", cmd);
        sfso.putSFSObject("params", params);
        if (room != null) {
            sfso.putInt("roomId", room.getId());
        }
    }
}
