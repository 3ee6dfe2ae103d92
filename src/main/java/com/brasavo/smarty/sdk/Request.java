package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Locale;

/**
 * Represents a server request.
 */
class Request {

    private String name;
    private ISFSObject params;
    private Object userData;
    private ResponseHandler responseHandler;

    /**
     * Creates a new instance.
     *
     * @param name The request name.
     */
    public Request(String name) {
        // Defaults to an empty parameter object, so params are never null through this
        // constructor.
        this(name, new SFSObject());
    }

    /**
     * Creates a new instance.
     *
     * @param name The request name.
     * @param params The request parameters.
     */
    public Request(String name, ISFSObject params) {
        // params may be null here; toString allows for that.
        this.name = name;
        this.params = params;
    }

    /**
     * Gets the request name.
     *
     * @return the request name.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the request parameters.
     *
     * @return the request parameters.
     */
    public ISFSObject getParams() {
        return params;
    }

    /**
     * Gets the user data set with the request.
     *
     * @return the user data.
     */
    public Object getUserData() {
        return userData;
    }

    /**
     * Sets the user data to be set with the request.
     *
     * @param userData The user data.
     */
    public void setUserData(Object userData) {
        this.userData = userData;
    }

    /**
     * Gets the response handler for the request.
     *
     * @return the response handler.
     */
    public ResponseHandler getResponseHandler() {
        return responseHandler;
    }

    /**
     * Sets the response handler to be notified when the response is received.
     *
     * @param responseHandler The response handler instance.
     */
    public void setResponseHandler(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    /**
     * Converts the instance to a string.
     *
     * @return the string.
     */
    @Override public String toString() {
        // When params are null, the params part prints "null" instead of a dump.
        return String.format(
                Locale.US,
                "(%s name: %s, params: %s)",
                getClass().getSimpleName(),
                name,
                params != null ? params.getDump(true) : params);
    }

}
