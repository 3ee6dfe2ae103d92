package sfs2x.client.requests.game;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.invitation.Invitation;
import sfs2x.client.requests.BaseRequest;

/**
 * Stands in for the SmartFox client API's InvitationReplyRequest (own code written from the
 * project's callers): the reply code with the invitation's id.
 */
public class InvitationReplyRequest extends BaseRequest {

    public InvitationReplyRequest(Invitation invitation, int reply, ISFSObject params) {
        super("invitationReply");
        sfso.putInt("invitationId", invitation.getId());
        sfso.putInt("reply", reply);
        sfso.putSFSObject("params", params);
    }
}
