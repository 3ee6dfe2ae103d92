/*
 * Sets up the app's notification channels with the system. At present this is a single
 * high-importance channel for invitations. register builds the channel list and hands it to the
 * NotificationManager; on Android versions before O it does nothing.
 */
package com.brasavo.smarty.sdk;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

class NotificationChannels {

    // Constants

    public static final String INVITATION_CHANNEL_ID = "smarty.invitation";

    /**
     * Registers the {@link NotificationChannel}s with the system.
     */
    public static void register(@NonNull Context context) {
        // Notification channels exist only from API 26 (O); older versions have no channels to
        // register.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            List<NotificationChannel> notificationChannels = new ArrayList<>();
            notificationChannels.add(createInvitationNotificationChannel(context));
            // Registering a channel id that already exists leaves any settings the user changed in
            // place, so calling register more than once is harmless.
            notificationManager.createNotificationChannels(notificationChannels);
        }
    }

    /**
     * Builds a NotificationChannel, which exists only from O; callers must check the version
     * first, as register does.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel createInvitationNotificationChannel(@NonNull Context context) {
        return new NotificationChannel(INVITATION_CHANNEL_ID,
                context.getString(R.string.smarty__notification_channel__invitation),
                NotificationManager.IMPORTANCE_HIGH);
    }

}
