/*
 * Builds the explicit intents behind the invitation notification's buttons and relays them
 * in-process. Each factory addresses this receiver and attaches an action, the invitation id and
 * the app's package name. When the system delivers one back, onReceive checks the package name and
 * re-sends a copy through LocalBroadcastManager, with InvitationLocalNotificationBroadcastReceiver
 * as its target class.
 */
package com.brasavo.smarty.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives invitation notification related intents and dispatches them using local broadcasts.
 */
public class InvitationNotificationBroadcastReceiver extends BroadcastReceiver {
	private static final Logger logger = LoggerFactory.getLogger(InvitationNotificationBroadcastReceiver.class);

	public InvitationNotificationBroadcastReceiver() {
	}

	/**
	 * The accept, block and reject factories differ only in the action they set, which is what
	 * keeps them apart as PendingIntents sharing one request code.
	 */
	public static Intent acceptIntent(Context context, int invitationId) {
		Intent intent = new Intent(context, InvitationNotificationBroadcastReceiver.class);
		intent.setAction(InvitationNotifications.ACTION_NOTIFICATION_ACCEPT);
		intent.putExtra(InvitationNotifications.EXTRA_INVITATION_ID, invitationId);
		intent.putExtra(InvitationNotifications.EXTRA_PACKAGE_NAME, context.getPackageName());

		return intent;
	}

	public static Intent blockIntent(Context context, int invitationId) {
		Intent intent = new Intent(context, InvitationNotificationBroadcastReceiver.class);
		intent.setAction(InvitationNotifications.ACTION_NOTIFICATION_BLOCK);
		intent.putExtra(InvitationNotifications.EXTRA_INVITATION_ID, invitationId);
		intent.putExtra(InvitationNotifications.EXTRA_PACKAGE_NAME, context.getPackageName());

		return intent;
	}

	public static Intent rejectIntent(Context context, int invitationId) {
		Intent intent = new Intent(context, InvitationNotificationBroadcastReceiver.class);
		intent.setAction(InvitationNotifications.ACTION_NOTIFICATION_REJECT);
		intent.putExtra(InvitationNotifications.EXTRA_INVITATION_ID, invitationId);
		intent.putExtra(InvitationNotifications.EXTRA_PACKAGE_NAME, context.getPackageName());

		return intent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getStringExtra(InvitationNotifications.EXTRA_PACKAGE_NAME);
		// Intents that lack the package name extra, or carry another package's name, are ignored.
		if (packageName == null || !packageName.equals(context.getPackageName())) {
			return;
		}

		logger.debug("Received intent: {}", intent);

		// The copy keeps the action and extras; only its target class changes to the local
		// receiver.
		Intent broadcastIntent = new Intent(intent);
		broadcastIntent.setClass(context, InvitationLocalNotificationBroadcastReceiver.class);

		LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
	}
}
