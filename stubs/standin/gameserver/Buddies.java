// Stands in for the game's server (SmartFoxServer 2X with the game's extension): buddy lists,
// buddy variables and buddy presence.
package standin.gameserver;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class Buddies {

    private final GameServer server;

    Buddies(GameServer server) {
        this.server = server;
    }

    /** buddy {id, name, blocked, online, vars} of an entry in someone's list. */
    private static ISFSObject buddy(Account.BuddyEntry entry) {
        return buddy(entry.target, entry.blocked, entry.target.isBuddyOnline());
    }

    private static ISFSObject buddy(Account account, boolean blocked, boolean online) {
        ISFSObject buddy = account.user();
        buddy.putBool("blocked", blocked);
        buddy.putBool("online", online);
        buddy.putSFSObject("vars", account.buddyVariables());
        return buddy;
    }

    /** Watchers of the account: online users whose initialised list holds it. */
    private List<Session> watchers(Account account) {
        List<Session> watchers = new ArrayList<>();
        for (Session session : server.sessions) {
            if (session.account != null && session.buddyInited && session.account.buddyEntry(account) != null) {
                watchers.add(session);
            }
        }
        return watchers;
    }

    void init(Session session) {
        Account me = session.account;
        ISFSArray list = new SFSArray();
        for (Account.BuddyEntry entry : me.buddies) {
            list.addSFSObject(buddy(entry));
        }
        ISFSObject event = new SFSObject();
        event.putSFSArray("buddies", list);
        event.putSFSObject("myVars", me.buddyVariables());
        event.putBool("myOnlineState", me.buddyOnline);
        event.putUtfString("myState", me.buddyState);
        boolean first = !session.buddyInited;
        session.buddyInited = true;
        session.send("buddyListInit", event);
        if (first && me.buddyOnline) {
            notifyOnlineState(me);
        }
    }

    /** buddyOnlineStateChange {buddy, isItMe=false} to the account's watchers. */
    void notifyOnlineState(Account account) {
        for (Session watcher : watchers(account)) {
            ISFSObject event = new SFSObject();
            event.putSFSObject("buddy", buddy(watcher.account.buddyEntry(account)));
            event.putBool("isItMe", false);
            watcher.send("buddyOnlineStateChange", event);
        }
    }

    /** buddyVariablesUpdate to the account itself (isItMe=true) and to its watchers. */
    void notifyVariables(Account account, List<String> changedVars) {
        if (account.session != null && account.session.buddyInited) {
            account.session.send("buddyVariablesUpdate", variablesUpdate(buddy(account, false, account.buddyOnline), true, changedVars));
        }
        for (Session watcher : watchers(account)) {
            watcher.send("buddyVariablesUpdate", variablesUpdate(buddy(watcher.account.buddyEntry(account)), false, changedVars));
        }
    }

    private static ISFSObject variablesUpdate(ISFSObject buddy, boolean isItMe, List<String> changedVars) {
        ISFSObject event = new SFSObject();
        event.putSFSObject("buddy", buddy);
        event.putBool("isItMe", isItMe);
        event.putUtfStringArray("changedVars", changedVars);
        return event;
    }

    void goOnline(Session session, boolean online) {
        Account me = session.account;
        me.buddyOnline = online;
        ISFSObject event = new SFSObject();
        event.putSFSObject("buddy", buddy(me, false, online));
        event.putBool("isItMe", true);
        session.send("buddyOnlineStateChange", event);
        notifyOnlineState(me);
    }

    void setVariables(Session session, ISFSObject vars) {
        // Of the buddy variables sent, this stub stores only the state variable. Every other key
        // is only named in changedVars, and its value is dropped. SmartFoxServer 2X, by contrast,
        // stores each buddy variable it is given on that user.
        String state = vars.getUtfString(Account.BV_STATE);
        if (state != null) {
            session.account.buddyState = state;
        }
        notifyVariables(session.account, new ArrayList<>(vars.getKeys()));
    }

    void add(Session session, String name) {
        Account target = server.accounts.byName(name);
        if (target == null || target == session.account || session.account.buddyEntry(target) != null) {
            buddyError(session, "Cannot add buddy " + name);
            return;
        }
        Account.BuddyEntry entry = new Account.BuddyEntry(target, false);
        session.account.buddies.add(entry);
        sendBuddy(session, "buddyAdd", entry);
    }

    void remove(Session session, String name) {
        Account.BuddyEntry entry = entry(session, name);
        if (entry == null) {
            buddyError(session, "Not a buddy: " + name);
            return;
        }
        session.account.buddies.remove(entry);
        sendBuddy(session, "buddyRemove", entry);
    }

    void block(Session session, String name, boolean blocked) {
        Account.BuddyEntry entry = entry(session, name);
        if (entry == null) {
            buddyError(session, "Not a buddy: " + name);
            return;
        }
        entry.blocked = blocked;
        sendBuddy(session, "buddyBlock", entry);
    }

    /** buddies.addBlockedBuddy: adds a blocked entry (buddyAdd), or blocks a listed one (buddyBlock). */
    void addBlocked(Session session, String cmd, ISFSObject params) {
        Account target = server.accounts.byName(Objects.requireNonNull(params.getUtfString("userName")));
        if (target == null || target == session.account) {
            server.fail(session, cmd, params, "request.invalid_params", null, new SFSObject());
            return;
        }
        Account.BuddyEntry entry = session.account.buddyEntry(target);
        if (entry == null) {
            entry = new Account.BuddyEntry(target, true);
            session.account.buddies.add(entry);
            sendBuddy(session, "buddyAdd", entry);
        } else {
            entry.blocked = true;
            sendBuddy(session, "buddyBlock", entry);
        }
        server.ok(session, cmd, params, new SFSObject());
    }

    private Account.BuddyEntry entry(Session session, String name) {
        Account target = server.accounts.byName(name);
        return target == null ? null : session.account.buddyEntry(target);
    }

    private static void sendBuddy(Session session, String event, Account.BuddyEntry entry) {
        ISFSObject params = new SFSObject();
        params.putSFSObject("buddy", buddy(entry));
        session.send(event, params);
    }

    private static void buddyError(Session session, String message) {
        GameServer.log("  buddyError: " + message);
        ISFSObject event = new SFSObject();
        event.putShort("errorCode", (short) 1);
        event.putUtfString("errorMessage", message);
        session.send("buddyError", event);
    }
}
