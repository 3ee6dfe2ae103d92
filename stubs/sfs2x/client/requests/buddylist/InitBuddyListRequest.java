package sfs2x.client.requests.buddylist;

import sfs2x.client.requests.BaseRequest;

/**
 * Stands in for the SmartFox client API's InitBuddyListRequest (own code written from the
 * project's callers).
 */
public class InitBuddyListRequest extends BaseRequest {

    public InitBuddyListRequest() {
        super("initBuddyList");
    }
}
