/*
 * Wraps an ISFSObject holding an error id, a params object and a field name, and is the error
 * value that request listeners receive. Static factories build connection, authentication,
 * internal, validation and SmartFox errors through the three-argument constructor, which fills in
 * defaults and then calls init. init checks the shape once and stores the outcome in valid. getId
 * consults that flag and falls back to INTERNAL_ERROR, while the other accessors read the wrapped
 * object directly. ErrorPrinter maps the id to a message and fills placeholders from the params.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Error class is used to handle different SDK-related errors.
 */

public class Error {

    static final String CONNECTION_ERROR = "connection.error";

    static final String AUTHENTICATION_ERROR = "auth.error";
    static final String AUTHENTICATION_ERROR_API_VERSION_OBSOLETE = "auth.api_version_obsolete";
    static final String AUTHENTICATION_ERROR_USER_NAME_NOT_RECOGNIZED = "auth.user_name_not_recognized";
    static final String AUTHENTICATION_ERROR_WRONG_PASSWORD_FOR_USER = "auth.wrong_password_for_user";

    /**
     * Every public id below has a message resource in ErrorPrinter, and callers outside the
     * package can compare them against getId().
     */
    public static final String LEADERBOARD_UNKNOWN = "leaderboard.identifier.unknown";
    public static final String INVALID_REQUEST_DATA = "request.invalid_params";

    public static final String USER_EMAIL_ALREADY_IN_USE = "user_profile.email.already_in_use";
    public static final String USER_PROFILE_VARIABLE_UNKNOWN = "user_profile.variable.unknown";
    public static final String USER_OLD_PASSWORD_IS_INVALID = "auth.old_password_is_invalid";
    public static final String USER_PROFILE_VARIABLE_WRONG_VALUE_TYPE = "user_profile.variable.invalid_type";
    public static final String USER_NAME_ALREADY_TAKEN = "user.name.already_taken";

    public static final String USER_NAME_WRONG_FORMAT = "user.name.invalid_format";

    static final String SMARTFOX_ERROR = "smartfox.error";
    /**
     * Keys inside params for a SmartFox error, written by createSmartFoxError and read back
     * through getShortParam or getParams.
     */
    static final String SMARTFOX_ERROR_PARAM_ERROR_CODE = "errorCode";
    static final String SMARTFOX_ERROR_PARAM_ERROR_MSG = "msg";


    public static final String SERVER_ERROR = "request.internal_error";
    public static final String FACEBOOK_ACCOUNT_ALREADY_CONNECTED = "user_profile.facebook.account_already_connected";
    public static final String INTERNAL_ERROR = "smarty.error";
    
    public static final String VALIDATION_ERROR_EMPTY_VALUE_NOT_ALLOWED = "validation.empty_value_not_allowed";
    public static final String VALIDATION_ERROR_INVALID_EMAIL_FORMAT = "validation.invalid_email_format";
    public static final String VALIDATION_ERROR_VALUE_OUT_OF_SET = "validation.value_out_of_set";
    public static final String VALIDATION_ERROR_VALUE_TOO_SHORT = "validation.value_too_short";
    public static final String VALIDATION_ERROR_VALUE_WRONG_LENGTH = "validation.value_has_wrong_length";

    private static final Logger logger = LoggerFactory.getLogger(Error.class);

    private static final String KEY_ID = "id";
    private static final String KEY_PARAMS = "params";

    private static final String KEY_FIELD_NAME = "fieldName";

    static Error createConnectionError() {
        return new Error(CONNECTION_ERROR, new SFSObject(), null);
    }

    static Error createAuthenticationError() {
        return new Error(AUTHENTICATION_ERROR, new SFSObject(), null);
    }


    /**
     * Unrecognised codes fall to the generic AUTHENTICATION_ERROR, so every code yields an error.
     * For example, a code matching none of the three cases gets id auth.error, which ErrorPrinter
     * shows with its disconnected message.
     */
    static Error createAuthenticationError(short errorCode) {
        Error error;
        // Login error codes: 3 = wrong password, 2 = unknown user name, 0 = obsolete API version
        switch (errorCode) {
            case SmartFoxErrorCode.WRONG_PASSWORD_FOR_USER:
                error = new Error(Error.AUTHENTICATION_ERROR_WRONG_PASSWORD_FOR_USER, new SFSObject(), null);
                break;
            case SmartFoxErrorCode.USER_NAME_NOT_RECOGNIZED:
                error = new Error(Error.AUTHENTICATION_ERROR_USER_NAME_NOT_RECOGNIZED, new SFSObject(), null);
                break;
            case SmartFoxErrorCode.API_VERSION_OBSOLETE:
                error = new Error(Error.AUTHENTICATION_ERROR_API_VERSION_OBSOLETE, new SFSObject(), null);
                break;
            default:
                error = new Error(Error.AUTHENTICATION_ERROR, new SFSObject(), null);
                break;
        }
        return error;
    }

    static Error createInternalError() {
        return new Error(INTERNAL_ERROR, new SFSObject(), null);
    }

    /**
     * For example, minLength 6 and fieldName "password" give id validation.value_too_short, params
     * {min: 6} and fieldName "password", so a {{min}} placeholder in the message text is filled
     * with 6.
     */
    static Error createValueTooShortError(int minLength, String fieldName) {
        ISFSObject errorParams = new SFSObject();
        errorParams.putInt("min", minLength);
        return new Error(VALIDATION_ERROR_VALUE_TOO_SHORT, errorParams, fieldName);
    }

    /**
     * The code and message go into params under errorCode and msg, so a {{msg}} placeholder in the
     * message text would be filled from msg.
     */
    static Error createSmartFoxError(Short errorCode, String msg) {
        ISFSObject errorParams = new SFSObject();
        errorParams.putShort(SMARTFOX_ERROR_PARAM_ERROR_CODE, errorCode);
        errorParams.putUtfString(SMARTFOX_ERROR_PARAM_ERROR_MSG, msg);
        return new Error(SMARTFOX_ERROR, errorParams, null);
    }

    /**
     * Wrapped data, held by reference; it is null only when the one-argument constructor receives
     * null.
     */
    private ISFSObject error;

    /**
     * Set once by init and never recomputed, so later changes to the wrapped object do not update
     * it.
     */
    private boolean valid;

    /**
     * Keeps the given object unchanged, so unlike the other constructor the result can be invalid.
     */
    Error(ISFSObject error) {
        init(error);
    }

    /**
     * An absent fieldName is stored as an explicit null entry, and null params become an empty
     * object. Every error built here therefore has all three keys, and the params part of
     * isValidError always passes.
     */
    Error(String id, ISFSObject params, String fieldName) {
        ISFSObject error = new SFSObject();
        error.putUtfString(KEY_ID, id);

        if (fieldName != null) {
            error.putUtfString(KEY_FIELD_NAME, fieldName);
        } else {
            error.putNull(KEY_FIELD_NAME);
        }

        if (params == null) {
            error.putSFSObject(KEY_PARAMS, new SFSObject());
        } else {
            error.putSFSObject(KEY_PARAMS, params);
        }

        init(error);
    }

    private void init(ISFSObject error) {
        this.error = error;
        valid = isValidError(error);
    }

    @Override
    public String toString() {
        String dump;
        // A null wrapped object prints as {Error error: null} instead of throwing.
        if (error != null) {
            dump = error.getDump(false);
        } else {
            dump = null;
        }
        return String.format(Locale.US, "{%s error: %s}", getClass().getSimpleName(), dump);
    }

    /**
     * Returns error id of {@link Error}
     *
     * @return error id
     */
    public String getId() {
        // When invalid, the wrapped object is logged and INTERNAL_ERROR is returned, so callers
        // get a known id instead of a missing or wrongly typed one.
        if (valid) {
            return error.getUtfString(KEY_ID);
        } else {
            if (logger.isErrorEnabled()) {
                logger.error("Invalid error object. error: {}", error != null ? error.getDump(true) : null);
            }
            return INTERNAL_ERROR;
        }
    }

    /**
     * Unlike getId, this skips the valid check and relies on the params entry being an object;
     * ErrorPrinter calls it only after isValid().
     */
    ISFSObject getParams() {
        return error.getSFSObject(KEY_PARAMS);
    }

    Short getShortParam(String paramName) {
        return error.getSFSObject(KEY_PARAMS).getShort(paramName);
    }

    Integer getIntParam(String paramName) {
        return error.getSFSObject(KEY_PARAMS).getInt(paramName);
    }

    String getFieldName() {
        return error.getUtfString(KEY_FIELD_NAME);
    }

    boolean isValid() {
        return valid;
    }

    String getDump(boolean formatted) {
        return error.getDump(formatted);
    }

    /**
     * fieldName is not checked. Each containsKey test comes before the matching get, so getTypeId
     * is only called on an entry that exists.
     */
    private boolean isValidError(ISFSObject error) {

        return error != null
                && error.containsKey(KEY_ID)
                && error.get(KEY_ID).getTypeId() == SFSDataType.UTF_STRING
                && !error.isNull(KEY_ID)
                && error.containsKey(KEY_PARAMS)
                && error.get(KEY_PARAMS).getTypeId() == SFSDataType.SFS_OBJECT;
    }

}
