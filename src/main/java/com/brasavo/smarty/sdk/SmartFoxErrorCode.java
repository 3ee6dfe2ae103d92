package com.brasavo.smarty.sdk;

/**
 * Numeric error codes. As interface fields they are implicitly public static final.
 */
interface SmartFoxErrorCode {

    /**
     * The client API version is obsolete.
     */
    int API_VERSION_OBSOLETE = 0;

    /**
     * User name cannot be recognized.
     */
    int USER_NAME_NOT_RECOGNIZED = 2;
    /**
     * User password is wrong.
     */
    int WRONG_PASSWORD_FOR_USER = 3;
}
