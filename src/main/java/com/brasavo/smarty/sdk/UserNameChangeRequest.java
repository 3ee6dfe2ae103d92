/*
 * Sends the authenticated user's nick change to the server as an extension request that carries
 * the new name and the password. The outcome is reported through the optional
 * OnUserNameChangeListener.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Request for changing the authenticated user's nick.
 */
class UserNameChangeRequest {
	
	private static final String REQUEST_NAME = "user.account.changeUserName";

	public static final String PARAM_NEW_USER_NAME = "newUserName";
	public static final String PARAM_PASSWORD = "password";


	private ExtensionRequest extensionRequest;

	public UserNameChangeRequest(Smarty smarty) {
		this.extensionRequest = new ExtensionRequest(smarty, REQUEST_NAME);
		// The parameters include the password, so they are kept out of request logs.
		this.extensionRequest.setHideParamsInLogs(true);
	}


	public void changeUserName(String newUserName, String password, final OnUserNameChangeListener listener) {
		ISFSObject requestParams = new SFSObject();
		requestParams.putUtfString(PARAM_NEW_USER_NAME, newUserName);
		requestParams.putUtfString(PARAM_PASSWORD, password);
		extensionRequest.send(requestParams, new ExtensionRequest.OnRequestListener() {
			@Override
			public void onRequestSuccess(ISFSObject response) {
				// Reports the name returned by the server rather than the one requested, and
				// shadows the method's newUserName parameter.
				String newUserName = response.getUtfString("newUserName");
				// The listener is optional; with null, the change is sent and the result is
				// dropped.
				if (listener != null) {
					listener.onUserNameChangeSuccess(newUserName);
				}
			}

			@Override
			public void onRequestFailed(Error smartyError) {
				if (listener != null) {
					listener.onUserNameChnageFailed(smartyError);
				}
			}
		});
	}

	public interface OnUserNameChangeListener {
		void onUserNameChangeSuccess(String newUserName);
		void onUserNameChnageFailed(Error smartyError);
	}

}
