/*
 * Sends a "user.account.changePassword" extension request that carries the old and new password as
 * UTF strings. The constructor sets up one ExtensionRequest with parameter hiding turned on, and
 * each changePassword call sends through it and maps the generic success or failure callback onto
 * OnPasswordChangeListener.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Changes user's password.
 *
 */
class ChangePasswordRequest {

    public static final String PARAM_OLD_PASSWORD = "oldPassword";
    public static final String PARAM_NEW_PASSWORD = "newPassword";

    /**
     * A single ExtensionRequest is built per instance and reused by every changePassword call.
     */
    private static final String REQUEST_NAME = "user.account.changePassword";
    private ExtensionRequest extensionRequest;

    public interface OnPasswordChangeListener {
        void onPasswordChangeSuccess();
        void onPasswordChnageFailed(Error error);
    }

    public ChangePasswordRequest(Smarty smarty) {
        extensionRequest = new ExtensionRequest(smarty, REQUEST_NAME);
        // Set in the constructor, before any send, so it covers the passwords in every request
        // this instance makes.
        extensionRequest.setHideParamsInLogs(true);
    }

    /**
     * A null listener is allowed; the request is still sent and its outcome is dropped.
     */
    public void changePassword(String oldPassword, String newPassword,
                                  final OnPasswordChangeListener listener) {
        ISFSObject request = new SFSObject();
        request.putUtfString(PARAM_OLD_PASSWORD, oldPassword);
        request.putUtfString(PARAM_NEW_PASSWORD, newPassword);
        extensionRequest.send(request, new ExtensionRequest.OnRequestListener() {
            @Override
            public void onRequestSuccess(ISFSObject params) {
                if (listener != null) {
                    listener.onPasswordChangeSuccess();
                }
            }

            @Override
            public void onRequestFailed(Error error) {
                // The Error from the extension request is passed through to the listener
                // unchanged.
                if (listener != null) {
                    listener.onPasswordChnageFailed(error);
                }
            }
        });
    }
}
