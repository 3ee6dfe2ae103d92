package sfs2x.client.requests;

import java.util.List;

import sfs2x.client.entities.Room;
import sfs2x.client.entities.variables.RoomVariable;

/**
 * Stands in for the SmartFox client API's SetRoomVariablesRequest (own code written from the
 * project's callers).
 */
public class SetRoomVariablesRequest extends BaseRequest {

    public SetRoomVariablesRequest(List<RoomVariable> variables, Room room) {
        super("setRoomVars");
        sfso.putInt("roomId", room.getId());
        sfso.putSFSObject("vars", toSFSObject(variables));
    }
}
