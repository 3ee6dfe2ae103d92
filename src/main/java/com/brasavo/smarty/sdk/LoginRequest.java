/*
 * Sends a SmartFox login, optionally as a registration, and turns the server's reply into
 * OnLoginListener callbacks. It is both the Sender and the EventHandler of a SmartFoxSyncRequest
 * subscribed to LOGIN, LOGIN_ERROR and CONNECTION_LOST. The sync request calls sendRequest to
 * send, and handleEvent turns the incoming event into an ISFSObject success or an Error failure.
 * loginInternal adapts those to the caller's listener, which may be null, and reports the user
 * name the server returned.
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
import sfs2x.client.entities.SFSUser;
import sfs2x.client.requests.BaseRequest;
import sfs2x.client.requests.IRequest;

/**
 * Communication with SmartFox server to perform a login or register-and-login process.
 * <p/>
 * Login process depends on 'login' SmartFox event or 'loginError' SmartFox event.
 * A lost connection ends the request with a connection error.
 */
class LoginRequest implements SmartFoxSyncRequest.Sender, SmartFoxSyncRequest.EventHandler {
    private static final Logger logger = LoggerFactory.getLogger(LoginRequest.class);

    private Smarty smarty;
    private SmartFoxSyncRequest smartFoxRequest;

    public interface OnLoginListener {

        /**
         * On success listener for the {@link LoginRequest}.
         */
        void onLoginSuccess(String userName);

        /**
         * On failed listener for the {@link LoginRequest}.
         */
        void onLoginFailed(Error error);
    }

    /**
     * Construct the login request.
     */
    public LoginRequest(Smarty smarty) {
        this.smarty = smarty;

        List<String> events = new ArrayList<String>();
        events.add(SFSEvent.LOGIN);
        events.add(SFSEvent.LOGIN_ERROR);
        events.add(SFSEvent.CONNECTION_LOST);

        // The event list decides which SmartFox events reach handleEvent for this request.
        smartFoxRequest = new SmartFoxSyncRequest(smarty, events);
        smartFoxRequest.setSender(this);
        smartFoxRequest.setEventHandler(this);
    }

    /**
     * Register and login the user.
     *
     * @param countryCode      country code
     * @param listener        on request success or failed listener
     */
    public void registerAndLogin(String password, String countryCode,
                                 String zoneName, UserAccountType userAccountType, final OnLoginListener listener) {
        // Registration sends an empty user name, so the name reported on success is the one the
        // server assigns. The password also goes in the "passwordHash" param, together with the
        // country code and account type.
        loginInternal("", password, countryCode, zoneName, true, userAccountType, listener);
    }

    /**
     * Login the user.
     *
     * @param userName name
     * @param password user password
     * @param listener on request success or failed listener
     */
    public void login(String userName, String password, String zoneName,
                      final OnLoginListener listener) {
        // A plain login passes no country code and no account type, so the extra params carry only
        // the two protocol versions.
        loginInternal(userName, password, null, zoneName, false, null, listener);
    }

    private void loginInternal(String userName, String password, String countryCode,
                               String zoneName, boolean register, UserAccountType userAccountType, final OnLoginListener listener) {
        BaseRequest request = createRequest(userName, password, countryCode, zoneName, register, userAccountType);
        smartFoxRequest.send(request, new SmartFoxSyncRequest.OnRequestListener() {

            @Override
            public void onRequestSuccess(ISFSObject data) {
                // The name comes from the server's user object in handleEvent, not from the name
                // that was requested.
                String userName = data.getUtfString("userName");
                if (listener != null) {
                    listener.onLoginSuccess(userName);
                }
            }

            @Override
            public void onRequestFailed(Error error) {
                if (listener != null) {
                    listener.onLoginFailed(error);
                }
            }
        });
    }

    private BaseRequest createRequest(String userName,
                                      String password, String countryCode, String zoneName, boolean register, UserAccountType userAccountType) {
        // The password is never logged; a fixed mask stands in for it.
        logger.debug("Send login. userName: {}, pass: {}, countryCode: {}, zoneName: {}",
                userName, "******", countryCode, zoneName);

        ISFSObject params = new SFSObject();
        params.putInt("protocolVersion", Smarty.PROTOCOL_VERSION);
        params.putInt("gameProtocolVersion", smarty.getGameProtocolVersion());
        if (countryCode != null) {
            params.putUtfString("countryCode", countryCode);
        }
        // "passwordHash" is added only on registration; a plain login sends the password solely as
        // the SmartFox login password.
        if (register) {
            params.putUtfString("passwordHash", password);
        }
        if (userAccountType != null) {
            params.putInt("userType", userAccountType.getId());
        }

        // Fully qualified because the SmartFox request class has the same simple name as this
        // class.
        return new sfs2x.client.requests.LoginRequest(userName, password, zoneName, params);
    }

    /**
     * The request is sent only when connected and not yet logged in. Otherwise it fails at once
     * without sending: an internal error if a user is already logged in, a connection error if
     * disconnected.
     */
    @Override
    public void sendRequest(SmartFox smartFox, IRequest request, SmartFoxSyncRequest.OnRequestListener listener) {
        // check if connected
        if (smartFox.isConnected()) {
            // check if already logged in
            if (smartFox.getMySelf() == null) {
                smartFox.send(request);
            } else {
                logger.warn("Trying to log in while already logged in.");
                if (listener != null) {
                    listener.onRequestFailed(Error.createInternalError());
                }
            }
        } else {
            logger.warn("Trying to log in while disconnected.");
            if (listener != null) {
                listener.onRequestFailed(Error.createConnectionError());
            }
        }
    }

    @Override
    public void handleEvent(String eventType, Map<String, Object> arguments, SmartFoxSyncRequest.OnRequestListener listener) {
        if (eventType.equals(SFSEvent.LOGIN)) {
            // On LOGIN the server's SFSUser is under "user"; only its name is passed on.
            SFSUser user = (SFSUser) arguments.get("user");

            if (listener != null) {
                ISFSObject data = new SFSObject();
                data.putUtfString("userName", user.getName());

                listener.onRequestSuccess(data);
            }
        } else if (eventType.equals(SFSEvent.LOGIN_ERROR)) {
            // LOGIN_ERROR carries the code as a Short, which becomes an authentication Error.
            Short errorCode = (Short) arguments.get("errorCode");

            if (listener != null) {
                listener.onRequestFailed(Error.createAuthenticationError(errorCode.shortValue()));
            }
        } else if (eventType.equals(SFSEvent.CONNECTION_LOST)) {
            // A connection lost while waiting ends the login with a connection error; other event
            // types are ignored.
            if (listener != null) {
                listener.onRequestFailed(Error.createConnectionError());
            }
        }
    }

}
