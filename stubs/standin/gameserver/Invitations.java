// Stands in for the game's server (SmartFoxServer 2X with the game's extension): invitations,
// their replies and their expiry.
package standin.gameserver;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

class Invitations {

    private static class Invitation {
        final int id;
        final Account inviter;
        final Account invitee;
        ScheduledFuture<?> expiry;

        Invitation(int id, Account inviter, Account invitee) {
            this.id = id;
            this.inviter = inviter;
            this.invitee = invitee;
        }
    }

    private final GameServer server;
    private final Map<Integer, Invitation> pending = new LinkedHashMap<>();
    private int nextId = 1;

    Invitations(GameServer server) {
        this.server = server;
    }

    /** Sends an invitation to each online invitee who has not blocked the inviter. */
    void invite(Session session, Collection<Integer> users, int secs, ISFSObject params) {
        Account inviter = session.account;
        for (int userId : users) {
            Account invitee = server.accounts.byId.get(userId);
            Account.BuddyEntry entry = invitee != null ? invitee.buddyEntry(inviter) : null;
            if (invitee == null || invitee.session == null || (entry != null && entry.blocked)) {
                GameServer.log("  skipped invitee " + userId);
                continue;
            }
            Invitation invitation = new Invitation(nextId++, inviter, invitee);
            pending.put(invitation.id, invitation);
            ISFSObject entity = new SFSObject();
            entity.putInt("id", invitation.id);
            entity.putSFSObject("inviter", inviter.user());
            entity.putInt("secs", secs);
            entity.putSFSObject("params", params != null ? params : new SFSObject());
            ISFSObject event = new SFSObject();
            event.putSFSObject("invitation", entity);
            invitee.session.send("invitation", event);
            invitation.expiry = server.schedule(() -> {
                if (pending.get(invitation.id) == invitation) {
                    GameServer.log("invitation " + invitation.id + " expired");
                    finish(invitation, -1, new SFSObject());
                }
            }, (secs + 2) * 1000L);
        }
    }

    /** Forwards the invitee's reply to the inviter while the invitation is pending. */
    void reply(Session session, int invitationId, int reply, ISFSObject params) {
        Invitation invitation = pending.get(invitationId);
        if (invitation == null || invitation.invitee != session.account) {
            GameServer.log("  ignored: no such pending invitation");
            return;
        }
        finish(invitation, reply, params != null ? params : new SFSObject());
    }

    /** The account logs out: its sent invitations are dropped, its received ones expire. */
    void dropAll(Account account) {
        for (Invitation invitation : new ArrayList<>(pending.values())) {
            if (invitation.inviter == account) {
                pending.remove(invitation.id);
                invitation.expiry.cancel(false);
            } else if (invitation.invitee == account) {
                finish(invitation, -1, new SFSObject());
            }
        }
    }

    /** invitationReply {invitee, reply, data} to the inviter, and the invitation is gone. */
    private void finish(Invitation invitation, int reply, ISFSObject data) {
        pending.remove(invitation.id);
        invitation.expiry.cancel(false);
        if (invitation.inviter.session != null) {
            ISFSObject event = new SFSObject();
            event.putSFSObject("invitee", invitation.invitee.user());
            event.putInt("reply", reply);
            event.putSFSObject("data", data);
            invitation.inviter.session.send("invitationReply", event);
        }
    }
}
