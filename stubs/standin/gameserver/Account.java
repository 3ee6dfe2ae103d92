// Stands in for the game's server (SmartFoxServer 2X with the game's extension): an account and
// what the server keeps for it, in memory only.
package standin.gameserver;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Account {

    /** The 8 profile variables, in the order they are sent. */
    static final List<String> PROFILE_NAMES = List.of(
            "DisplayName", "Avatar", "Gender", "YearOfBirth", "City", "Country", "Email", "FacebookId");

    static final String BV_STATE = "$__BV_STATE__";

    /** One entry of a buddy list (lists are one-way). */
    static class BuddyEntry {
        final Account target;
        boolean blocked;

        BuddyEntry(Account target, boolean blocked) {
            this.target = target;
            this.blocked = blocked;
        }
    }

    final int id;
    String name;
    String passwordHash;
    final int userType;
    final Map<String, SFSDataWrapper> profile = new LinkedHashMap<>();
    final List<BuddyEntry> buddies = new ArrayList<>();
    boolean buddyOnline = true;
    String buddyState = "Available";
    int wins;
    int losses;
    /** The connection this account is logged in on, null when offline. */
    Session session;
    /** The match record of the last game room this account played in. */
    Records.MatchRecord lastMatch;

    Account(int id, String name, String passwordHash, int userType, String country, String avatar) {
        this.id = id;
        this.name = name;
        this.passwordHash = passwordHash;
        this.userType = userType;
        for (String variable : PROFILE_NAMES) {
            profile.put(variable, new SFSDataWrapper(SFSDataType.NULL, null));
        }
        profile.put("DisplayName", new SFSDataWrapper(SFSDataType.UTF_STRING, name));
        profile.put("Avatar", new SFSDataWrapper(SFSDataType.UTF_STRING, avatar));
        if (country != null) {
            profile.put("Country", new SFSDataWrapper(SFSDataType.UTF_STRING, country));
        }
    }

    BuddyEntry buddyEntry(Account target) {
        for (BuddyEntry entry : buddies) {
            if (entry.target == target) {
                return entry;
            }
        }
        return null;
    }

    /** Online for buddies: logged in, list initialised and the buddyOnline flag set. */
    boolean isBuddyOnline() {
        return session != null && session.buddyInited && buddyOnline;
    }

    /** user {id, name} */
    ISFSObject user() {
        ISFSObject user = new SFSObject();
        user.putInt("id", id);
        user.putUtfString("name", name);
        return user;
    }

    static ISFSObject profileVariable(String name, SFSDataWrapper value) {
        ISFSObject variable = new SFSObject();
        variable.putUtfString("name", name);
        variable.put("value", value);
        variable.putInt("access", 0);
        return variable;
    }

    /** The profile array: all 8 variables {name, value, access}. */
    ISFSArray profileArray() {
        ISFSArray array = new SFSArray();
        profile.forEach((name, value) -> array.addSFSObject(profileVariable(name, value)));
        return array;
    }

    /** UserInfo {id, name, profile, online, state}. */
    ISFSObject userInfo() {
        ISFSObject info = user();
        info.putSFSArray("profile", profileArray());
        info.putBool("online", session != null && buddyOnline);
        info.putUtfString("state", buddyState);
        return info;
    }

    /** The buddy variables {$profile, $__BV_STATE__}. */
    ISFSObject buddyVariables() {
        ISFSObject vars = new SFSObject();
        vars.putSFSArray("$profile", profileArray());
        vars.putUtfString(BV_STATE, buddyState);
        return vars;
    }
}
