package sfs2x.client.requests;

/**
 * Stands in for the SmartFox client API's LogoutRequest (own code written from the project's
 * callers).
 */
public class LogoutRequest extends BaseRequest {

    public LogoutRequest() {
        super("logout");
    }
}
