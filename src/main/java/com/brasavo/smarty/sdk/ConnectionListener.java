package com.brasavo.smarty.sdk;

/**
 * Connection Events Listener
 *
 */
public interface ConnectionListener {

    /**
     * Fires When Connection Established
     */
    void onConnection(Smarty smarty);

    /**
     * Fires when connection failed
     */
    void onConnectionFailed(Smarty smarty);

    /**
     * Fires when connection lost
     */
    void onConnectionLost(Smarty smarty);

}
