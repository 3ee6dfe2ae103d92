package sfs2x.client.requests.game;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.User;
import sfs2x.client.requests.BaseRequest;

/**
 * Stands in for the SmartFox client API's InviteUsersRequest (own code written from the project's
 * callers): invitees are User objects, of which only the ids are sent.
 */
public class InviteUsersRequest extends BaseRequest {

    public InviteUsersRequest(List<Object> invitees, int secondsForAnswer, ISFSObject params) {
        super("inviteUsers");
        List<Integer> ids = new ArrayList<>(invitees.size());
        for (Object invitee : invitees) {
            ids.add(((User) invitee).getId());
        }
        sfso.putIntArray("users", ids);
        sfso.putInt("secs", secondsForAnswer);
        sfso.putSFSObject("params", params);
    }
}
