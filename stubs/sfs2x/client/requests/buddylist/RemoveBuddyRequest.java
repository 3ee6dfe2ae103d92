package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

/**
 * Stands in for the SmartFox client API's RemoveBuddyRequest (own code written from the project's
 * callers).
 */
public class RemoveBuddyRequest extends BaseRequest {

    public RemoveBuddyRequest(String buddyName) {
        super("removeBuddy");
        sfso.putUtfString("name", buddyName);
    }
}
