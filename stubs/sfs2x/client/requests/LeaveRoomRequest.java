package sfs2x.client.requests;

import sfs2x.client.entities.Room;

/**
 * Stands in for the SmartFox client API's LeaveRoomRequest (own code written from the project's
 * callers).
 */
public class LeaveRoomRequest extends BaseRequest {

    public LeaveRoomRequest(Room room) {
        super("leaveRoom");
        sfso.putInt("roomId", room.getId());
    }
}
