package sfs2x.client.requests.buddylist;

import java.util.List;

import sfs2x.client.entities.variables.BuddyVariable;
import sfs2x.client.requests.BaseRequest;

/**
 * Stands in for the SmartFox client API's SetBuddyVariablesRequest (own code written from the
 * project's callers).
 */
public class SetBuddyVariablesRequest extends BaseRequest {

    public SetBuddyVariablesRequest(List<BuddyVariable> variables) {
        super("setBuddyVars");
        sfso.putSFSObject("vars", toSFSObject(variables));
    }
}
