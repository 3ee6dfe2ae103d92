package com.brasavo.smarty.sdk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes runtime exceptions to a replaceable ErrorReporter.
 */
public class ErrorHandler {

    /**
     * The default reporter rethrows, so a reported error surfaces in the caller as an unchecked
     * exception.
     */
    public static final ErrorReporter DEFAULT_ERROR_REPORTER = new ErrorReporter() {
        @Override
        public void onError(RuntimeException e) {
            throw e;
        }
    };

    private static Logger logger = LoggerFactory.getLogger(ErrorHandler.class);

    private ErrorReporter errorReporter;

    public ErrorHandler() {
        errorReporter = DEFAULT_ERROR_REPORTER;
    }

    public ErrorReporter getErrorReporter() {
        return errorReporter;
    }

    /**
     * A null reporter is logged and ignored, keeping the previous one, so errorReporter is never
     * null.
     */
    public void setErrorReporter(ErrorReporter errorReporter) {
        if (errorReporter == null) {
            logger.error("Tried to set null error reporter");
        } else {
            this.errorReporter = errorReporter;
        }
    }

    /**
     * Passes exception to the currently set {@link ErrorReporter} to handle.
     * The default implementation is to rethrow the exception.
     *
     * @param e The exception that occurred.
     */
    public void reportError(RuntimeException e) {
        errorReporter.onError(e);
    }
}
