/*
 * Wraps a server invitation received by this client. The inviter is built from the invitation's
 * inviter and the profile array in its parameters, and the invitee is taken as the local user
 * returned by smarty.getMySelf(). Id, seconds for answer and data are read through to the wrapped
 * invitation on each call, while date, inviter and invitee stay fixed after construction. The
 * reply starts as null until setReply stores one, and hasReply reports whether it is set.
 */
package com.brasavo.smarty.sdk;

import java.util.Date;
import java.util.Locale;

/**
 * The invitation received from a user.
 */
// package private
class ReceivedInvitation implements Invitation {

    private sfs2x.client.entities.invitation.Invitation sfsInvitation;
    private Date date;
    private User inviter;
    private User invitee;
    private InvitationReply reply;

    /**
     * Creates a new instance.
     *
     * @param sfsInvitation the sfs invitation instance.
     * @param date the date of the invitation instance.
     * @param smarty the Smarty instance.
     */
    public ReceivedInvitation(
            sfs2x.client.entities.invitation.Invitation sfsInvitation,
            Date date,
            Smarty smarty) {
        this.sfsInvitation = sfsInvitation;
        this.date = date;
        this.inviter = new User(
                smarty,
                sfsInvitation.getInviter(),
                sfsInvitation.getParams().getSFSArray(Invitation.PARAM_PROFILE));
        this.invitee = smarty.getMySelf();
        this.reply = null;
    }

    @Override public String toString() {
        // Uses Locale.US so number formatting does not depend on the device locale.
        return String.format(
                Locale.US,
                "{%s id: %s, date: %s, inviter: %s, invitee: %s, secForAns: %d, data: %s, reply: %s",
                getClass().getSimpleName(),
                getId(),
                getDate(),
                getInviter(),
                getInviteeId(),
                getSecondsForAnswer(),
                getData(),
                getReply());
    }

    @Override public int getId() {
        return sfsInvitation.getId();
    }

    @Override public Date getDate() {
        return date;
    }

    @Override public User getInviter() {
        return inviter;
    }

    @Override public Integer getInviteeId() {
        return invitee.getId();
    }

    @Override public int getSecondsForAnswer() {
        return sfsInvitation.getSecondsForAnswer();
    }

    @Override public Data getData() {
        // Each call creates a new Data wrapper over the same parameters object.
        return new Data(sfsInvitation.getParams());
    }

    public sfs2x.client.entities.invitation.Invitation getSfsInvitation() {
        return sfsInvitation;
    }

    @Override public boolean hasReply() {
        // Passing null to setReply makes this return false again.
        return reply != null;
    }

    @Override public InvitationReply getReply() {
        return reply;
    }

    @Override public void setReply(InvitationReply reply) {
        this.reply = reply;
    }

}
