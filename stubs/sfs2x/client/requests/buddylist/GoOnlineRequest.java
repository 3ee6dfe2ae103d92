package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

/**
 * Stands in for the SmartFox client API's GoOnlineRequest (own code written from the project's
 * callers).
 */
public class GoOnlineRequest extends BaseRequest {

    public GoOnlineRequest(boolean online) {
        super("goOnline");
        sfso.putBool("online", online);
    }
}
