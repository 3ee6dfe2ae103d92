package sfs2x.client.requests;

/**
 * Stands in for the SmartFox client API's CreateRoomRequest (own code written from the project's
 * callers).
 */
public class CreateRoomRequest extends BaseRequest {

    public CreateRoomRequest(RoomSettings settings, boolean autoJoin) {
        super("createRoom");
        sfso.putUtfString("name", settings.name);
        if (settings.password != null) {
            sfso.putUtfString("password", settings.password);
        }
        sfso.putUtfString("group", settings.groupId);
        // The callers never create game rooms (RoomSettings has no game flag set).
        sfso.putBool("isGame", false);
        sfso.putInt("maxUsers", settings.maxUsers);
        sfso.putSFSObject("vars", toSFSObject(settings.variables));
        sfso.putBool("autoJoin", autoJoin);
    }
}
