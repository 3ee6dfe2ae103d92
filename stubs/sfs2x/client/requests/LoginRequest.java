package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * Stands in for the SmartFox client API's LoginRequest (own code written from the project's
 * callers). The password goes as given: the SDK hashes it itself.
 */
public class LoginRequest extends BaseRequest {

    public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
        super("login");
        sfso.putUtfString("zone", zoneName);
        sfso.putUtfString("userName", userName);
        sfso.putUtfString("password", password);
        sfso.putSFSObject("params", params);
    }
}
