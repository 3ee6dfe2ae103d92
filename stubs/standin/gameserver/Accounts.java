// Stands in for the game's server (SmartFoxServer 2X with the game's extension): registration,
// login, logout and the account and profile commands.
package standin.gameserver;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.time.Year;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

class Accounts {

    private final GameServer server;
    final Map<Integer, Account> byId = new LinkedHashMap<>();
    private int nextId = 1;
    private final Random random = new Random();

    Accounts(GameServer server) {
        this.server = server;
    }

    Account byName(String name) {
        for (Account account : byId.values()) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    /** Checks in order: zone, versions, user name, password; an empty user name registers. */
    void login(Session session, ISFSObject p) {
        ISFSObject params = p.getSFSObject("params") != null ? p.getSFSObject("params") : new SFSObject();
        String userName = p.getUtfString("userName");
        String password = p.getUtfString("password");
        Integer protocolVersion = params.getInt("protocolVersion");
        Integer gameProtocolVersion = params.getInt("gameProtocolVersion");
        if (session.account != null) {
            loginError(session, 1, "Already logged in");
            return;
        }
        if (!server.zone.equals("*") && !server.zone.equals(p.getUtfString("zone"))) {
            loginError(session, 1, "Unknown zone");
            return;
        }
        if (protocolVersion == null || protocolVersion != 3 || gameProtocolVersion == null) {
            loginError(session, 0, "API version obsolete");
            return;
        }
        Account account;
        if (userName == null || userName.isEmpty()) {
            account = register(params, password);
        } else {
            account = byName(userName);
            if (account == null) {
                loginError(session, 2, "User name not recognized");
                return;
            }
            if (!account.passwordHash.equals(password)) {
                loginError(session, 3, "Wrong password");
                return;
            }
        }
        if (account.session != null) {
            Session older = account.session;
            GameServer.log("  kicking the older session of " + account.name);
            cleanup(older);
            older.close();
        }
        session.account = account;
        session.buddyInited = false;
        session.gameProtocolVersion = gameProtocolVersion;
        account.session = session;
        GameServer.log("  logged in " + session.who());

        ISFSObject data = new SFSObject();
        data.putSFSArray("profile", account.profileArray());
        ISFSObject event = new SFSObject();
        event.putSFSObject("user", account.user());
        event.putUtfString("zone", p.getUtfString("zone"));
        event.putSFSObject("data", data);
        session.send("login", event);
    }

    private Account register(ISFSObject params, String password) {
        int id = nextId++;
        String name = "player" + id;
        for (int k = 2; byName(name) != null; k++) {
            name = "player" + id + "_" + k;
        }
        String country = params.getUtfString("countryCode");
        String hash = params.getUtfString("passwordHash") != null ? params.getUtfString("passwordHash") : password;
        Integer userType = params.getInt("userType");
        Account account = new Account(id, name, hash, userType != null ? userType : 0,
                country != null && country.matches("[A-Za-z]{2}") ? country : null,
                "avatars/default_0" + (1 + random.nextInt(8)) + ".png");
        byId.put(id, account);
        GameServer.log("  registered " + name + "#" + id);
        return account;
    }

    private void loginError(Session session, int code, String message) {
        GameServer.log("  loginError " + code + " " + message);
        ISFSObject event = new SFSObject();
        event.putShort("errorCode", (short) code);
        event.putUtfString("errorMessage", message);
        session.send("loginError", event);
    }

    void logout(Session session) {
        cleanup(session);
        session.send("logout", new SFSObject());
    }

    /** Logout or disconnect: leave the rooms, go buddy-offline, drop the invitations. */
    void cleanup(Session session) {
        Account account = session.account;
        if (account == null) {
            return;
        }
        server.rooms.leaveAll(account);
        boolean wasOnline = account.isBuddyOnline();
        account.session = null;
        session.account = null;
        session.buddyInited = false;
        if (wasOnline) {
            server.buddies.notifyOnlineState(account);
        }
        server.invitations.dropAll(account);
    }

    void findUser(Session session, String cmd, ISFSObject params) {
        String pattern = Objects.requireNonNull(params.getUtfString("pattern")).toLowerCase();
        List<Account> found = new ArrayList<>();
        for (Account account : byId.values()) {
            String displayName = (String) account.profile.get("DisplayName").getObject();
            if (account != session.account && (account.name.toLowerCase().contains(pattern)
                    || displayName.toLowerCase().contains(pattern))) {
                found.add(account);
            }
        }
        found.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        List<ISFSObject> items = new ArrayList<>();
        for (Account account : found) {
            items.add(account.userInfo());
        }
        server.ok(session, cmd, params, GameServer.paginated(items, params.getInt("page"), params.getInt("pageSize")));
    }

    void setProfileVariable(Session session, String cmd, ISFSObject params) {
        Account account = session.account;
        ISFSObject variable = params.getSFSObject("var");
        String name = Objects.requireNonNull(variable.getUtfString("name"));
        SFSDataWrapper value = Objects.requireNonNull(variable.get("value"));
        String error = checkProfileValue(account, name, value);
        if (error != null) {
            ISFSObject errorParams = new SFSObject();
            if (error.equals("user_profile.variable.unknown")) {
                errorParams.putUtfString("varname", name);
            } else if (error.equals("validation.value_has_wrong_length")) {
                errorParams.putInt("min", 1);
                errorParams.putInt("max", 20);
            }
            server.fail(session, cmd, params, error, error.equals("user_profile.variable.unknown") ? "var" : "value", errorParams);
            return;
        }
        account.profile.put(name, value);
        ISFSObject result = new SFSObject();
        result.putSFSObject("var", Account.profileVariable(name, value));
        server.ok(session, cmd, params, result);
        server.rooms.pushProfileToRoomMates(account);
        server.buddies.notifyVariables(account, List.of("$profile"));
    }

    /** The error id for a value the profile refuses, or null. */
    private String checkProfileValue(Account account, String name, SFSDataWrapper value) {
        if (!Account.PROFILE_NAMES.contains(name)) {
            return "user_profile.variable.unknown";
        }
        boolean isInt = name.equals("Gender") || name.equals("YearOfBirth");
        SFSDataType type = value.getTypeId();
        if (type == SFSDataType.NULL) {
            return name.equals("DisplayName") ? "validation.empty_value_not_allowed" : null;
        }
        if (type != (isInt ? SFSDataType.INT : SFSDataType.UTF_STRING)) {
            return "user_profile.variable.invalid_type";
        }
        Object v = value.getObject();
        switch (name) {
            case "DisplayName":
                if (((String) v).isBlank()) {
                    return "validation.empty_value_not_allowed";
                }
                return ((String) v).length() > 20 ? "validation.value_has_wrong_length" : null;
            case "Gender":
                return (int) v >= 0 && (int) v <= 2 ? null : "validation.value_out_of_set";
            case "YearOfBirth":
                int year = Year.now(ZoneOffset.UTC).getValue();
                return (int) v >= year - 128 && (int) v <= year ? null : "validation.value_out_of_set";
            case "Email":
                if (!((String) v).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return "validation.invalid_email_format";
                }
                return usedByAnother(account, name, (String) v) ? "user_profile.email.already_in_use" : null;
            case "FacebookId":
                return usedByAnother(account, name, (String) v) ? "user_profile.facebook.account_already_connected" : null;
            default:
                return null;
        }
    }

    private boolean usedByAnother(Account account, String variable, String value) {
        for (Account other : byId.values()) {
            if (other != account && value.equalsIgnoreCase((String) other.profile.get(variable).getObject())) {
                return true;
            }
        }
        return false;
    }

    void changePassword(Session session, String cmd, ISFSObject params) {
        String oldPassword = Objects.requireNonNull(params.getUtfString("oldPassword"));
        String newPassword = Objects.requireNonNull(params.getUtfString("newPassword"));
        if (!oldPassword.equals(session.account.passwordHash)) {
            server.fail(session, cmd, params, "auth.old_password_is_invalid", "oldPassword", new SFSObject());
            return;
        }
        session.account.passwordHash = newPassword;
        server.ok(session, cmd, params, new SFSObject());
    }

    void changeUserName(Session session, String cmd, ISFSObject params) {
        String newUserName = Objects.requireNonNull(params.getUtfString("newUserName"));
        String password = Objects.requireNonNull(params.getUtfString("password"));
        Account account = session.account;
        if (!password.equals(account.passwordHash)) {
            server.fail(session, cmd, params, "auth.old_password_is_invalid", "password", new SFSObject());
            return;
        }
        if (!newUserName.matches("[A-Za-z0-9_.-]{3,20}")) {
            server.fail(session, cmd, params, "user.name.invalid_format", "newUserName", new SFSObject());
            return;
        }
        for (Account other : byId.values()) {
            if (other != account && other.name.equalsIgnoreCase(newUserName)) {
                server.fail(session, cmd, params, "user.name.already_taken", "newUserName", new SFSObject());
                return;
            }
        }
        account.name = newUserName;
        ISFSObject result = new SFSObject();
        result.putUtfString("newUserName", newUserName);
        server.ok(session, cmd, params, result);
    }

    /** Deletes the account and every buddy entry naming it; the session is cleaned up as on logout. */
    void deleteAccount(Session session, String cmd, ISFSObject params) {
        Account account = session.account;
        cleanup(session);
        byId.remove(account.id);
        for (Account other : byId.values()) {
            other.buddies.removeIf(entry -> entry.target == account);
        }
        GameServer.log("  deleted " + account.name + "#" + account.id);
        server.ok(session, cmd, params, new SFSObject());
    }
}
