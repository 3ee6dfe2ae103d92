package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.Locale;

/**
 * Container for basic user's information.
 */
class UserInfo {
    //--------------------------------------------------
    // VARIABLES
    //--------------------------------------------------

    private int id;
    private String name;
    private UserProfile profile;
    private boolean online;
    private UserState state;

    //--------------------------------------------------
    // CONSTRUCTORS
    //--------------------------------------------------

    /**
     * Helper method for creating user's info from serialized data (which is received from framework)
     *
     * @param data   framework's data.
     * @param smarty SDK's instance.
     * @return user's info corresponding to the data.
     */
    static UserInfo createFromSFSObject(ISFSObject data, Smarty smarty) {
        UserInfo userInfo = new UserInfo();
        // id, name, profile and online are read without any check. Only state is tested for
        // presence and null.
        userInfo.id = data.getInt("id");
        userInfo.name = data.getUtfString("name");
        // Each call builds a new UserProfile from the "profile" array.
        userInfo.profile = new UserProfile(null, data.getSFSArray("profile"), false, smarty);
        userInfo.online = data.getBool("online");
        // state is optional. When the key is missing or null, state stays null, and getState
        // returns that null.
        if (data.containsKey("state") && !data.isNull("state")) {
            String userStateStrRepresentation = data.getUtfString("state");
            userInfo.state = UserState.fromSfsState(userStateStrRepresentation);
        }

        return userInfo;
    }

    //--------------------------------------------------
    // TO_STRING
    //--------------------------------------------------

    @Override
    public String toString() {
        // Locale.US keeps the formatting of the numbers independent of the device locale.
        return String.format(Locale.US, "{%s id: %d, name: %s, profile: %s, online: %s, state: %s}",
                this.getClass().getSimpleName(),
                getId(),
                getName(),
                getProfile(),
                Boolean.toString(isOnline()),
                getState()
        );
    }

    //--------------------------------------------------
    // GETTERS
    //--------------------------------------------------

    /**
     * Id of the user.
     *
     * @return id of the user.
     */
    public int getId() {
        return id;
    }

    /**
     * Name of the user.
     *
     * @return name of the user.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns user's profile.
     *
     * @return user's profile.
     */
    public UserProfile getProfile() {
        return profile;
    }

    /**
     * Whether user is online or not.
     *
     * @return {@code true} if user is online, and {@code false} in another case.
     */
    public boolean isOnline() {
        return online;
    }

    /**
     * Returns user's state.
     *
     * @return user's state, or {@code null} if user hasn't state.
     */
    public UserState getState() {
        // Null when the source data had no state or a null state.
        return state;
    }
}
