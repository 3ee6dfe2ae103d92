/*
 * Links a Facebook account from the profile screen's Facebook row. FacebookAccount.register sets
 * the account the Facebook SDK returns for each test, and it and the login are cleared afterwards.
 * The tests check the profile fields copied from that account, the cutting of an overlong name,
 * and the refusal when another user already holds the Facebook id.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookAccount;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FacebookLinkTest extends ProfileScreenTestCase {

    @Before
    public void registerFacebookAccount() {
        // Runs before every test; a test can register a different account to replace this one.
        FacebookAccount.register("1000123", "John Smith", "male", "john@example.com");
    }

    @After
    public void forgetFacebookAccount() {
        LoginManager.getInstance().logOut();
        // Nulls clear the registered account, so later tests start without one.
        FacebookAccount.register(null, null, null, null);
    }

    private View facebookRow() {
        return rows.getAdapter().getView(ROW_FACEBOOK, null, rows);
    }

    private void clickConnect() {
        facebookRow().findViewById(R.id.smarty__list_item_image_with_text_with_subtext__button).performClick();
    }

    @Test
    public void linksAFacebookAccountFromTheProfileScreen() {
        openProfile();

        clickConnect();

        waitUntil("profile filled from Facebook", () -> profile().getEmail() != null);
        assertEquals("1000123", profile().getFacebookId());
        // The display name keeps the first name plus the last name's initial and a dot.
        assertEquals("John S.", profile().getDisplayName());
        assertEquals("fb://", profile().getAvatar());
        // The registered "male" is stored as gender 0.
        assertEquals(Integer.valueOf(0), profile().getGender());
        assertEquals("john@example.com", profile().getEmail());
        assertEquals("Connected", ((TextView) facebookRow()
                .findViewById(R.id.smarty__list_item_image_with_text_with_subtext__subtext)).getText().toString());
    }

    @Test
    public void cutsAFacebookNameTooLongForTheProfile() {
        FacebookAccount.register("1000123", "Maximilian-Alexander Smith", "female", "max@example.com");
        openProfile();

        clickConnect();

        waitUntil("name cut to the server's maximum", () -> "Maximilian-Alexander".equals(profile().getDisplayName()));
    }

    @Test
    public void refusesAFacebookAccountLinkedToAnotherUser() {
        Smarty bob = startOtherPlayer("bob");
        // Bob claims the same Facebook id through his own profile first, so linking it for this
        // client must fail.
        bob.getMySelf().getProfile().setStringVariable("FacebookId", "1000123");
        waitUntil("bob linked", () -> "1000123".equals(bob.getMySelf().getProfile().getFacebookId()));
        openProfile();

        clickConnect();

        waitUntil("error shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This Facebook account is already connected to another user.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(profile().getFacebookId());
        // The refusal also leaves no current Facebook access token.
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
