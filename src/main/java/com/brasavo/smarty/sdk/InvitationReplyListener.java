package com.brasavo.smarty.sdk;

/**
 * Notified when a reply to an invitation arrives.
 */
interface InvitationReplyListener {

	/**
	 * Invoked on a reply to an invitation.
	 *
	 * @param invitation An instance of {@link Invitation}.
	 */
	void onInvitationReply(Invitation invitation);
}
