/*
 * Tests the invitation-mail plug-in. Its openMailbox gets a strings asset, the game title, the
 * player's user name, a download link and a site link. It is expected to start a chooser whose
 * wrapped mail has a subject and body built from the asset, with the placeholders filled in and
 * defaults used for missing or empty strings. Each test first clears the manager's static
 * singleton and builds a player activity.
 */
package com.bramemex.unitygeckosharemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bramemex.unitygeckohelper.PlatformHelperTest;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ShareMailManagerTest {

    @Before
    public void startGame() {
        ReflectionHelpers.setStaticField(ShareMailManager.class, "sInstance", null);
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    private static Intent sharedMail(String file) {
        // The user name holds a "$", so the expected body also checks that it is inserted
        // literally and not read as a replacement pattern.
        ShareMailManager.instance().openMailbox(file, "Canasta", "p$1", "https://example.com/get", "https://example.com");
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void invitationMailFromAssetStrings() {
        Intent mail = sharedMail("share_mail_strings.xml");
        assertEquals("Come and play Canasta with me", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi,\n\nI am playing Canasta online.\n\nGet Canasta here:\n\nhttps://example.com/get\n\n"
                        + "My user name there is p$1.\n\nSee you!\n\nMore games: https://example.com\n\n",
                mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void anEmptyStringElementKeepsItsDefaultAndMarkupItsText() throws IOException {
        // The file is added through the activity the manager itself reports, so the manager looks
        // it up in the same asset manager.
        PlatformHelperTest.addAsset(ShareMailManager.instance().GetCurrentActivity().getAssets(), "share_mail_new.xml",
                "<resources><string name=\"msg_mail_title\"/>"
                        + "<string name=\"msg_mail_gameName_paragraph\">I am playing <b>@GameTitle</b> online.</string></resources>");
        // The empty title element keeps the default subject. The paragraph's <b> markup is
        // expected to come out as plain text, with @GameTitle replaced by the title.
        Intent mail = sharedMail("share_mail_new.xml");
        assertEquals("Invitation: Come play Canasta with me", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.startsWith("Hello,\n\nI am playing Canasta online.\n\n"));
    }

    @Test
    public void invitationMailWithoutAssetUsesDefaults() {
        // With no asset at all, the subject is expected to be the built-in default.
        Intent mail = sharedMail("missing.xml");
        assertEquals("Invitation: Come play Canasta with me", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
