/*
 * Receives exceptions passed on by ErrorHandler.reportError, whose default reporter rethrows them.
 */
package com.brasavo.smarty.sdk;

public interface ErrorReporter {
    public void onError(RuntimeException e);
}
