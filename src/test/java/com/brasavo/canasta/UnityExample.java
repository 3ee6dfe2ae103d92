package com.brasavo.canasta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.os.Looper;

import com.bramemex.unitygeckohelper.PlatformHelper;
import com.bramemex.unitygeckosharemail.ShareMailManager;
import com.brasavo.smarty.sdk.AuthenticationListener;
import com.brasavo.smarty.sdk.ConnectionListener;
import com.brasavo.smarty.sdk.Error;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.SmartyUnityProvider;
import com.brasavo.smarty.sdk.UserProfile;
import com.unity3d.player.UnityPlayerActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does Unity's part and no more. It starts the game's launcher activity (and so the
 * application), calls the plug-ins' public entry points as the game's scripts do and prints what
 * comes back. Run it with: mvn -q test -Dtest=UnityExample
 * The Smarty SDK part needs the stand-in game server (see README.md) at the host and port given
 * by -Dsmarty.host and -Dsmarty.port (defaults 127.0.0.1 and 9933).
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

        smarty();
    }

    /** The game's multiplayer start: connect, register on first start, log in. */
    private void smarty() {
        String host = System.getProperty("smarty.host", "127.0.0.1");
        int port = Integer.getInteger("smarty.port", 9933);
        SmartyUnityProvider.initialize(host, port, "canasta", 1, "canasta_not");
        Smarty smarty = SmartyUnityProvider.getInstance().getSmarty();
        smarty.addConnectionListener(new ConnectionListener() {
            @Override public void onConnection(Smarty s) { System.out.println("Smarty: connected to " + host + ":" + port); }
            @Override public void onConnectionFailed(Smarty s) { System.out.println("Smarty: connection to " + host + ":" + port + " failed (is the game server running?)"); }
            @Override public void onConnectionLost(Smarty s) { System.out.println("Smarty: connection lost"); }
        });
        smarty.addAuthenticationListener(new AuthenticationListener() {
            @Override public void onLogin(Smarty s) { System.out.println("Smarty: logged in as " + s.getMySelf().getName()); }
            @Override public void onLoginError(Smarty s, Error error) { System.out.println("Smarty: login error " + error); }
            @Override public void onLogout(Smarty s) { System.out.println("Smarty: logged out"); }
        });
        if (!waitUntil(smarty::isAuthenticated)) {
            return;
        }
        UserProfile profile = smarty.getMySelf().getProfile();
        System.out.println("Smarty: profile: displayName=" + profile.getDisplayName() + ", avatar=" + profile.getAvatar()
                + ", gender=" + profile.getGender() + ", yearOfBirth=" + profile.getYearOfBirth() + ", city=" + profile.getCity()
                + ", country=" + profile.getCountry() + ", email=" + profile.getEmail());
    }

    /** Runs the main looper (where the SDK gets the server's answers) until the condition holds or 15 s pass. */
    private static boolean waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return true;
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
