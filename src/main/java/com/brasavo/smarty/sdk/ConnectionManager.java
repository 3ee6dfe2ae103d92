/*
 * Holds a single ConnectRequest built for one Smarty instance and passes every connect call on to
 * it.
 */
package com.brasavo.smarty.sdk;

class ConnectionManager {

    private ConnectRequest connectRequest;

    public ConnectionManager(Smarty smarty){
        connectRequest = new ConnectRequest(smarty);
    }

    public void connect(String host, int port, ConnectRequest.OnConnectListener onConnectListener) {
        connectRequest.connect(host, port, onConnectListener);
    }
}
