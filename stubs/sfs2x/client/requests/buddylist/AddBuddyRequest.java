package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

/**
 * Stands in for the SmartFox client API's AddBuddyRequest (own code written from the project's
 * callers).
 */
public class AddBuddyRequest extends BaseRequest {

    public AddBuddyRequest(String buddyName) {
        super("addBuddy");
        sfso.putUtfString("name", buddyName);
    }
}
