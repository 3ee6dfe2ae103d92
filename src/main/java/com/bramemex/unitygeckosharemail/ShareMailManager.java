/*
 * Bridges calls from the Unity side to ShareMail. A lazily created singleton captures
 * UnityPlayer.currentActivity once, when first constructed, and later calls reuse that Activity.
 * openMailbox posts the send to that Activity's UI thread, where a fresh ShareMail builds and
 * launches the email.
 */
package com.bramemex.unitygeckosharemail;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

public class ShareMailManager {

    private static ShareMailManager sInstance = null;
    private Activity activity = null;

    public static ShareMailManager instance() {
        if (sInstance == null) {
            sInstance = new ShareMailManager();
        }
        return sInstance;
    }

    public ShareMailManager() {
        // Captured only here, so if the current activity changes later, the singleton keeps the
        // old one.
        activity = UnityPlayer.currentActivity;
    }

    public Activity GetCurrentActivity() {
        return activity;
    }

    public String getVersionName() {
        // Stays empty when the package lookup throws NameNotFoundException.
        String versionName = "";
        try {
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private void sendShareEmail(String langDirectory, String gameTitle, String screenName, String urlDownload, String urlBrasaVo) {
        ShareMail shareMail = new ShareMail();
        shareMail.sendEmail(langDirectory, gameTitle, screenName, urlDownload, urlBrasaVo);
    }

    public void openMailbox(final String mailFileName, final String appName, final String userName, final String appLink, final String brasaVoLink) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareMailManager.instance().sendShareEmail(mailFileName, appName, userName, appLink, brasaVoLink);
            }
        });
    }

}
