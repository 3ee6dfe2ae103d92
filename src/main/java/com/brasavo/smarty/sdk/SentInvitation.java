/*
 * Holds an invitation that was sent: the package id, date, inviter, invitee id, seconds allowed
 * for an answer and attached Data. Its reply starts as null and is filled in later through
 * setReply. Equality and hashing use only the package id and the invitee id, so two invitations
 * with different dates, data or replies still match.
 */
package com.brasavo.smarty.sdk;

import java.util.Date;
import java.util.Locale;

class SentInvitation implements Invitation {

    private int packageId;
    private Date date;
    private User inviter;
    private Integer inviteeId;
    private int secondsForAnswer;
    private Data data;
    private InvitationReply reply;


    public SentInvitation(int packageId, Date date, User inviter, Integer inviteeId, int secondsForAnswer, Data data) {
        this.packageId = packageId;
        this.date = date;
        this.inviter = inviter;
        this.inviteeId = inviteeId;
        this.secondsForAnswer = secondsForAnswer;
        this.data = data;

        this.reply = null;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) { return true; }
        if(other == null || getClass() != other.getClass()) { return false; }

        SentInvitation asSI = (SentInvitation) other;
        // Calls equals on getInviteeId(), so inviteeId must be non-null here; date, inviter, data
        // and reply play no part in equality.
        return packageId == asSI.packageId && getInviteeId().equals(asSI.getInviteeId());
    }

    @Override
    public int hashCode() {
        // Matches equals: packageId 5 with invitee 7 gives 5*31+7 = 162. Large values wrap in int
        // arithmetic, but equal objects still get equal hashes.
        return packageId * 31 + getInviteeId().intValue();
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{%s packageId: %d, date: %s, inviter: %s, invitee: %s, secsForAns: %d, data: %s, reply: %s}",
                getClass().getSimpleName(), getId(), getDate(), getInviter(), getInviteeId(), getSecondsForAnswer(), getData(), getReply());
    }

    /* ******
     * Getters
     */

    @Override
    public int getId() {
        return packageId;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public User getInviter() {
        return inviter;
    }

    @Override
    public Integer getInviteeId() {
        return inviteeId;
    }

    @Override
    public int getSecondsForAnswer() {
        return secondsForAnswer;
    }

    @Override
    public Data getData() {
        return data;
    }

    @Override
    public boolean hasReply() {
        return reply != null;
    }

    @Override
    public InvitationReply getReply() {
        return reply;
    }

    @Override
    public void setReply(InvitationReply reply) {
        this.reply = reply;
    }
}
