/*
 * Wraps a SmartFox client user and gives it a UserProfile built when the user is constructed.
 * Identity and hashing come from the SmartFox user id. Name and isItMe are read from the SmartFox
 * object on each call. User variables are read from the SmartFox user and converted to this
 * package's UserVariable each time. setUserVariables sends a SetUserVariablesRequest through the
 * Smarty's SmartFox connection.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.requests.SetUserVariablesRequest;

public class User {

    //==================================================================================================================
    // Private
    private static final Logger logger = LoggerFactory.getLogger(User.class);

    private Smarty smarty;
    private sfs2x.client.entities.User sfsUser;

    private UserProfile profile;

    /**
     * The profile is built here, after sfsUser is set, and gets this same User, the raw variable
     * array and smarty.
     */
    User(Smarty smarty, sfs2x.client.entities.User sfsUser, ISFSArray userVariableArray) {
        this.smarty = smarty;
        this.sfsUser = sfsUser;
        profile = new UserProfile(this, userVariableArray, true, smarty);
    }

    //==================================================================================================================
    // System
    @Override
    public boolean equals(Object object) {
        boolean result;
        if (object instanceof User) {
            User other = (User)object;
            // Two Users are equal when their SmartFox ids match, even if they are separate wrapper
            // objects.
            result = (getId() == other.getId());
        }
        else {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which stays consistent with equals because both use only getId.
        return getId();
    }

    @Override
    public String toString() {
        // Locale.US keeps the number format fixed, so a user with id 7 named bob prints as {User
        // id: 7, name: bob}.
        return String.format(Locale.US, "{%s id: %d, name: %s}", getClass().getSimpleName(), getId(), getName());
    }

    //==================================================================================================================
    // User
    public int getId() {
        return sfsUser.getId();
    }

    public String getName() {
        return sfsUser.getName();
    }

    public boolean isItMe() {
        return sfsUser.isItMe();
    }

    // UserProfile
    public UserProfile getProfile() {
        return profile;
    }

    // UserVariables
    public UserVariable getUserVariable(String name) {
        sfs2x.client.entities.variables.UserVariable variable = sfsUser.getVariable(name);
        // Returns null when the SmartFox user has no variable with that name, and a new wrapper on
        // each call otherwise.
        return (variable == null) ? null : new UserVariable(variable);
    }

    public List<UserVariable> getUserVariables() {
        List<sfs2x.client.entities.variables.UserVariable> sfsVariables = sfsUser.getVariables();
        // Builds a new list in the SmartFox order, so changes to it do not affect the SmartFox
        // user.
        List<UserVariable> variables = new ArrayList<>(sfsVariables.size());
        for (sfs2x.client.entities.variables.UserVariable variable : sfsVariables) {
            variables.add(new UserVariable(variable));
        }
        return variables;
    }

    public void setUserVariables(Collection<UserVariable> userVariables) {
        logger.debug("Set user variables. user: {}, userVariables: {}, smarty: {}", this, userVariables, smarty);

        // A null collection throws here. An empty one still sends a request, with an empty list.
        List<sfs2x.client.entities.variables.UserVariable> sfsUserVariables = new ArrayList<>(userVariables.size());
        for (UserVariable userVariable : userVariables) {
            sfsUserVariables.add(userVariable.getSfsUserVariable());
        }
        SetUserVariablesRequest request = new SetUserVariablesRequest(sfsUserVariables);
        // Only sends the request. The local SmartFox user's variables are not changed by this
        // code.
        smarty.getSmartFox().send(request);
    }


    //==================================================================================================================
    sfs2x.client.entities.User getSfsUser() {
        // Package-private access to the underlying SmartFox user for other SDK classes.
        return sfsUser;
    }
}
