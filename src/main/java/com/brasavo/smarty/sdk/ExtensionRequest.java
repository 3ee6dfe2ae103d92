/*
 * Sends a named request to a server-side SmartFox extension and turns the server's reply into a
 * success or failure callback. Each instance builds a SmartFoxSyncRequest subscribed to the
 * logout, connectionLost and extensionResponse events, and registers itself as that object's
 * sender and event handler. send logs the call, wraps the params in a SmartFox extension request
 * and passes it on with a listener that forwards to the caller's listener when one is given.
 * sendRequest refuses to transmit without a connection and a logged-in user, and handleEvent maps
 * each subscribed event to an outcome. Two flags, set before sending, control log masking and how
 * a logout is reported.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.IRequest;

// Used to send request to server-side extension.
class ExtensionRequest implements SmartFoxSyncRequest.Sender, SmartFoxSyncRequest.EventHandler {
  // Public members.
  public interface OnRequestListener {
    void onRequestSuccess(ISFSObject params);
    void onRequestFailed(Error error);
  }
  
  // Private members.
  private static final Logger logger = LoggerFactory.getLogger(ExtensionRequest.class);
  /**
   * Built once in the constructor; every call to send goes through it.
   */
  private SmartFoxSyncRequest smartFoxRequest;
  private String requestName;
  /**
   * When true, trace logging prints "(hidden)" instead of the dump of the request params.
   */
  private boolean hideParamsInLogs;
  /**
   * When true, a logout event is reported as success with an empty SFSObject instead of as an
   * internal error.
   */
  private boolean treatLogoutAsSuccess;
  
  // Public methods.
  public ExtensionRequest(Smarty smarty, String requestName) {
    this.requestName = requestName;
    List<String> events = new ArrayList<String>();
    events.add("logout");
    events.add("connectionLost");
    events.add("extensionResponse");
    smartFoxRequest = new SmartFoxSyncRequest(smarty, events);
    smartFoxRequest.setSender(this);
    smartFoxRequest.setEventHandler(this);
  }
  /**
   * params is dumped only when trace logging is on and hiding is off. The listener may be null, in
   * which case every outcome is dropped by the wrapper below.
   */
  public void send(ISFSObject params, final OnRequestListener listener) {
    if (logger.isTraceEnabled()) {
      if (hideParamsInLogs) {
        logger.trace("Send request. requestName: {}, params: (hidden)", requestName);
      } else {
        logger.trace("Send request. requestName: {}, params: {}", requestName, params.getDump());
      }
    }
    smartFoxRequest.send(new sfs2x.client.requests.ExtensionRequest(requestName, params),
        new SmartFoxSyncRequest.OnRequestListener() {
          @Override
          public void onRequestSuccess(ISFSObject response) {
            if (listener != null) {
              listener.onRequestSuccess(response);
            }
          }
          @Override
          public void onRequestFailed(Error error) {
            if (listener != null) {
              listener.onRequestFailed(error);
            }
          }
        });
  }
  
  // SmartFoxSyncRequest.Sender.
  @Override
  public void sendRequest(SmartFox smartFox, IRequest request, SmartFoxSyncRequest.OnRequestListener listener) {
    // Both checks report an internal error through the listener and return without sending, so the
    // listener still gets an outcome when nothing reaches the server.
    if (!smartFox.isConnected()) {
      logger.warn("Trying to send '{}' while disconnected.", requestName);
      if (listener != null) {
        listener.onRequestFailed(Error.createInternalError());
      }
      return;
    }
    if (smartFox.getMySelf() == null) {
      logger.warn("Trying to send '{}' while not logged in.", requestName);
      if (listener != null) {
        listener.onRequestFailed(Error.createInternalError());
      }
      return;
    }
    smartFox.send(request);
  }
  
  // SmartFoxSyncRequest.EventHandler.
  @Override
  public void handleEvent(String event, Map<String, Object> data, SmartFoxSyncRequest.OnRequestListener listener) {
    if (event.equals("logout")) {
      if (listener != null) {
        if (treatLogoutAsSuccess) {
          listener.onRequestSuccess(new SFSObject());
        } else {
          listener.onRequestFailed(Error.createInternalError());
        }
      }
    } else if (event.equals("connectionLost")) {
      if (listener != null) {
        listener.onRequestFailed(Error.createInternalError());
      }
    } else if (event.equals("extensionResponse")) {
      // Replies are matched by command name. For requestName "joinGame", "joinGameSuccess" yields
      // success with the reply params, and "joinGameFailed" yields failure built from the nested
      // "error" object. Any other cmd is ignored here.
      String cmd = (String)data.get("cmd");
      ISFSObject params = (ISFSObject)data.get("params");
      if (cmd.equals(requestName + "Success")) {
        if (listener != null) {
          listener.onRequestSuccess(params);
        }
      } else if (cmd.equals(requestName + "Failed")) {
        ISFSObject errorSFSObject = params.getSFSObject("error");
        if (listener != null) {
          listener.onRequestFailed(new Error(errorSFSObject));
        }
      }
    }
  }
  
  // Getters, setters.
  public boolean isHideParamsInLogs() {
    return hideParamsInLogs;
  }
  public void setHideParamsInLogs(boolean hideParamsInLogs) {
    this.hideParamsInLogs = hideParamsInLogs;
  }
  public boolean isTreatLogoutAsSuccess() {
    return treatLogoutAsSuccess;
  }
  public void setTreatLogoutAsSuccess(boolean treatLogoutAsSuccess) {
    this.treatLogoutAsSuccess = treatLogoutAsSuccess;
  }
}
