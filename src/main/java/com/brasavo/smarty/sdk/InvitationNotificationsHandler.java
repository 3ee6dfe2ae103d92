/*
 * Turns received lobby invitations into notifications, and the user's taps on them into invitation
 * replies. On construction it registers the notification channels, two invitation manager
 * listeners and a local receiver for the accept, block and reject actions. Each incoming
 * invitation creates an InvitationNotification stored by id. Expiration ticks update it, a reply
 * cancels and removes it, and all are cancelled when the manager leaves READY. Action callbacks
 * look the invitation up by id and send a reply; accept also requests a lobby room join, and block
 * also blocks the inviter.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brasavo.smarty.sdk.internal.sm.Event;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class InvitationNotificationsHandler implements InvitationLocalNotificationBroadcastReceiver.Listener {
	private static final Logger logger = LoggerFactory.getLogger(InvitationNotificationsHandler.class);

	private Context context;
	private Smarty smarty;

	private ApplicationInfo applicationInfo;
	private int appNotificationIconResId;
	private int appNotificationSoundResId;

	/**
	 * Holds one notification per invitation id. Entries are added on receipt, removed on a reply,
	 * and cleared when READY is exited.
	 */
	private Map<Integer, InvitationNotification> notifications;

	private InvitationManager.StateListener invitationManagerStateListener;
	private InvitationManager.InvitationReceivingListener invitationReceivingListener;

	private InvitationLocalNotificationBroadcastReceiver broadcastReceiver;
	private IntentFilter intentFilter;

	public InvitationNotificationsHandler(final Context context,
										  Smarty smarty,
										  int applicationIcon,
										  int applicationSound) {

		this.smarty = smarty;

		this.context = context;
		final String packageName = context.getPackageName();
		final PackageManager packageManager = context.getPackageManager();

		try {
			// Used only to read the app label shown as the game name; without it the constructor
			// throws.
			this.applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			logger.error("Failed to get application info.", e);
			throw new RuntimeException("Failed to get application info", e);
		}

		this.appNotificationIconResId = applicationIcon;
		this.appNotificationSoundResId = applicationSound;

		notifications = new HashMap<>();

		invitationManagerStateListener = createInvitationManagerStateListener();
		invitationReceivingListener = createInvitationReceivingListener();

		broadcastReceiver = new InvitationLocalNotificationBroadcastReceiver();
		broadcastReceiver.setListener(this);
		intentFilter = InvitationLocalNotificationBroadcastReceiver.intentFilter();

		// Runs from the constructor, so the listeners and the receiver are live as soon as the
		// object exists; every field they use is set before this call.
		init();
	}
	
	private void init() {
		NotificationChannels.register(context);

		smarty.getInvitationManager().addStateListener(invitationManagerStateListener);
		smarty.getInvitationManager().addInvitationReceivingListener(invitationReceivingListener);

		// Register broadcast receiver for invitation actions.
		LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
	}

	private InvitationManager.StateListener createInvitationManagerStateListener() {
		return new InvitationManager.StateListener() {
			@Override
			public void onStateEnter(InvitationManager invitationManager, InvitationManager.State state) {
				onInvitationManagerStateChange(state, Event.enterEvent(null));
			}

			@Override
			public void onStateExit(InvitationManager invitationManager, InvitationManager.State state) {
				onInvitationManagerStateChange(state, Event.exitEvent());
			}
		};
	}

	private void onInvitationManagerStateChange(InvitationManager.State state, Event<Void> event) {
		switch (state) {
			case READY:
				// Leaving READY is the only state change acted on; entering any state, or leaving
				// any other, does nothing.
				if (event.isExit()) {
					cleanupNotifications();
				}
				break;
			default:
				break;
		}
	}

	private InvitationManager.InvitationReceivingListener createInvitationReceivingListener() {
		return new InvitationManager.InvitationReceivingListener() {
			@Override
			public void onReceiveInvitation(InvitationManager invitationManager, Invitation invitation) {
				String invitationType = invitation.getData().getString(Invitation.PARAM_TYPE);
				// Only invitations whose type parameter is "lobby" get a notification. The tick
				// and reply callbacks apply the same filter, so non-lobby ids are never looked up
				// in the map.
				if (!invitationType.equals(InvitationType.LOBBY.toString())) {
					return;
				}

				Context context = InvitationNotificationsHandler.this.context;
				ResourcesProvider resourcesProvider = new ResourcesProvider(context);

				int notificationId = invitation.getId();
				int smallIcon = appNotificationIconResId;
				// The inviter's avatar becomes the large icon, loaded only when the notification
				// is shown.
				Resource largeIcon = resourcesProvider.getAvatarResource(invitation.getInviter().getProfile(), ResourceSize.NORMAL);
				String title = invitation.getInviter().getProfile().getDisplayName();
				String gameName = applicationInfo.loadLabel(context.getPackageManager()).toString();
				int soundId = appNotificationSoundResId;
				// Inviters found in the buddy list get no block button.
				boolean isBuddy = (smarty.getBuddyManager().getBuddyByName(invitation.getInviter().getName()) != null);

				// The invitation id doubles as notification id and PendingIntent request code,
				// which ties the buttons back to this invitation.
				InvitationNotification notification = new InvitationNotification(context, notificationId, NotificationChannels.INVITATION_CHANNEL_ID, smallIcon, largeIcon, title, gameName, soundId, isBuddy);
				notifications.put(notificationId, notification);

				notification.show();
			}

			@Override
			public void onReceivedInvitationExpirationTick(InvitationManager invitationManager, Invitation invitation) {
				String invitationType = invitation.getData().getString(Invitation.PARAM_TYPE);
				if (!invitationType.equals(InvitationType.LOBBY.toString())) {
					return;
				}

				InvitationNotification notification = notifications.get(invitation.getId());
				// Total is the invitation's answer time, and remaining comes from
				// getRemainingSeconds; the notification uses both to decide when to re-post.
				notification.update(invitation.getSecondsForAnswer(), getRemainingSeconds(invitation));
			}

			@Override
			public void onReceivedInvitationReply(InvitationManager invitationManager, Invitation invitation) {
				String invitationType = invitation.getData().getString(Invitation.PARAM_TYPE);
				if (!invitationType.equals(InvitationType.LOBBY.toString())) {
					return;
				}

				InvitationNotification notification = notifications.get(invitation.getId());
				// Takes down the posted notification or stops a pending icon load before the entry
				// is dropped.
				notification.cancel();

				notifications.remove(invitation.getId());
			}
		};
	}

	private void cleanupNotifications() {
		for (Map.Entry<Integer, InvitationNotification> entry : notifications.entrySet()) {
			InvitationNotification notification = entry.getValue();
			notification.cancel();
		}

		// Clearing after the loop leaves the map unmodified while it is iterated.
		notifications.clear();
	}

	@Override
	public void onInvitationNotificationAccept(int invitationId) {
		// -1 is treated as no invitation id; otherwise the invitation must still be known to the
		// invitation manager.
		if (invitationId != -1) {
			Invitation invitation = smarty.getInvitationManager().getReceivedInvitation(invitationId);
			if (invitation != null) {
				InvitationReply reply = new InvitationReply(InvitationReply.Type.ACCEPT, new Data());
				smarty.getInvitationManager().sendInvitationReply(invitation, reply);

				// Broadcast a request to join the invitation's lobby room.
				Data invitationData = invitation.getData();
				// The room id and password come from the invitation's own data, not from the
				// reply.
				Integer roomId = invitationData.getInt(Invitation.LOBBY_INVITATION_PARAM_LOBBY_ROOM_ID);
				String roomPassword = invitationData.getString(Invitation.LOBBY_INVITATION_PARAM_LOBBY_ROOM_PASSWORD);
				GameBroadcastReceiver.broadcastGameJoin(context, roomId, roomPassword);
			} else {
				logger.error("Failed to find invitation. invitationId: {}", invitationId);
			}
		} else {
			logger.error("Unknown invitation deleted. invitationId: {}", invitationId);
		}
	}

	@Override
	public void onInvitationNotificationBlock(int invitationId) {
		if (invitationId != -1) {
			Invitation invitation = smarty.getInvitationManager().getReceivedInvitation(invitationId);
			if (invitation != null) {
				// Blocking first refuses the invitation.
				InvitationReply reply = new InvitationReply(InvitationReply.Type.REFUSE, new Data());
				smarty.getInvitationManager().sendInvitationReply(invitation, reply);

				Buddy buddy = smarty.getBuddyManager().getBuddyByName(invitation.getInviter().getName());
				// An inviter not in the buddy list is added as a blocked buddy by name; an
				// existing buddy is just flagged as blocked.
				if (buddy == null) {
					smarty.getBuddyManager().addBlockedBuddy(invitation.getInviter().getName());
				} else {
					buddy.setBlocked(true);
				}
			} else {
				logger.error("Failed to find invitation. invitationId: {}", invitationId);
			}
		} else {
			logger.error("Unknown invitation deleted. invitationId: {}", invitationId);
		}
	}

	@Override
	public void onInvitationNotificationReject(int invitationId) {
		if (invitationId != -1) {
			Invitation invitation = smarty.getInvitationManager().getReceivedInvitation(invitationId);
			if (invitation != null) {
				// Reject comes from dismissing the notification and only refuses; the inviter's
				// buddy state is untouched.
				InvitationReply reply = new InvitationReply(InvitationReply.Type.REFUSE, new Data());
				smarty.getInvitationManager().sendInvitationReply(invitation, reply);
			} else {
				logger.error("Failed to find invitation. invitationId: {}", invitationId);
			}
		} else {
			logger.error("Unknown invitation deleted. invitationId: {}", invitationId);
		}
	}

	private long getRemainingSeconds(Invitation invitation) {
		Date currentDateTime = new Date();

		// The deadline is the invitation date plus its answer time, and integer division
		// truncates. Example: with an answer time of 30 s and 12.5 s elapsed, (30000 - 12500) /
		// 1000 gives 17.
		long remainingSeconds =
				(invitation.getDate().getTime()
						+ (invitation.getSecondsForAnswer() * 1000) - currentDateTime.getTime())
						/ 1000;
		// A passed deadline is reported as 0, not as a negative number.
		if (remainingSeconds < 0) {
			remainingSeconds = 0;
		}

		return remainingSeconds;
	}
}
