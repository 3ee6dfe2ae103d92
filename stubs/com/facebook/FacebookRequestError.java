// Stands in for the Facebook SDK (com.facebook.FacebookRequestError): why a Graph request failed.
package com.facebook;

public final class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError errorMessage: " + errorMessage + "}";
    }
}
