package com.brasavo.canasta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bramemex.unitygeckohelper.PlatformHelper;
import com.bramemex.unitygeckosharemail.ShareMailManager;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does Unity's part and no more. It starts the game's launcher activity (and so the
 * application), calls the plug-ins' public entry points as the game's scripts do and prints what
 * comes back. Run it with: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName()
                + " \"" + activity.getString(activity.getApplicationInfo().labelRes) + "\"");

        PlatformHelper helper = PlatformHelper.instance();
        System.out.println("getVersionName: " + helper.getVersionName());
        System.out.println("getAndroidVersion: " + helper.getAndroidVersion());
        System.out.println("getDeviceLanguage: " + helper.getDeviceLanguage());
        System.out.println("getDeviceName: " + helper.getDeviceName());
        System.out.println("getScreenDimension: " + helper.getScreenDimension());
        System.out.println("getCurrentVolumeInfo: " + helper.getCurrentVolumeInfo());
        System.out.println("getAppTypeVersion: " + helper.getAppTypeVersion() + " (" + helper.getAppTypeVersionByName() + ")");
        System.out.println("getAndroidStore: " + helper.getAndroidStore());

        helper.loadSite("https://www.example.com/");
        printStarted("loadSite");
        helper.openBrasaVoFacebook();
        printStarted("openBrasaVoFacebook");

        // Asset src/main/assets/mail_strings.xml holds the feedback mail's texts.
        helper.openMailbox("mail_strings.xml", "1.0", "support@example.com", "Canasta");
        printMail("openMailbox");
        // Asset src/main/assets/share_mail_strings.xml holds the invitation mail's texts.
        ShareMailManager.instance().openMailbox("share_mail_strings.xml", "Canasta", "player1",
                "https://example.com/download", "https://example.com");
        printMail("ShareMailManager.openMailbox");
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void printStarted(String call) {
        Intent intent = nextStarted();
        System.out.println(call + ": started " + intent.getAction() + " " + intent.getData() + " flags=0x" + Integer.toHexString(intent.getFlags()));
    }

    private static void printMail(String call) {
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println(call + ": subject: " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
        System.out.println(call + ": body:\n" + mail.getCharSequenceExtra(Intent.EXTRA_TEXT));
    }
}
