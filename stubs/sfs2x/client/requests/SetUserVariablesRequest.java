package sfs2x.client.requests;

import java.util.List;

import sfs2x.client.entities.variables.UserVariable;

/**
 * Stands in for the SmartFox client API's SetUserVariablesRequest (own code written from the
 * project's callers).
 */
public class SetUserVariablesRequest extends BaseRequest {

    public SetUserVariablesRequest(List<UserVariable> variables) {
        super("setUserVars");
        sfso.putSFSObject("vars", toSFSObject(variables));
    }
}
