package sfs2x.client.core;

import java.util.Map;

/**
 * Stands in for the SmartFox client API's SFSEvent (own code written from the project's callers):
 * the events the client dispatches; the constants are the type names the callers use.
 */
public class SFSEvent extends BaseEvent {

    public static final String CONNECTION_LOST = "connectionLost";
    public static final String LOGIN = "login";
    public static final String LOGIN_ERROR = "loginError";
    public static final String LOGOUT = "logout";

    public SFSEvent(String type, Map<String, Object> arguments) {
        super(type, arguments);
    }
}
