/*
 * Tests the Unity helper plug-in under Robolectric: the device and app facts it reports, the links
 * it opens, and the feedback mail it builds from an asset of strings. Before each test the
 * helper's static singleton is cleared and a player activity is built, so
 * PlatformHelper.instance() does not hand back a helper kept from an earlier test. The tests check
 * what the helper does by reading the intents it started from the application's shadow. addAsset
 * is public so that other plug-in tests can add their own string files.
 */
package com.bramemex.unitygeckohelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.media.AudioManager;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PlatformHelperTest {
    private Activity activity;

    @Before
    public void startGame() {
        // Clears the singleton before building the activity, so the helper this test uses is not
        // one left from an earlier test.
        ReflectionHelpers.setStaticField(PlatformHelper.class, "sInstance", null);
        // setup() takes the activity through create, start, resume and visible, and building it
        // also creates the application the helper reads from.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Adds an asset file with the given text, through a package holding only that asset. */
    public static void addAsset(AssetManager assets, String name, String text) throws IOException {
        // The asset is packed into a temporary zip package because the asset manager loads files
        // from packages and not from loose files.
        File apk = File.createTempFile("assets", ".apk");
        // The file is deleted only when the JVM exits, so the added asset path stays readable for
        // the rest of the run.
        apk.deleteOnExit();
        // try-with-resources closes the zip, which writes its central directory; a package that
        // was never closed could not be opened as an asset path.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            // The asset manager looks for an asset named "x" under "assets/x" in the package, so
            // the prefix is needed for the name to resolve.
            out.putNextEntry(new ZipEntry("assets/" + name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        // addAssetPath is a hidden AssetManager method, so it is called through reflection; after
        // the call the new package is searched along with the app's own assets.
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
    }

    /**
     * Each call removes and returns the oldest started intent that has not yet been read, or null
     * if there is none left, so calls must match the order of the starts.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * At 360x640 dp and xhdpi (2 px per dp), the expected screen size is 720x1280 px.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void deviceAndAppFacts() {
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G950F");
        PlatformHelper helper = PlatformHelper.instance();

        assertEquals("3.5.42", helper.getVersionName());
        assertEquals("Android SDK: 35 (15)", helper.getAndroidVersion());
        assertEquals("English (United States)", helper.getDeviceLanguage());
        assertEquals("Samsung SM-G950F", helper.getDeviceName());
        assertEquals("720x1280", helper.getScreenDimension());
        // Expects the music stream volume of 7 that was set at the start of this test.
        assertEquals(7, helper.getCurrentVolumeInfo());
        assertEquals(PlatformHelper.LITE_VERSION, helper.getAppTypeVersion());
        assertEquals("LITE", helper.getAppTypeVersionByName());
        assertEquals(PlatformHelper.GOOGLE_PLAY_VERSION, helper.getAndroidStore());

        // When the model already begins with the manufacturer's name, only the model is expected,
        // with its first letter capitalized, and the manufacturer is not written twice.
        ShadowBuild.setModel("samsung Galaxy");
        assertEquals("Samsung Galaxy", helper.getDeviceName());
    }

    @Test
    public void openLinks() {
        PlatformHelper.instance().loadSite("https://www.example.com/");
        Intent site = nextStarted();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.example.com/", site.getDataString());

        // No matching app package is installed yet, so the web address is expected, with
        // FLAG_ACTIVITY_NEW_TASK set.
        PlatformHelper.instance().openBrasaVoFacebook();
        Intent web = nextStarted();
        assertEquals("http://www.facebook.com/123456789012345", web.getDataString());
        // Masks the flag bit, so the check passes whatever other flags are set.
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Once a package with this name is installed in the shadow package manager, the same call
        // is expected to open the app's page URI instead of the web address.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        PlatformHelper.instance().openBrasaVoFacebook();
        assertEquals("fb://page/123456789012345", nextStarted().getDataString());
    }

    /**
     * Arguments: asset file of texts, a version string, recipient, game title. The body is
     * expected to contain the title followed by the app's version name, the app type and the
     * version string.
     */
    @Test
    public void feedbackMailFromAssetStrings() {
        PlatformHelper.instance().openMailbox("mail_strings.xml", "3.1", "support@example.com", "Canasta");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual mail intent as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback - Canasta", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The body is passed as the failure message, so a failed check prints the whole mail text.
        assertTrue(body, body.startsWith("Thank you for writing to us."));
        assertTrue(body, body.contains("Game Title: Canasta 3.5.42\nGame Type: LITE\nAATKit: 3.1\n"));
        assertTrue(body, body.endsWith("Thanks!\n\n"));
    }

    /**
     * Opinion replaces the default subject prefix. The empty thanks element leaves the built-in
     * default, so the body ends with "Thank you!" and not with an empty line.
     */
    @Test
    public void anEmptyStringElementKeepsItsDefault() throws IOException {
        addAsset(activity.getAssets(), "mail_strings_new.xml",
                "<resources><string name=\"msg_mail_title\">Opinion</string><string name=\"msg_mail_thanks\"/></resources>");
        PlatformHelper.instance().openMailbox("mail_strings_new.xml", "3.1", "support@example.com", "Canasta");
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Opinion - Canasta", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.endsWith("Thank you!\n\n"));
    }

    @Test
    public void feedbackMailWithoutAssetOrMailApp() {
        // With checkActivities on, startActivity throws ActivityNotFoundException when no activity
        // resolves the intent, and the helper is expected to show this toast instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PlatformHelper.instance().openMailbox("missing.xml", "3.1", "support@example.com", "Canasta");
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());

        // With checking off the chooser starts. The missing asset leaves every text at its
        // built-in default, whose opening differs from the one in mail_strings.xml.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        PlatformHelper.instance().openMailbox("missing.xml", "3.1", "support@example.com", "Canasta");
        String body = nextStarted().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.startsWith("Thank you for supporting us."));
    }
}
