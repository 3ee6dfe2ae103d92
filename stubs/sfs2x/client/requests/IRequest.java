package sfs2x.client.requests;

import com.smartfoxserver.v2.exceptions.SFSException;

import sfs2x.client.ISmartFox;
import sfs2x.client.bitswarm.IMessage;
import sfs2x.client.exceptions.SFSValidationException;

/**
 * Stands in for the SmartFox client API's IRequest (own code written from the project's callers):
 * the members the SDK's own ConnectRequestWrapper implements.
 */
public interface IRequest {

    IMessage getMessage();

    boolean isEncrypted();

    void setEncrypted(boolean encrypted);

    int getTargetController();

    void setTargetController(int targetController);

    void validate(ISmartFox smartFox) throws SFSValidationException;

    void execute(ISmartFox smartFox) throws SFSException;
}
