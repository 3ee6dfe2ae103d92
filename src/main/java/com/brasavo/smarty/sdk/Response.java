package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.Locale;

/**
 * Contains the server response info
 */
class Response {
	private ISFSObject params;
	private Error error;

	/**
	 * Either argument may be null and neither is checked. Success depends only on error, so a
	 * response carrying both params and an error counts as a failure.
	 */
	public Response(final ISFSObject params, final Error error) {
		this.params = params;
		this.error = error;
	}

	/**
	 * An Error object instance, this is defined only if this response is
	 * not
	 * successful.
	 */
	public Error getError() {
		return error;
	}

	/**
	 * @return true if this response is successful, <code>false</code>
	 *         otherwise.
	 */
	public boolean isSuccess() {
		return error == null;
	}

	/**
	 * An ISFSObject containing the response parameters.
	 */
	public ISFSObject getParams() {
		return params;
	}

	@Override public String toString() {
		// Locale.US keeps the formatting independent of the device locale. Null params print as
		// "null" instead of calling getDump, for example "(Response success: true, params: null)".
		if (isSuccess()) {
			return String.format(Locale.US, "(%s success: %s, params: %s)", this.getClass().getSimpleName(), Boolean.toString(isSuccess()), params != null ? params.getDump(true) : params);
		} else {
			return String.format(Locale.US, "(%s success: %s, error: %s)", this.getClass().getSimpleName(), Boolean.toString(isSuccess()), error);
		}
	}
}
