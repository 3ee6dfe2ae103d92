/*
 * Shared action strings and extra keys that link the notification intents, the system broadcast
 * receiver and the local receiver that reads them.
 */
package com.brasavo.smarty.sdk;

public interface InvitationNotifications {

	String EXTRA_PACKAGE_NAME = "PackageName";
	String EXTRA_INVITATION_ID = "InvitationId";

	String ACTION_NOTIFICATION_ACCEPT = "com.brasavo.smarty.sdk.ActionNotificationAccept";
	String ACTION_NOTIFICATION_BLOCK = "com.brasavo.smarty.sdk.ActionNotificationBlock";
	String ACTION_NOTIFICATION_REJECT = "com.brasavo.smarty.sdk.ActionNotificationReject";
}
