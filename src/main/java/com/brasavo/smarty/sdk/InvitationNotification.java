/*
 * Builds and runs one Android notification for a received game invitation. The constructor
 * prepares the builder: title, text, sound, an accept button, a block button for non-buddies, and
 * tap and dismiss intents, all aimed at InvitationNotificationBroadcastReceiver with the
 * invitation id. A state machine orders the rest: show() goes from IDLE to LOADING, which loads
 * the large icon into this object as a Picasso target. Success or failure moves to SHOWING, which
 * posts the notification, and update() refreshes the countdown. cancel() returns to IDLE, and
 * leaving LOADING or SHOWING cancels the load or removes the notification.
 */
package com.brasavo.smarty.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class InvitationNotification implements Target {
	/**
	 * Posting and cancelling both use this tag together with the invitation id.
	 */
	private static final String NOTIFICATION_TAG_GAME_INVITATION = "SmartySDK.Notification.GameInvitation";

	private Context context;
	private int id;
	private Resource largeIconResource;
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManagerCompat notificationManager;

	private StateMachine<State, EventType> stateMachine;

	private enum State {
		IDLE,
		LOADING,
		SHOWING
	}

	private enum EventType {
		SHOW,
		UPDATE,
		CANCEL,
		LARGE_ICON_LOADED,
		LARGE_ICON_LOADING_FAILED,
	}

	public InvitationNotification(final Context context, int id, String channelId, int smallIcon, Resource largeIconResource, String title, String gameName, int soundId, boolean isBuddy) {
		this.context = context;
		this.id = id;
		this.largeIconResource = largeIconResource;

		this.notificationManager = NotificationManagerCompat.from(context);

		NotificationCompat.Action action;
		PendingIntent pendingIntent;

		// Channels exist only from API 26, so older versions use the builder without a channel id.
		this.notificationBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new NotificationCompat.Builder(context, channelId) : new NotificationCompat.Builder(context);

		this.notificationBuilder.setSmallIcon(smallIcon);

		this.notificationBuilder.setContentTitle(title);
		this.notificationBuilder.setContentText(context.getString(R.string.smarty__notification__content_game_invitation, gameName));

		Intent intent;

		this.notificationBuilder.setShowWhen(false);

		this.notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
		this.notificationBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
		// Keeps the countdown re-posts from alerting again.
		this.notificationBuilder.setOnlyAlertOnce(true);

		// Points the sound at the app's own resource by its id.
		Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
		this.notificationBuilder.setSound(soundUri);
		this.notificationBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE);

		int pendingIntentFlags;

		intent = InvitationNotificationBroadcastReceiver.acceptIntent(context, id);
		// FLAG_IMMUTABLE exists only from API 23.
		pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// Each PendingIntent uses the invitation id as request code. Block and reject differ from
		// accept by action, so they stay distinct, while this one and the accept button resolve to
		// the same PendingIntent.
		pendingIntent = PendingIntent.getBroadcast(context, id, intent, pendingIntentFlags);
		// Tapping the body accepts, like the accept button.
		notificationBuilder.setContentIntent(pendingIntent);

		// Build accept action.
		intent = InvitationNotificationBroadcastReceiver.acceptIntent(context, id);
		pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
		}
		pendingIntent = PendingIntent.getBroadcast(context, id, intent, pendingIntentFlags);
		action = new NotificationCompat.Action(R.drawable.ic_done_32dp, context.getString(R.string.smarty__notification__action_accept), pendingIntent);
		this.notificationBuilder.addAction(action);

		// Build block action.
		if (!isBuddy) {
			intent = InvitationNotificationBroadcastReceiver.blockIntent(context, id);
			pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
			}
			pendingIntent = PendingIntent.getBroadcast(context, id, intent, pendingIntentFlags);
			action = new NotificationCompat.Action(R.drawable.ic_block_32dp, context.getString(R.string.smarty__notification__action_block), pendingIntent);
			this.notificationBuilder.addAction(action);
		}

		intent = InvitationNotificationBroadcastReceiver.rejectIntent(context, id);
		pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, id, intent, pendingIntentFlags);
		// Dismissing the notification sends the reject intent.
		notificationBuilder.setDeleteIntent(deletePendingIntent);

		// The machine starts only after the builder is complete.
		this.stateMachine = new StateMachine<>(this, createEventHandler());
		this.stateMachine.start(State.IDLE);
	}

	public void show() {
		this.stateMachine.handleEvent(Event.createEvent(EventType.SHOW, this, null));
	}

	public void update(long total, long remaining) {
		// Packed as {total, remaining}; SHOWING reads them in that order.
		this.stateMachine.handleEvent(Event.createEvent(EventType.UPDATE, this, new long[] {total, remaining}));
	}

	/**
	 * In IDLE a cancel goes to Command.unexpectedEvent.
	 */
	public void cancel() {
		this.stateMachine.handleEvent(Event.createEvent(EventType.CANCEL, this, null));
	}

	private StateMachine.EventHandler<State, EventType> createEventHandler() {
		return new StateMachine.EventHandler<State, EventType>() {
			@Override
			public Command<State, EventType> processEvent(State state, Event<EventType> event) {
				switch (state) {
					case IDLE:
						if (event.isEnter() || event.isExit()) {
							return Command.noop();
						}

						// IDLE accepts only SHOW; a second show() lands in LOADING or SHOWING as
						// an unexpected event.
						if (event.getType() == EventType.SHOW) {
							return Command.switchState(State.LOADING, null);
						} else {
							return Command.unexpectedEvent(state, event);
						}

					case LOADING:
						if (event.isEnter()) {
							// The Target callbacks below feed the outcome back as
							// LARGE_ICON_LOADED or LARGE_ICON_LOADING_FAILED.
							largeIconResource.load(context).into(InvitationNotification.this);

							return Command.noop();
						} else if (event.isExit()) {
							// Runs on any exit from LOADING, whether to SHOWING or on cancel,
							// dropping a pending icon request.
							Picasso.get().cancelRequest(InvitationNotification.this);

							return Command.noop();
						}

						if (event.getType() == EventType.LARGE_ICON_LOADED) {
							Bitmap bitmap = (Bitmap) event.getData();
							// Set before switching, since entering SHOWING builds from the
							// builder.
							notificationBuilder.setLargeIcon(bitmap);

							return Command.switchState(State.SHOWING, null);
						} else if (event.getType() == EventType.LARGE_ICON_LOADING_FAILED) {
							// A failed icon still moves to SHOWING and posts without a large icon.
							return Command.switchState(State.SHOWING, null);
						} else if (event.getType() == EventType.UPDATE) {
							// Countdown ticks before posting are ignored.
							return Command.noop();
						} else if (event.getType() == EventType.CANCEL) {
							return Command.switchState(State.IDLE, null);
						} else {
							return Command.unexpectedEvent(state, event);
						}

					case SHOWING:
						if (event.isEnter()) {
							notificationManager.notify(NOTIFICATION_TAG_GAME_INVITATION, id, notificationBuilder.build());

							return Command.noop();
						} else if (event.isExit()) {
							// CANCEL is the only way out of SHOWING, so this removes the posted
							// notification on cancel.
							notificationManager.cancel(NOTIFICATION_TAG_GAME_INVITATION, id);

							return Command.noop();
						}

						if (event.getType() == EventType.UPDATE) {
							long[] timeLeft = (long[]) event.getData();
							long total = timeLeft[0];
							long remaining = timeLeft[1];

							// Clear sound and indicators for updates.
							notificationBuilder.setSound(null);
							// These stay in the builder, so every later build is silent too.
							notificationBuilder.setDefaults(0);

							// From API 24 the seconds left go in the sub text; before that they go
							// in content info.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								notificationBuilder.setSubText(context.getString(R.string.smarty__common__text_abbreviation_second_short, remaining));
							} else {
								notificationBuilder.setContentInfo(context.getString(R.string.smarty__common__text_abbreviation_second_short, remaining));
							}

							// Re-post the notification only once more than 10 seconds have elapsed.
							if (remaining < total - 10) {
								// Example with total 30: remaining 25 gives 25 < 20, which is
								// false, so only the builder text changes. Remaining 19 gives 19 <
								// 20, which is true, so it is re-posted, as it is on each later
								// tick.
								notificationManager.notify(NOTIFICATION_TAG_GAME_INVITATION, id, notificationBuilder.build());
							}

							return Command.noop();
						} else if (event.getType() == EventType.CANCEL) {
							return Command.switchState(State.IDLE, null);
						} else {
							return Command.unexpectedEvent(state, event);
						}

					default:
						return Command.unexpectedState(state);
				}
			}
		};
	}

	/**
	 * Success passes the bitmap as event data and failure passes none; only LOADING accepts
	 * either.
	 */
	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		this.stateMachine.handleEvent(Event.createEvent(EventType.LARGE_ICON_LOADED, this, bitmap));
	}

	@Override
	public void onBitmapFailed(Exception e, Drawable errorDrawable) {
		this.stateMachine.handleEvent(Event.createEvent(EventType.LARGE_ICON_LOADING_FAILED, this, null));
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
		// Do nothing.
	}
}
