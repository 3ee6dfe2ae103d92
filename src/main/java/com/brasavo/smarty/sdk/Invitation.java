/*
 * Describes a received invitation: its id, inviter, invitee, date, seconds allowed for answering,
 * an optional reply and attached data.
 */
package com.brasavo.smarty.sdk;

import java.util.Date;

interface Invitation {
	
    /**
     * Keys for invitation parameters; the dollar-prefixed ones are kept apart from the lobby keys
     * below.
     */
    String PARAM_TYPE = "$type";
    String PARAM_INVITATION_PACKAGE_ID = "$invPackageId";
    String PARAM_PROFILE = "$inviterProfile";
    
    String LOBBY_INVITATION_PARAM_LOBBY_ROOM_ID = "lobbyRoomId";
    String LOBBY_INVITATION_PARAM_LOBBY_ROOM_PASSWORD = "lobbyRoomPassword";

    int getId();

    User getInviter();

    Integer getInviteeId();

    Date getDate();

    int getSecondsForAnswer();

    boolean hasReply();

    InvitationReply getReply();

    void setReply(InvitationReply reply);

    Data getData();
}
