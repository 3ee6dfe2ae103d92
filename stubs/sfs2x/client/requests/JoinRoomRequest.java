package sfs2x.client.requests;

/**
 * Stands in for the SmartFox client API's JoinRoomRequest (own code written from the project's
 * callers): joins a room by id; password may be null.
 */
public class JoinRoomRequest extends BaseRequest {

    public JoinRoomRequest(int roomId, String password) {
        super("joinRoom");
        sfso.putInt("roomId", roomId);
        if (password != null) {
            sfso.putUtfString("password", password);
        }
    }
}
