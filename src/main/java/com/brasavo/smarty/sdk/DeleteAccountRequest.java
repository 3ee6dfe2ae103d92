/*
 * Sends the deleteAccount extension request with an empty parameter object through one
 * ExtensionRequest built in the constructor, where a logout is set to count as success. It then
 * passes the outcome to an optional listener, either as success or as a failure carrying the
 * Error.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

class DeleteAccountRequest {

    private static final String REQUEST_NAME = "user.account.deleteAccount";

    private ExtensionRequest extensionRequest;

    public DeleteAccountRequest(Smarty smarty) {
        extensionRequest = new ExtensionRequest(smarty, REQUEST_NAME);
        extensionRequest.setTreatLogoutAsSuccess(true);
    }

    public void deleteAccount(final OnDeleteAccountListener listener) {
        final SFSObject params = new SFSObject();
        extensionRequest.send(params, new ExtensionRequest.OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject response) {
                // A null listener is allowed; the request is still sent and its result is dropped.
                if (listener != null) {
                    listener.onDeleteAccountSuccess();
                }
            }

            @Override
            public void onRequestFailed(Error error) {
                if (listener != null) {
                    listener.onDeleteAccountFailed(error);
                }
            }
        });
    }

    public interface OnDeleteAccountListener {
        void onDeleteAccountSuccess();

        void onDeleteAccountFailed(Error error);
    }

}
