package com.brasavo.smarty.sdk;

/**
 * Reports a failure for an invitation reply.
 */
interface InvitationReplyErrorListener {

	/**
	 * Invoked when an error occurs for an invitation reply.
	 *
	 * @param error An instance of {@link Error} describing the error.
	 */
	void onInvitationReplyError(Error error);
}
