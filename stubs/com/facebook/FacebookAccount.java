// Stands in for the Facebook SDK: not a class of the SDK but the stand-in's own registry of the
// one Facebook account that its sign-in answers with and that its Graph requests read.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookAccount {
    private static JSONObject registered;

    private FacebookAccount() {
    }

    /**
     * Registers the account that the next sign-in answers with, replacing any earlier one; gender
     * is "male" or "female" as the Graph API gives it. A null id removes the account, and
     * sign-in is then cancelled.
     */
    public static void register(String id, String name, String gender, String email) {
        if (id == null) {
            registered = null;
            return;
        }
        try {
            JSONObject user = new JSONObject().put("id", id).put("name", name)
                    .put("gender", gender).put("email", email);
            int space = name.indexOf(' ');
            user.put("first_name", space < 0 ? name : name.substring(0, space));
            if (space >= 0) {
                user.put("last_name", name.substring(space + 1));
            }
            registered = user;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The registered account as a Graph user object, or null.
     */
    static JSONObject registered() {
        return registered;
    }

    /**
     * Id of the registered account, or null.
     */
    public static String registeredId() {
        return registered == null ? null : registered.optString("id");
    }
}
