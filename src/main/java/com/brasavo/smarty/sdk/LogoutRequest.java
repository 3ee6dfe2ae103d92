/*
 * Sends a SmartFox logout and reports the result through OnLogoutListener, which gets no Error.
 * Like the login request, it is both the sender and the event handler of a SmartFoxSyncRequest
 * that listens for LOGOUT and CONNECTION_LOST. A request made while no user is logged in succeeds
 * at once without sending, and one made while disconnected fails at once.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.IRequest;

/**
 * Send user logout from our user account and wait for server response.
 */
class LogoutRequest implements SmartFoxSyncRequest.Sender, SmartFoxSyncRequest.EventHandler {

    private static final Logger logger = LoggerFactory.getLogger(LogoutRequest.class);

    private SmartFoxSyncRequest smartFoxRequest;

    public interface OnLogoutListener {

        /**
         * On success listener for the {@link LogoutRequest}.
         */
        void onLogoutSuccess();

        /**
         * On failed listener for the {@link LogoutRequest}.
         */
        void onLogoutFailed();
    }

    public LogoutRequest(Smarty smarty) {
        List<String> events = new ArrayList<String>();
        events.add(SFSEvent.LOGOUT);
        events.add(SFSEvent.CONNECTION_LOST);

        smartFoxRequest = new SmartFoxSyncRequest(smarty, events);
        smartFoxRequest.setSender(this);
        smartFoxRequest.setEventHandler(this);
    }

    /**
     * Logout the user.
     *
     * @param listener on request success or failed
     */
    public void logout(final OnLogoutListener listener) {
        // The success data is always an empty SFSObject, and any Error is dropped because
        // onLogoutFailed takes no argument.
        smartFoxRequest.send(new sfs2x.client.requests.LogoutRequest(), new SmartFoxSyncRequest.OnRequestListener() {

            @Override
            public void onRequestSuccess(ISFSObject data) {
                if (listener != null) {
                    listener.onLogoutSuccess();
                }
            }

            @Override
            public void onRequestFailed(Error error) {
                if (listener != null) {
                    listener.onLogoutFailed();
                }
            }
        });
    }

    @Override
    public void sendRequest(SmartFox smartFox, IRequest request, SmartFoxSyncRequest.OnRequestListener listener) {
        // check if connected
        if (smartFox.isConnected()) {
            // check if logged in
            if (smartFox.getMySelf() != null) {
                smartFox.send(request);
            } else {
                // Being logged out already is the requested outcome, so it counts as success and
                // callers can go on as if the logout had completed.
                logger.warn("Trying to logout while already being logout.");
                if (listener != null) {
                    listener.onRequestSuccess(new SFSObject());
                }
            }
        } else {
            logger.warn("Trying to logout while disconnected.");
            if (listener != null) {
                // Both disconnection here and a connection lost while waiting fail with an
                // internal error, not a connection error.
                listener.onRequestFailed(Error.createInternalError());
            }
        }
    }

    @Override
    public void handleEvent(String eventType, Map<String, Object> arguments, SmartFoxSyncRequest.OnRequestListener listener) {
        // Only LOGOUT means success; the event's arguments are not read.
        if (eventType.equals(SFSEvent.LOGOUT)) {
            if (listener != null) {
                listener.onRequestSuccess(new SFSObject());
            }
        } else if (eventType.equals(SFSEvent.CONNECTION_LOST)) {
            if (listener != null) {
                listener.onRequestFailed(Error.createInternalError());
            }
        }
    }

}
