/*
 * Opens a SmartFox connection through SmartFoxSyncRequest and reports the result once. The
 * constructor registers the "connection" event and makes this object both the sender and the event
 * handler. connect packs the address and port into a ConnectRequestWrapper's message content, and
 * sendRequest later unpacks them to call smartFox.connect, unless the client is already connected
 * or connecting. handleEvent turns the connection event's "success" flag into a success or failure
 * on the request listener, which connect forwards to OnConnectListener.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.ISmartFox;
import sfs2x.client.SmartFox;
import sfs2x.client.bitswarm.IMessage;
import sfs2x.client.bitswarm.Message;
import sfs2x.client.exceptions.SFSValidationException;
import sfs2x.client.requests.IRequest;

/**
 * Connects to SmartFox server
 *
 */
class ConnectRequest implements SmartFoxSyncRequest.Sender, SmartFoxSyncRequest.EventHandler {

    private static final Logger logger = LoggerFactory.getLogger(ConnectRequest.class);

    private SmartFoxSyncRequest smartFoxRequest;

    public interface OnConnectListener {
        void onConnectSuccess();

        void onConnectFailed(Error error);
    }

    /**
     * Stands in as an IRequest only to carry the address and port in its message content. Only
     * getMessage returns data; the other methods return fixed values (not encrypted, controller 0)
     * or do nothing.
     */
    private class ConnectRequestWrapper implements IRequest {

        public static final String SERVER_ADDRESS = "ServerAddress";
        public static final String SERVER_PORT = "ServerPort";

        private IMessage message = new Message();

        /**
         * The address goes in as a UTF string and the port as an int under these keys, and
         * sendRequest reads them back with the same keys.
         */
        public ConnectRequestWrapper(String address, int port) {
            ISFSObject content = new SFSObject();
            content.putUtfString(SERVER_ADDRESS, address);
            content.putInt(SERVER_PORT, port);

            message.setContent(content);
        }

        @Override
        public IMessage getMessage() {
            return message;
        }

        @Override
        public boolean isEncrypted() {
            return false;
        }

        @Override
        public void setEncrypted(boolean b) {

        }

        @Override
        public int getTargetController() {
            return 0;
        }

        @Override
        public void setTargetController(int i) {

        }

        @Override
        public void validate(ISmartFox iSmartFox) throws SFSValidationException {

        }

        @Override
        public void execute(ISmartFox iSmartFox) throws SFSException {

        }
    }

    /**
     * Only the "connection" event is registered, so that is the event handleEvent expects.
     */
    public ConnectRequest(Smarty smarty){
        List<String> events = new ArrayList<>();
        events.add("connection");
        smartFoxRequest = new SmartFoxSyncRequest(smarty, events);
        smartFoxRequest.setSender(this);
        smartFoxRequest.setEventHandler(this);
    }

    /**
     * A null listener is allowed; the connection is still attempted and its outcome is dropped.
     */
    public void connect(String address, int port, final OnConnectListener listener){
        ConnectRequestWrapper request = new ConnectRequestWrapper(address, port);
        smartFoxRequest.send(request, new SmartFoxSyncRequest.OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject params) {
                if (listener != null) {
                    listener.onConnectSuccess();
                }
            }

            @Override
            public void onRequestFailed(Error error) {
                if (listener != null) {
                    listener.onConnectFailed(error);
                }
            }
        });
    }

    /**
     * Casts request to ConnectRequestWrapper, so it only works with requests built by connect; any
     * other IRequest type would throw ClassCastException.
     */
    @Override
    public void sendRequest(SmartFox smartFox, IRequest request, SmartFoxSyncRequest.OnRequestListener listener) {
        // An attempt while the client is connected or connecting fails at once with an internal
        // error, and connect is not called.
        if (smartFox.isConnected()){
            logger.warn("Trying to connect while connected.");
            if (listener != null) {
                listener.onRequestFailed(Error.createInternalError());
            }
        } else if (smartFox.isConnecting()){
            logger.warn("Trying to connect while connecting.");
            if (listener != null) {
                listener.onRequestFailed(Error.createInternalError());
            }
        } else {
            ConnectRequestWrapper r = (ConnectRequestWrapper)request;
            ISFSObject obj = r.getMessage().getContent();
            String address = obj.getUtfString(ConnectRequestWrapper.SERVER_ADDRESS);
            int port = obj.getInt(ConnectRequestWrapper.SERVER_PORT);
            logger.debug("Send connect. address: {}, port: {}, blueBox: {}", address, port, smartFox.useBlueBox());
            smartFox.connect(address, port);
        }
    }

    @Override
    public void handleEvent(String eventType, Map<String, Object> arguments, SmartFoxSyncRequest.OnRequestListener listener) {
        if (eventType.equals("connection")) {
            // Comparing with true boxes it to Boolean.TRUE, so only a Boolean true counts as
            // success; if "success" is absent, get returns null and this line throws
            // NullPointerException.
            if (arguments.get("success").equals(true)) {
                logger.trace("Connected.");
                if (listener != null) {
                    // On success the listener gets an empty SFSObject, since a connection event
                    // has no result data to pass on.
                    listener.onRequestSuccess(new SFSObject());
                }
            } else {
                // Any value of "success" other than true is reported as a connection error.
                logger.trace("Connection failed.");
                if (listener != null) {
                    listener.onRequestFailed(Error.createConnectionError());
                }
            }
        }
    }

}
