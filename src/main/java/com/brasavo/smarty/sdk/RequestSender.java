/*
 * Sends named extension requests to the SmartFox server and routes each reply back to the
 * request's response handler. sendRequest tags the request's params with a sequential requestId
 * and keeps the request pending under that id. The SmartFox listener then matches
 * extensionResponse events by that id and by the request name plus a Success or Failed suffix.
 * Requests made while disconnected or logged out fail at once through Smarty's handler. Pending
 * ones fail on connection loss or logout, and login resets the counter and drops the pending table
 * without notifying anyone.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.SparseArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;

class RequestSender implements ConnectionListener, AuthenticationListener {

    private static final Logger logger = LoggerFactory.getLogger(RequestSender.class);

    private static final String PARAM_REQUEST_ID = "requestId";

    private Smarty smarty;
    private int nextRequestId;
    /**
     * Pending requests keyed by id. An entry leaves on a matching response, or when all pending
     * requests are failed or dropped.
     */
    private SparseArray<Request> requestsById;

    public RequestSender(Smarty smarty) {

        this.smarty = smarty;
        this.nextRequestId = 0;
        this.requestsById = new SparseArray<>();

        // Subscribe to connection events
        smarty.addConnectionListener(this);

        // Subscribe to authentication events
        smarty.addAuthenticationListener(this);

        // Subscribe to SmartFox events for handling the responses
        smarty.getSmartFoxEventDispatcher().addListener(createSmartFoxEventListener());
    }

    public void sendRequest(final Request request) {
        if (smarty.isConnected()) {
            if (smarty.isAuthenticated()) {
                // Build the extension request
                String name = request.getName();
                ISFSObject params = request.getParams();
                // Ids start at 0 after each login: the first request gets 0, the next 1. The id is
                // written into the request's own params object before sending.
                int requestId = nextRequestId++;
                logger.trace("Send request. requestId: {}, request: {}", requestId, request);
                params.putInt(PARAM_REQUEST_ID, requestId);

                // Store the request
                requestsById.put(requestId, request);

                // Send the extension request
                smarty.getSmartFox().send(new ExtensionRequest(name, params));
            }
            else {
                // Smarty's stored authentication error is reported when present, otherwise a
                // generic one.
                Error error = smarty.getAuthenticationError();
                if (error == null) {
                    error = Error.createAuthenticationError();
                }
                postResponseWithError(request, error);
            }
        } else {
            postResponseWithError(request, Error.createConnectionError());
        }
    }

    /**
     * The error response goes through Smarty's handler via postEvent instead of calling the
     * response handler inside sendRequest. A request without a response handler gets nothing.
     */
    private void postResponseWithError(final Request request, final Error error) {
        // Post the response notification through the Smarty handler
        smarty.getHandler().postEvent(
            new Runnable() {
                @Override
                public void run() {
                    Response response = new Response(null, error);
                    if (request.getResponseHandler() != null) {
                        request.getResponseHandler().onResponse(request, response);
                    }
                }
            });
    }

    // Smarty: ConnectionListener

    @Override
    public void onConnection(Smarty smarty) {
        logger.trace("Connection.");
    }

    @Override
    public void onConnectionFailed(Smarty smarty) {
        logger.trace("Connection failed");
    }

    @Override
    public void onConnectionLost(Smarty smarty) {
        logger.trace("Connection lost. Ignoring remaining requests.");
        notifyErrorToAwaitingRequests(Error.createConnectionError());
    }

    // Smarty: AuthenticationListener

    @Override
    public void onLogin(Smarty smarty) {
        logger.trace("Login. Reset counters");
        // Ids restart at 0, and requests still pending from before are dropped without any
        // response.
        nextRequestId = 0;
        requestsById.clear();
    }

    @Override
    public void onLoginError(Smarty smarty, Error error) {
        logger.trace("Login error.");
    }

    @Override
    public void onLogout(Smarty smarty) {
        logger.trace("Logout. Ignoring remaining requests.");
        notifyErrorToAwaitingRequests(Error.createAuthenticationError());
    }

    private IEventListener createSmartFoxEventListener() {
        return new IEventListener() {
            @Override
            public void dispatch(BaseEvent event) throws SFSException {
                if (event.getType().equals("extensionResponse")) {
                    String name = (String) event.getArguments().get("cmd");
                    ISFSObject response = (ISFSObject) event.getArguments().get("params");
                    handleExtensionResponse(name, response);
                }
            }
        };
    }

    private void handleExtensionResponse(String name, ISFSObject args) {

        // Extract the request_id from response
        if (!args.containsKey(PARAM_REQUEST_ID)) {
            // Do nothing
            return;
        }

        // Find the corresponding request
        int requestId = args.getInt(PARAM_REQUEST_ID);
        // Replies without a requestId are ignored. So are replies whose id is no longer pending,
        // because it was answered, failed or dropped at login.
        Request request = requestsById.get(requestId);
        if (request == null) {
            // Do nothing
            return;
        }

        // Parse the response
        Response response = null;
        // For a request named "getScores", "getScoresSuccess" carries the data and
        // "getScoresFailed" carries an error object under "error". Any other name is logged and
        // leaves the request pending.
        if (name.equals(request.getName() + "Success")) {
            response = new Response(args, null);
        }
        else if (name.equals(request.getName() + "Failed")) {
            Error error = new Error(args.getSFSObject("error"));
            response = new Response(null, error);
        }
        else {
            logger.warn("Unexpected response. name: {}", name);
        }

        // Remove the request from the map
        if (response != null) {
            logger.trace("Received response. requestId: {}, request: {}, response: {}", requestId, request, response);
            requestsById.remove(requestId);

            // Respond with the result
            if (request.getResponseHandler() != null) {
                request.getResponseHandler().onResponse(request, response);
            }
        }
    }

    private void notifyErrorToAwaitingRequests(Error error) {
        // Each pending handler gets its own error Response. The table is cleared only after all of
        // them have been notified.
        for (int index = 0; index < requestsById.size(); index++) {
            Request request = requestsById.valueAt(index);
            Response response = new Response(null, error);
            if (request.getResponseHandler() != null) {
                request.getResponseHandler().onResponse(request, response);
            }
        }
        requestsById.clear();
    }

}
