package sfs2x.client;

/**
 * Stands in for the SmartFox client API's ISmartFox (own code written from the project's
 * callers): the client as the requests' validate/execute hooks receive it. The callers call
 * nothing on it.
 */
public interface ISmartFox {
}
