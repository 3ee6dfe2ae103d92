package com.smartfoxserver.v2.exceptions;

/**
 * Stands in for the SmartFox client API's SFSException (own code written from the project's
 * callers): the checked exception that event listeners may throw.
 */
public class SFSException extends Exception {

    public SFSException(String message) {
        super(message);
    }
}
