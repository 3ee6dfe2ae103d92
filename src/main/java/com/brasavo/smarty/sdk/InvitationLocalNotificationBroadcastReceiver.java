/*
 * Turns clicks on invitation notification buttons into listener calls. intentFilter supplies the
 * three actions to register for. onReceive matches the incoming action against them, reads the
 * invitation id extra and forwards it to whichever Listener was last set through setListener.
 */
package com.brasavo.smarty.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link BroadcastReceiver} to handle clicking action buttons on local notifications.
 */
public class InvitationLocalNotificationBroadcastReceiver extends BroadcastReceiver {

    private static final Logger logger = LoggerFactory.getLogger(InvitationLocalNotificationBroadcastReceiver.class);

    private Listener listener;

    public interface Listener {
        void onInvitationNotificationAccept(int invitationId);

        void onInvitationNotificationReject(int invitationId);

        void onInvitationNotificationBlock(int invitationId);
    }

    /**
     * Covers exactly the actions onReceive handles; an action added here without a matching branch
     * there would be received and ignored.
     */
    public static IntentFilter intentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(InvitationNotifications.ACTION_NOTIFICATION_ACCEPT);
        intentFilter.addAction(InvitationNotifications.ACTION_NOTIFICATION_BLOCK);
        intentFilter.addAction(InvitationNotifications.ACTION_NOTIFICATION_REJECT);
        return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.debug("Received intent: {}", intent);
        String action = intent.getAction();
        if (action.equals(InvitationNotifications.ACTION_NOTIFICATION_ACCEPT)) {
            // Yields -1 when the intent carries no invitation id, and that -1 is passed on
            // unchanged.
            int invitationId = intent.getIntExtra(InvitationNotifications.EXTRA_INVITATION_ID, -1);
            // With no listener set the click is dropped; nothing is stored for a listener set
            // later.
            if (listener != null) {
                listener.onInvitationNotificationAccept(invitationId);
            }
        } else if (action.equals(InvitationNotifications.ACTION_NOTIFICATION_BLOCK)) {
            int invitationId = intent.getIntExtra(InvitationNotifications.EXTRA_INVITATION_ID, -1);
            if (listener != null) {
                listener.onInvitationNotificationBlock(invitationId);
            }
        } else if (action.equals(InvitationNotifications.ACTION_NOTIFICATION_REJECT)) {
            int invitationId = intent.getIntExtra(InvitationNotifications.EXTRA_INVITATION_ID, -1);
            if (listener != null) {
                listener.onInvitationNotificationReject(invitationId);
            }
        }
    }

    public Listener getListener() {
        return listener;
    }

    /**
     * Replaces any earlier listener; passing null makes later clicks go unhandled.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
