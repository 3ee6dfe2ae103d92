/*
 * Keeps a user's profile as a map from variable name to a Data node holding name, value and access
 * entries, filled from an SFS array at construction and replaced wholesale when the server pushes
 * an update for this owner. Typed getters read the node's value entry. Typed setters build a node
 * from the stored one, set the new value and send it through setVariable as a server request, and
 * only the server's reply is written back into the map. Both the reply path and the push path end
 * in notifyUpdate, which calls every registered UpdateListener with this profile.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.tasks.ErrorTask;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.brasavo.smarty.sdk.pendingresult.PendingResultConverter;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

// a local representation of a given user's profile variables
public class UserProfile {
    // server-side request names and event names
    private static final String REQUEST_NAME_SET_PROFILE_VARIABLE = "user.profile.setProfileVariable";
    /**
     * Command name matched in onSmartFoxExtensionResponse; a pushed profile update arrives as an
     * extension response carrying this cmd.
     */
    private static final String EVENT_NAME_PROFILE_UPDATE = "user.profile.update";

    // possible gender ids
    public static final int VARIABLE_GENDER_MALE = 0;
    public static final int VARIABLE_GENDER_FEMALE = 1;
    public static final int VARIABLE_GENDER_OTHER = 2;

    // possible server-side user profile variable names
    static final String VARIABLE_NAME_DISPLAY_NAME = "DisplayName";
    static final String VARIABLE_NAME_AVATAR = "Avatar";
    static final String VARIABLE_NAME_GENDER = "Gender";
    static final String VARIABLE_NAME_YEAR_OF_BIRTH = "YearOfBirth";
    static final String VARIABLE_NAME_CITY = "City";
    static final String VARIABLE_NAME_COUNTRY_CODE = "Country";
    static final String VARIABLE_NAME_EMAIL = "Email";
    static final String VARIABLE_NAME_FACEBOOK_ID = "FacebookId";

    // listeners of updates of this local user's profile variables
    public interface UpdateListener {
        void onUpdate(UserProfile userProfile);
    }

    /**
     * Keys inside each variable node: name is the map key, value holds the typed value, and access
     * must be a non-null int for isProfileVariableValid to accept the node.
     */
    static final String VARIABLE_KEY_NAME = "name";
    static final String VARIABLE_KEY_VALUE = "value";
    static final String VARIABLE_KEY_ACCESS = "access";

    /**
     * The avatar resource provider keys its drawable and color tables by these two ids and by the
     * eight player ids below.
     */
    private static final String AVATAR_FOR_AI_PLAYER = "avatars/default_ai.png";
    private static final String AVATAR_FOR_OFFLINE_USAGE = "avatars/default_none.png";
    /**
     * The resource provider reads indexes 0 to 7 of this list, pairing each position with a
     * drawable pattern and a color, so reordering or shrinking it changes or breaks those
     * pairings.
     */
    private static final List<String> AVATARS_FOR_PLAYERS = Arrays.asList(
            "avatars/default_01.png",
            "avatars/default_02.png",
            "avatars/default_03.png",
            "avatars/default_04.png",
            "avatars/default_05.png",
            "avatars/default_06.png",
            "avatars/default_07.png",
            "avatars/default_08.png");

    private static final Logger logger = LoggerFactory.getLogger(UserProfile.class);

    private Map<String, Data> profile; // user profile variables stored locally
    private Listeners<UpdateListener> updateListeners; // listeners of updates of profile variables

    private Smarty smarty; // reference to the user's set of helpers
    private User owner; // reference to the user for which the user profile is created for

    /**
     * The map and listener set are created before the SmartFox listener is added. Only instances
     * created with registerSmartFoxListener true follow server pushes; others change only through
     * onProfileUpdate or their own setter replies.
     */
    UserProfile(User owner, ISFSArray sfsProfile, boolean registerSmartFoxListener, Smarty smarty) {
        this.owner = owner;
        this.smarty = smarty;

        profile = profileFromSFSProfile(sfsProfile);

        updateListeners = new Listeners<>(this);

        if (registerSmartFoxListener) {
            // listen for profile updates pushed by the server
            smarty.getSmartFoxEventDispatcher().addListener(createSmartFoxEventListener());
        }
    }

    static List<String> getAvatarsForPlayers() {
        return AVATARS_FOR_PLAYERS;
    }

    User getOwner() {
        return owner;
    }

    /* PUBLIC USER PROFILE VARIALBES API */

    // get current value of variables

    @SuppressWarnings("unused")
    public String getDisplayName() {
        return getStringVariable(VARIABLE_NAME_DISPLAY_NAME);
    }

    /* use this variable to access user avatars; two cases are possible:
           (1) if value is "fb://" then user avatar is taken from facebook (if user is connected with facebook account)
           (2) otherwise value holds the name of a local avatar (e.g. "avatars/default_01.png") */
    @SuppressWarnings("unused")
    public String getAvatar() {
        return getStringVariable(VARIABLE_NAME_AVATAR);
    }

    @SuppressWarnings("unused")
    public Integer getGender() {
        return getIntVariable(VARIABLE_NAME_GENDER);
    }

    @SuppressWarnings("unused")
    public Integer getYearOfBirth() {
        return getIntVariable(VARIABLE_NAME_YEAR_OF_BIRTH);
    }

    @SuppressWarnings("unused")
    public String getCity() {
        return getStringVariable(VARIABLE_NAME_CITY);
    }

    @SuppressWarnings("unused")
    public String getCountry() {
        return getStringVariable(VARIABLE_NAME_COUNTRY_CODE);
    }

    @SuppressWarnings("unused")
    public String getEmail() {
        return getStringVariable(VARIABLE_NAME_EMAIL);
    }

    @SuppressWarnings("unused")
    String getFacebookId() {
        return getStringVariable(VARIABLE_NAME_FACEBOOK_ID);
    }

    // private support

    private Data getVariable(String name) {
        // Returns null for a name never received from the server; the typed getters below use the
        // result directly.
        return profile.get(name);
    }

    /**
     * Every outcome is a PendingResult run by the task manager: a non-owner profile and an invalid
     * node each give an internal-error task, while a valid node becomes a setProfileVariable
     * request with the node's SFS object under "var".
     */
    private PendingResult<Data> setVariable(final Data var) {
        // Only the local user's own profile may be changed; other users' profiles fail at once
        // without contacting the server.
        if (!owner.isItMe()) {
            ErrorTask<Data> task = new ErrorTask<>(Error.createInternalError(), smarty.getHandler());
            return smarty.getTaskManager().runTask(task);
        }

        if (isProfileVariableValid(var)) {
            ISFSObject parameters = new SFSObject();
            parameters.putSFSObject("var", var.getSfsObject());

            Request request = new Request(REQUEST_NAME_SET_PROFILE_VARIABLE, parameters);

            RequestTask<Data> task = new RequestTask<>(request, smarty.getRequestSender(), new RequestTask.ResultConverter<Data>() {
                @Override
                public Data convert(ISFSObject responseParams) {
                    // Runs on the server reply: the returned node replaces the map entry under its
                    // own name, so the local copy reflects what the server returned rather than
                    // what was sent, and listeners are notified before convert returns.
                    Data result = new Data(responseParams.getSFSObject("var"));
                    profile.put(result.getString(VARIABLE_KEY_NAME), result);
                    notifyUpdate();

                    return result;
                }
            });

            return smarty.getTaskManager().runTask(task);
        }

        // The guard keeps the node dump from being built when error logging is off.
        if (logger.isErrorEnabled()) logger.error("Tried to set invalid variable. var: {}", var.getDump(true));

        ErrorTask<Data> task = new ErrorTask<>(Error.createInternalError(), smarty.getHandler());
        return smarty.getTaskManager().runTask(task);
    }

    // accesses to variables using variable names

    boolean containsVariable(String varName) {
        return profile.containsKey(varName);
    }

    /**
     * Callers should check containsVariable first, since an unknown name gives null from
     * getVariable.
     */
    Boolean getBoolVariable(String varName) {
        return getVariable(varName).getBool(VARIABLE_KEY_VALUE);
    }

    /**
     * Only names already in the map can be set, because the stored node supplies the name and
     * access entries; an unknown name gives a USER_PROFILE_VARIABLE_UNKNOWN error with the name
     * under "varname". The Data result is narrowed to Boolean, mapping a null node to null.
     */
    PendingResult<Boolean> setBoolVariable(String varName, Boolean value) {
        Data var = getVariable(varName);
        if (var != null) {
            // The map entry stays as it is here; it changes only when the server reply reaches
            // setVariable's converter.
            var = Data.createFromData(var);
            var.putBool(VARIABLE_KEY_VALUE, value);

            PendingResult<Data> pendingResultOld = setVariable(var);
            return new PendingResultConverter<>(pendingResultOld, new PendingResultConverter.Converter<Data, Boolean>() {
                @Override
                public Boolean convert(Data input) {
                    return (input == null) ? null : input.getBool(VARIABLE_KEY_VALUE);
                }
            });
        } else {
            ISFSObject errorParameters = new SFSObject();
            errorParameters.putUtfString("varname", varName);
            Error error = new Error(Error.USER_PROFILE_VARIABLE_UNKNOWN, errorParameters, "var");
            ErrorTask<Boolean> task = new ErrorTask<>(error, smarty.getHandler());
            return smarty.getTaskManager().runTask(task);
        }
    }

    Integer getIntVariable(String varName) {
        return getVariable(varName).getInt(VARIABLE_KEY_VALUE);
    }

    /**
     * Same flow as setBoolVariable, for int values.
     */
    PendingResult<Integer> setIntVariable(String varName, Integer value) {
        Data var = getVariable(varName);
        if (var != null) {
            var = Data.createFromData(var);
            var.putInt(VARIABLE_KEY_VALUE, value);

            PendingResult<Data> pendingResultOld = setVariable(var);
            return new PendingResultConverter<>(pendingResultOld, new PendingResultConverter.Converter<Data, Integer>() {
                @Override
                public Integer convert(Data input) {
                    return (input == null) ? null : input.getInt(VARIABLE_KEY_VALUE);
                }
            });
        } else {
            ISFSObject errorParameters = new SFSObject();
            errorParameters.putUtfString("varname", varName);
            Error error = new Error(Error.USER_PROFILE_VARIABLE_UNKNOWN, errorParameters, "var");
            ErrorTask<Integer> task = new ErrorTask<>(error, smarty.getHandler());
            return smarty.getTaskManager().runTask(task);
        }
    }

    String getStringVariable(String varName) {
        return getVariable(varName).getString(VARIABLE_KEY_VALUE);
    }

    /**
     * Same flow as setBoolVariable, for string values.
     */
    PendingResult<String> setStringVariable(String varName, String value) {
        Data var = getVariable(varName);
        if (var != null) {
            var = Data.createFromData(var);
            var.putString(VARIABLE_KEY_VALUE, value);

            PendingResult<Data> pendingResultOld = setVariable(var);
            return new PendingResultConverter<>(pendingResultOld, new PendingResultConverter.Converter<Data, String>() {
                @Override
                public String convert(Data input) {
                    return (input == null) ? null : input.getString(VARIABLE_KEY_VALUE);
                }
            });
        } else {
            ISFSObject errorParameters = new SFSObject();
            errorParameters.putUtfString("varname", varName);
            Error error = new Error(Error.USER_PROFILE_VARIABLE_UNKNOWN, errorParameters, "var");
            ErrorTask<String> task = new ErrorTask<>(error, smarty.getHandler());
            return smarty.getTaskManager().runTask(task);
        }
    }

    int getSize() {
        return profile.size();
    }

    /* INTERNAL HELPER METHODS AND USER PROFILE UPDATE HANDLERS */

    // listens for SmartFox extension responses carrying profile updates
    private IEventListener createSmartFoxEventListener() {
        return new IEventListener() {
            @Override
            public void dispatch(BaseEvent event) throws SFSException {
                // Other SmartFox event types reach this listener too and are ignored.
                if (event.getType().equals("extensionResponse")) {
                    onSmartFoxExtensionResponse(event);
                }
            }
        };
    }

    /**
     * Filters by command name and then by owner id, because every profile with a registered
     * listener on the shared dispatcher receives every pushed update.
     */
    private void onSmartFoxExtensionResponse(BaseEvent event) {
        String cmd = (String)event.getArguments().get("cmd");

        if (cmd.equals(EVENT_NAME_PROFILE_UPDATE)) {
            ISFSObject params = (ISFSObject)event.getArguments().get("params");
            ISFSArray profile = params.getSFSArray("profile");
            int userId = params.getInt("userId");

            if (owner.getId() == userId) {
                onProfileUpdate(profile);
            }
        }
    }

    /**
     * Replaces the whole map instead of merging, so variables missing from the pushed array
     * disappear locally.
     */
    void onProfileUpdate(ISFSArray profile) {
        this.profile = profileFromSFSProfile(profile);

        if(logger.isDebugEnabled()) logger.debug("User profile update. user: {}, smarty: {}", getOwner(), smarty);
        notifyUpdate();
    }

    /* this local user's profile variables updates handling API */

    public void addUpdateListener(UpdateListener listener) {
        updateListeners.addListener(listener);
    }

    public void removeUpdateListener(UpdateListener listener) {
        updateListeners.removeListener(listener);
    }

    public boolean containsUpdateListener(UpdateListener listener) {
        return updateListeners.containsListener(listener);
    }

    /* this local user's profile variables conversion utils to/from an SFS Profile */

    DataArray toDataArray() {
        // Node order follows HashMap iteration, not the order in which the server sent the
        // variables.
        DataArray profileAsDataArray = new DataArray();

        for (Map.Entry<String, Data> varNodeEntry : profile.entrySet()) {
            profileAsDataArray.addData(varNodeEntry.getValue());
        }

        return profileAsDataArray;
    }

    /**
     * Listeners receive this profile itself and read the new values through the getters.
     */
    private void notifyUpdate() {
        updateListeners.notifyListeners(new Listeners.Notifier<UpdateListener>() {
            @Override
            public void notify(UpdateListener listener) {
                listener.onUpdate(UserProfile.this);
            }
        });
    }

    /**
     * The value key only needs to exist, with any type, while name must be a non-null string and
     * access a non-null int. Example: a node with name "City" and value "Rome" but no access entry
     * fails here and reaches the logging error branch of setVariable.
     */
    private boolean isProfileVariableValid(Data var) {
        // check required parameters (element type 8 is a UTF string, 4 is an int)
        return (var != null &&
                var.containsKey(VARIABLE_KEY_NAME) &&
                (var.getElementType(VARIABLE_KEY_NAME) == Data.ELEMENT_TYPE_STRING) &&
                var.getString(VARIABLE_KEY_NAME) != null &&
                var.containsKey(VARIABLE_KEY_VALUE) &&
                var.containsKey(VARIABLE_KEY_ACCESS) &&
                (var.getElementType(VARIABLE_KEY_ACCESS) == Data.ELEMENT_TYPE_INT) &&
                var.getInt(VARIABLE_KEY_ACCESS) != null);
    }

    /**
     * A null array gives an empty map. Each node is keyed by its name string, so when two nodes
     * share a name the later one in the array wins.
     */
    private Map<String, Data> profileFromSFSProfile(ISFSArray sfsProfile) {
        Map<String, Data> profile = new HashMap<>();

        if (sfsProfile != null) {
            for (int i = 0; i < sfsProfile.size(); i++) {
                Data profileVarNode = new Data(sfsProfile.getSFSObject(i));
                profile.put(profileVarNode.getString(VARIABLE_KEY_NAME), profileVarNode);
            }
        }

        return profile;
    }

    ISFSArray toSFSProfile() {
        // Exports each node's SFS object in map order; it mirrors profileFromSFSProfile apart from
        // ordering and nodes dropped as duplicates.
        ISFSArray sfsProfile = new SFSArray();

        for (Map.Entry<String, Data> profileVarNodeEntry : profile.entrySet()) {
            sfsProfile.addSFSObject(profileVarNodeEntry.getValue().getSfsObject());
        }

        return sfsProfile;
    }

    static String getAvatarForAIPlayer() {
        return AVATAR_FOR_AI_PLAYER;
    }

    static String getAvatarForOfflineUsage() {
        return AVATAR_FOR_OFFLINE_USAGE;
    }
}
