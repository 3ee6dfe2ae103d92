package sfs2x.client.exceptions;

import com.smartfoxserver.v2.exceptions.SFSException;

/**
 * Stands in for the SmartFox client API's SFSValidationException (own code written from the
 * project's callers): what a request's validate hook may throw.
 */
public class SFSValidationException extends SFSException {

    public SFSValidationException(String message) {
        super(message);
    }
}
