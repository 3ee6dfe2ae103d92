/*
 * Drives the profile screen's account rows against the test server: logging in to another player's
 * account, renaming, changing the password and deleting the account. It also checks the validation
 * errors each form reports, and what autologin does with an unknown stored account. Tests start
 * extra players with startOtherPlayer, open the profile, click a row to get its dialog, fill
 * inputs and submit. They then check the signed-in name, the stored preferences or the field
 * errors. Another player's real password is read from the SharedPreferences file named after that
 * player, so the test never has to know it.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.brasavo.smarty.sdk.internal.prefs.dialogs.EditPasswordDialog;
import com.brasavo.smarty.sdk.internal.prefs.dialogs.FormDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ProfileScreenTestCase {
    /** Where SmartyProvider's app keeps its account (AutologinWrapper's data store). */
    private static final String APP_ACCOUNT = "com.brasavo.smarty.sdk.user.account";

    /**
     * Opens the private SharedPreferences file of that name on the test activity; the tests read a
     * started player's password from the file named after that player.
     */
    private SharedPreferences storedAccount(String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void logsInToAnotherAccountThroughTheLoginDialog() {
        Smarty bob = startOtherPlayer("bob");
        String bobName = bob.getMySelf().getName();
        openProfile();

        AlertDialog login = clickRow(ROW_OTHER_ACCOUNT);
        EditText userName = login.findViewById(R.id.smarty__dialog_login__input_user_name);
        EditText password = login.findViewById(R.id.smarty__dialog_login__input_password);
        userName.setText(bobName);
        password.setText("wrong-password");
        // A wrong password leaves the dialog open and reports through a toast, so the submit waits
        // for any toast text before its wording is checked.
        submit(login, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The user name or password is incorrect.", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());

        bob.setAutoreconnectEnabled(false); // bob's app does not take its account back
        // The password comes from bob's stored preferences, so the login uses whatever password
        // his account really has.
        password.setText(storedAccount("bob").getString("Password", null));
        submit(login, () -> !login.isShowing());
        assertEquals(bobName, smarty.getMySelf().getName());
        // The app keeps to it: autologin after a lost connection uses it.
        reconnect();
        assertEquals(bobName, smarty.getMySelf().getName());
    }

    @Test
    public void loginGoesOnWhenTheScreenIsLeftWhileItIsSent() {
        Smarty bob = startOtherPlayer("bob");
        String bobName = bob.getMySelf().getName();
        bob.setAutoreconnectEnabled(false);
        openProfile();
        AlertDialog login = clickRow(ROW_OTHER_ACCOUNT);
        ((EditText) login.findViewById(R.id.smarty__dialog_login__input_user_name)).setText(bobName);
        ((EditText) login.findViewById(R.id.smarty__dialog_login__input_password))
                .setText(storedAccount("bob").getString("Password", null));

        synchronized (server) { // the server answers the logout only once the user went home
            login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Clicking OK and stopping the screen both happen while this thread holds the server's
            // monitor, so the screen is stopped and its state saved before the server can reply.
            // The login must then finish with no activity in the foreground.
            screenController.pause().stop().saveInstanceState(new Bundle());
        }
        waitUntil("logged in as bob", () -> smarty.isAuthenticated() && smarty.getMySelf().getName().equals(bobName));
        // Bringing the screen back after the login finished must not show the login dialog again.
        screenController.restart().resume();
        assertFalse(login.isShowing());
    }

    @Test
    public void changesUserNameAndPasswordAndDeletesTheAccount() {
        Smarty bob = startOtherPlayer("bob");
        openProfile();

        FormDialog name = clickRow(ROW_USER_NAME);
        input(name, "text").setText("alice");
        submit(name);
        // The row and the dialog opened again show the new name at once.
        assertEquals("alice", ((TextView) rows.getAdapter().getView(ROW_USER_NAME, null, rows)
                .findViewById(R.id.smarty__list_item_text_with_subtext__subtext)).getText().toString());
        // Reopening the row checks that the dialog is filled from the updated name, not from the
        // value it showed at first.
        FormDialog again = clickRow(ROW_USER_NAME);
        assertEquals("alice", input(again, "text").getText().toString());
        again.dismiss();
        FormDialog password = clickRow(ROW_PASSWORD);
        input(password, "newPassword").setText("secret7");
        input(password, "newPasswordRepeated").setText("secret7");
        submit(password);

        // Autologin with the new name and password; were either refused, it would register anew.
        reconnect();
        assertEquals("alice", smarty.getMySelf().getName());

        // Confirming the delete finishes the profile screen and drops the connection. Afterwards
        // the app's stored login is gone and no user named alice can be found.
        AlertDialog confirm = clickRow(ROW_DELETE_ACCOUNT);
        submit(confirm, screen::isFinishing);
        waitUntil("disconnected", () -> !smarty.isConnected());
        assertFalse(storedAccount(APP_ACCOUNT).contains("Login"));
        // The search runs from bob's connection, because this client is disconnected by now.
        assertEquals(0, done(bob.getUserManager().findUser("alice", 0, 15)).getTotalNumberOfResults());
    }

    @Test
    public void userNameAndPasswordChangesReportTheirChecks() {
        startOtherPlayer("bob");
        openProfile();
        // The signed-in account's password, needed to pass the rename form's password check once
        // the too-short case is done.
        String openPassword = smarty.getUserAccountManager().getPassword();

        FormDialog name = clickRow(ROW_USER_NAME);
        EditText text = input(name, "text"), password = input(name, "password");
        // Five characters, one below the six-character minimum that the error text names.
        password.setText("short");
        submit(name, () -> password.getError() != null);
        assertEquals("The value must be at least 6 characters long.", password.getError().toString());
        password.setText(openPassword);
        // player1 is a name the server already holds, so the rename is refused on the name field
        // rather than the password field.
        text.setText("player1");
        submit(name, () -> text.getError() != null);
        assertEquals("This user name is already taken.", text.getError().toString());
        name.dismiss();

        FormDialog change = clickRow(ROW_PASSWORD);
        EditText old = input(change, "oldPassword"), newPassword = input(change, "newPassword"),
                repeated = input(change, "newPasswordRepeated");
        // Mismatched repeats are checked first, and the error lands on the newPassword field, not
        // on the repeat field.
        newPassword.setText("secret7");
        repeated.setText("secret8");
        submit(change, () -> newPassword.getError() != null);
        assertEquals("The passwords don't match.", newPassword.getError().toString());
        // The two entries now match but are three characters long, so the length rule fails next.
        newPassword.setText("abc");
        repeated.setText("abc");
        submit(change, () -> newPassword.getError() != null);
        assertEquals("The value must be at least 6 characters long.", newPassword.getError().toString());
        // The new passwords are valid and only the old one is wrong, so the server's refusal shows
        // on the oldPassword field.
        old.setText("wrong-password");
        newPassword.setText("secret7");
        repeated.setText("secret7");
        submit(change, () -> old.getError() != null);
        assertEquals("The current password is incorrect.", old.getError().toString());
    }

    @Test
    public void passwordDialogWithClearRefusesAnEmptiedForm() {
        // Built directly rather than from a profile row; its action fails the test if it is ever
        // invoked, so any attempt to set a password is caught.
        EditPasswordDialog dialog = new EditPasswordDialog(activity, false);
        dialog.setPasswordSetAction((oldPassword, newPassword, completionHandler) -> fail("no password to set"));
        dialogOpenedBy(dialog::show);

        // Pressing the neutral button on the untouched form must keep the dialog open and report a
        // mismatch, without calling the action.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("The passwords don't match.", input(dialog, "newPassword").getError().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void autologinRegistersANewAccountWhenTheStoredOneIsUnknown() {
        // Seeds the app's account store with a login the server does not know, before any client
        // starts; commit writes synchronously, so startSmarty sees the entry.
        storedAccount(APP_ACCOUNT).edit().putString("Login", "ghost")
                .putString("Password", "secret").putBoolean("PasswordIsOpen", true).commit();

        Smarty smarty = startSmarty();

        // Autologin fails for the unknown name and falls back to registering, which yields player1
        // and overwrites the stored login.
        assertEquals("player1", smarty.getMySelf().getName());
        assertEquals("player1", storedAccount(APP_ACCOUNT).getString("Login", null));
    }
}
