package sfs2x.client.entities.invitation;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import sfs2x.client.entities.User;

/**
 * Stands in for the SmartFox client API's Invitation (own code written from the project's
 * callers): an invitation received from another user; its id goes back with the reply.
 */
public class Invitation {

    private final int id;
    private final User inviter;
    private final int secondsForAnswer;
    private final ISFSObject params;

    public Invitation(int id, User inviter, int secondsForAnswer, ISFSObject params) {
        this.id = id;
        this.inviter = inviter;
        this.secondsForAnswer = secondsForAnswer;
        this.params = params;
    }

    public int getId() {
        return id;
    }

    public User getInviter() {
        return inviter;
    }

    public int getSecondsForAnswer() {
        return secondsForAnswer;
    }

    public ISFSObject getParams() {
        return params;
    }
}
