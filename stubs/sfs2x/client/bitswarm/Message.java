package sfs2x.client.bitswarm;

import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * Stands in for the SmartFox client API's Message (own code written from the project's callers).
 */
public class Message implements IMessage {

    private ISFSObject content;

    @Override
    public void setContent(ISFSObject content) {
        this.content = content;
    }

    @Override
    public ISFSObject getContent() {
        return content;
    }
}
