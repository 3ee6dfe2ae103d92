package sfs2x.client.entities.variables;

/**
 * Stands in for the SmartFox client API's SFSRoomVariable (own code written from the project's
 * callers).
 */
public class SFSRoomVariable extends BaseVariable implements RoomVariable {

    public SFSRoomVariable(String name, Object value) {
        super(name, value);
    }

    /** The stand-in server keeps no owner per variable, so the flag is not sent and not kept. */
    public void setPrivate(boolean isPrivate) {
    }
}
