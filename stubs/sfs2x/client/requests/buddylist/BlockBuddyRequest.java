package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

/**
 * Stands in for the SmartFox client API's BlockBuddyRequest (own code written from the project's
 * callers).
 */
public class BlockBuddyRequest extends BaseRequest {

    public BlockBuddyRequest(String buddyName, boolean blocked) {
        super("blockBuddy");
        sfso.putUtfString("name", buddyName);
        sfso.putBool("blocked", blocked);
    }
}
