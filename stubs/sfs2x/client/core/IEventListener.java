package sfs2x.client.core;

import com.smartfoxserver.v2.exceptions.SFSException;

/**
 * Stands in for the SmartFox client API's IEventListener (own code written from the project's
 * callers).
 */
public interface IEventListener {

    void dispatch(BaseEvent event) throws SFSException;
}
