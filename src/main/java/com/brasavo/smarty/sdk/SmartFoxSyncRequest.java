package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Pair;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.IRequest;

/**
 * A class that can be used for sequential communication with the SmartFox server.
 */
class SmartFoxSyncRequest {

    private static final Logger logger = LoggerFactory.getLogger(SmartFoxSyncRequest.class);

    private Smarty smarty;
    /**
     * Pending requests in FIFO order. The head is removed when it is sent, not when it completes.
     */
    private Queue<Pair<IRequest, OnRequestListener>> queue;
    /**
     * Non-null only while a request is in flight; this is the only busy flag.
     */
    private OnRequestListener onRequestListener;
    private Sender sender;
    private EventHandler eventHandler;

    /**
     * Creates an instance of this class.
     * @param smarty
     *              the Smarty instance
     * @param eventsToListenFor
     *              a set of SmartFox events that the callbacks from this request
     *              expect to receive
     */
    public SmartFoxSyncRequest(Smarty smarty, List<String> eventsToListenFor) {
        this.smarty = smarty;
        this.queue = new LinkedList<>();

        // The default sender ignores the listener, so a request completes only when the event
        // handler calls the listener it is given.
        this.sender = new Sender() {
            @Override
            public void sendRequest(SmartFox sfs, IRequest request,
                                    OnRequestListener listener) {
                sfs.send(request);
            }
        };

        IEventListener sfsEventListener = createSmartFoxListener(eventsToListenFor);
        this.smarty.getSmartFoxEventDispatcher().addListener(sfsEventListener);
    }

    /**
     * Sends a request and calls a listener when the server responds. If a previous
     * request is still in progress, then this request is queued.
     * @param request the request
     * @param listener the request listener
     */
    public void send(IRequest request, OnRequestListener listener) {
        // The request is queued before sending, so order is kept even when nothing is in flight.
        queue.add(new Pair<>(request, listener));

        if(!isSending()) {
            sendNext();
        }
    }

    private boolean isSending() {
        return onRequestListener != null;
    }

    private void sendNext() {
        if(queue.size() == 0 || isSending()) { return; }
        Pair<IRequest, OnRequestListener> pair = queue.remove();
        sendRequest(pair.first, pair.second);
    }

    private void sendRequest(final IRequest request, final OnRequestListener listener) {
        // Every success or failure clears the busy flag and starts the next request. If neither
        // method is ever called, the queue stalls.
        onRequestListener = new OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject responseObject) {
                if(logger.isTraceEnabled()) {
                    logger.trace("Received success response. request: {}, response: {}",
                            request.toString(),  responseObject.getDump(true));
                }
                // The caller's listener runs while still busy, so a send() made from inside it is
                // queued and sent after this request finishes.
                if(listener != null) {
                    listener.onRequestSuccess(responseObject);
                }
                onSendFinished();
            }

            @Override
            public void onRequestFailed(Error error) {
                if(logger.isTraceEnabled()) {
                    logger.trace("Received error response. request: {}, error: {}",  request.toString(), error);
                }
                if(listener != null) {
                    listener.onRequestFailed(error);
                }
                onSendFinished();
            }
        };
        if(logger.isTraceEnabled()) {
            logger.trace("Send request. dump: {}",  request.toString());
        }
        // Without a sender the request fails at once, which also moves on to the next one. With
        // several queued, each failure nests another call.
        if(sender != null) {
            sender.sendRequest(smarty.getSmartFox(), request, onRequestListener);
        } else {
            logger.error("Sender is null.");
            onRequestListener.onRequestFailed(Error.createInternalError());
        }
    }

    private void onSendFinished() {
        // This must be cleared before sendNext, which does nothing while busy.
        onRequestListener = null;
        sendNext();
    }

    private IEventListener createSmartFoxListener(final List<String> eventsToListenFor) {
        return new IEventListener() {
            @Override
            public void dispatch(BaseEvent event) throws SFSException {
                // This will ensure that this callback will not be dispatched unless
                // a request is sent via SmartFoxSyncRequest and that this is one
                // of the events that this request listens for.
                if (!isSending() || eventHandler == null) {
                    return;
                } else if (eventsToListenFor == null || !eventsToListenFor.contains(event.getType())) {
                    // Events not in the list, and every event when the list is null, are dropped.
                    return;
                }
                // The handler must call exactly one method of this listener, once. A later second
                // call would finish whatever request is in flight at that time.
                eventHandler.handleEvent(
                        event.getType(),
                        event.getArguments(),
                        onRequestListener
                );
            }
        };
    }

    public Sender getSender() {
        return sender;
    }

    public void setSender(Sender sender) {
        this.sender = sender;
    }

    public EventHandler getEventHandler() {
        return eventHandler;
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public interface Sender {
        void sendRequest(SmartFox sfs, IRequest request, OnRequestListener listener);
    }

    public interface OnRequestListener {
        void onRequestSuccess(ISFSObject responseObject);
        void onRequestFailed(Error error);
    }

    public interface EventHandler {
        void handleEvent(String eventType, Map<String, Object> params, OnRequestListener listener);
    }

}
