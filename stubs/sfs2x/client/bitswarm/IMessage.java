package sfs2x.client.bitswarm;

import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * Stands in for the SmartFox client API's IMessage (own code written from the project's callers):
 * the content a request carries to the server.
 */
public interface IMessage {

    void setContent(ISFSObject content);

    ISFSObject getContent();
}
