/*
 * Turns an Error into a localized, user-facing message. print looks up the error id in a static
 * map of string resources. formatMessage then replaces each {{name}} placeholder in that text with
 * a value from globalParams, which holds the app label, or else from the error's params. A null or
 * invalid error, an id with no resource, or a placeholder with no value all end in the internal
 * error message.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorPrinter {

    /**
     * Maps error ids to string resource ids; an id not listed here falls to the internal error
     * message in print.
     */
    private static final Map<String, Integer> ERROR_MESSAGES_IDS;

    static {
        Map<String, Integer> localMap = new HashMap<>();
        localMap.put(Error.SERVER_ERROR, R.string.smarty__error_msg__server_error);
        localMap.put(Error.INVALID_REQUEST_DATA, R.string.smarty__error_msg__invalid_request_data);
        localMap.put(Error.VALIDATION_ERROR_EMPTY_VALUE_NOT_ALLOWED, R.string.smarty__error_msg__validation_error_empty_value_not_allowed);
        localMap.put(Error.VALIDATION_ERROR_VALUE_WRONG_LENGTH, R.string.smarty__error_msg__validation_error_value_wrong_length);
        localMap.put(Error.VALIDATION_ERROR_INVALID_EMAIL_FORMAT, R.string.smarty__error_msg__validation_error_invalid_email_format);
        localMap.put(Error.VALIDATION_ERROR_VALUE_OUT_OF_SET, R.string.smarty__error_msg__validation_error_value_out_of_set);
        localMap.put(Error.VALIDATION_ERROR_VALUE_TOO_SHORT, R.string.smarty__error_msg__validation_error_value_too_short);
        localMap.put(Error.USER_PROFILE_VARIABLE_UNKNOWN, R.string.smarty__error_msg__user_profile_variable_unknown);
        localMap.put(Error.USER_PROFILE_VARIABLE_WRONG_VALUE_TYPE, R.string.smarty__error_msg__user_profile_variable_wrong_value_type);
        localMap.put(Error.USER_NAME_ALREADY_TAKEN, R.string.smarty__error_msg__user_name_already_taken);
        localMap.put(Error.USER_EMAIL_ALREADY_IN_USE, R.string.smarty__error_msg__user_email_already_in_use);
        localMap.put(Error.USER_OLD_PASSWORD_IS_INVALID, R.string.smarty__error_msg__user_old_password_is_invalid);
        localMap.put(Error.USER_NAME_WRONG_FORMAT, R.string.smarty__error_msg__user_name_wrong_format);
        localMap.put(Error.FACEBOOK_ACCOUNT_ALREADY_CONNECTED, R.string.smarty__error_msg__facebook_account_already_connected);
        localMap.put(Error.LEADERBOARD_UNKNOWN, R.string.smarty__error_msg__leaderboard_unknown);
        localMap.put(Error.SMARTFOX_ERROR, R.string.smarty__error_msg__smartfox_error);
        localMap.put(Error.INTERNAL_ERROR, R.string.smarty__error_msg__internal_error);
        localMap.put(Error.CONNECTION_ERROR, R.string.smarty__error_msg__connection_error);
        localMap.put(Error.AUTHENTICATION_ERROR, R.string.smarty__error_msg__disconnected);
        localMap.put(Error.AUTHENTICATION_ERROR_API_VERSION_OBSOLETE, R.string.smarty__error_msg__authentication_error_api_version_obsolete);
        // Unknown user name and wrong password share one message, so the shown text is the same
        // for both failures.
        localMap.put(Error.AUTHENTICATION_ERROR_USER_NAME_NOT_RECOGNIZED, R.string.smarty__error_msg__authentication_error_user_name_or_password_is_incorrect);
        localMap.put(Error.AUTHENTICATION_ERROR_WRONG_PASSWORD_FOR_USER, R.string.smarty__error_msg__authentication_error_user_name_or_password_is_incorrect);

        ERROR_MESSAGES_IDS = localMap;
    }

    /**
     * Reluctant match: in "{{a}} of {{b}}" it finds a and b, where a greedy .* would take "a}} of
     * {{b" as one name.
     */
    private static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\{\\{(.*?)\\}\\}");

    /**
     * Values shared by every message, checked before the error's own params.
     */
    private SFSObject globalParams;
    private Context context;

    private static final Logger logger = LoggerFactory.getLogger(ErrorPrinter.class);

    public ErrorPrinter(Context context) {
        this.context = context;

        globalParams = new SFSObject();
        // The app name comes from the application label resource, so any message may use
        // {{appName}}.
        globalParams.putUtfString("appName", context.getString(context.getApplicationInfo().labelRes));
    }

    /**
     * Every branch ends with a string from context.getString. That is the formatted mapped
     * message, or the internal error text when formatting fails, the id has no entry, or the error
     * is null or invalid.
     */
    public String print(Error error) {
        String errorMsg = null;
        if (error != null && error.isValid()) {
            String errorCode = error.getId();
            // Since isValid() was just checked, getId returns the stored id rather than its
            // INTERNAL_ERROR fallback.
            Integer localCode = ERROR_MESSAGES_IDS.get(errorCode);
            if (localCode != null) {
                ISFSObject params = error.getParams();
                String errorTextPattern = context.getString(localCode);
                errorMsg = formatMessage(errorTextPattern, params);
                if (errorMsg == null) {
                    // if formatting failed, use internal error message
                    localCode = ERROR_MESSAGES_IDS.get(Error.INTERNAL_ERROR);
                    errorMsg = context.getString(localCode);
                }
            } else {
                logger.error("Message text for error id {} doesn't exist.", errorCode);
                errorMsg = context.getString(R.string.smarty__error_msg__internal_error);
            }
        } else {
            if (error != null) {
                logger.error("Invalid error object. error: {}", error);
                errorMsg = context.getString(R.string.smarty__error_msg__internal_error);
            } else {
                logger.error("Missing error object.");
                errorMsg = context.getString(R.string.smarty__error_msg__internal_error);
            }
        }
        return errorMsg;
    }

    /**
     * For example, the pattern "Use at least {{min}} characters" with params {min: 6} copies "Use
     * at least ", appends 6 and then the tail " characters", giving "Use at least 6 characters". A
     * pattern with no placeholders is returned unchanged.
     */
    private String formatMessage(String messagePattern, ISFSObject params) {
        StringBuilder msgBuilder = new StringBuilder();
        Matcher matcher = PLACEHOLDER_PATTERN.matcher(messagePattern);
        int lastEnd = 0;
        boolean ok = true;
        while (matcher.find()) {
            int matchStart = matcher.start();
            int matchEnd = matcher.end();
            msgBuilder.append(messagePattern.substring(lastEnd, matchStart));
            String paramName = matcher.group(1);
            // Global params win, so an error param named appName is shadowed by the app label.
            // Values are printed with toString, and a key holding null counts as missing.
            if (globalParams.containsKey(paramName) && !globalParams.isNull(paramName)) {
                msgBuilder.append(globalParams.get(paramName).getObject().toString());
            } else if (params.containsKey(paramName) && !params.isNull(paramName)) {
                msgBuilder.append(params.get(paramName).getObject().toString());
            } else {
                logger.error("Error object is missing '{}' param.", paramName);
                // Formatting continues so that every missing name is logged. The "??" text is then
                // discarded because the method returns null, which makes print use the internal
                // error message.
                ok = false;
                msgBuilder.append("??");
            }
            lastEnd = matchEnd;
        }
        // Copies the text after the last placeholder, or the whole pattern when there was no
        // placeholder.
        if (lastEnd < messagePattern.length()) {
            msgBuilder.append(messagePattern.substring(lastEnd, messagePattern.length()));
        }
        return ok ? msgBuilder.toString() : null;
    }
}
