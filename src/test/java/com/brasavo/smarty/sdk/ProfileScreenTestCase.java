package com.brasavo.smarty.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.brasavo.smarty.sdk.internal.prefs.dialogs.FormDialog;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Opens the own profile screen as the game does and works its rows and dialogs. */
public abstract class ProfileScreenTestCase extends SmartyTestCase {
    static final int ROW_DISPLAY_NAME = 0, ROW_GENDER = 1, ROW_YEAR_OF_BIRTH = 2, ROW_CITY = 3, ROW_COUNTRY = 4,
            ROW_FACEBOOK = 6, ROW_USER_NAME = 8, ROW_PASSWORD = 9, ROW_EMAIL = 10, ROW_OTHER_ACCOUNT = 11,
            ROW_DELETE_ACCOUNT = 12;

    protected Smarty smarty;
    protected ActivityController<UserProfileActivity> screenController;
    protected UserProfileActivity screen;
    protected ListView rows;

    /** Starts the SDK and opens the screen through SmartyUnityProvider.showUserProfile. */
    protected void openProfile() {
        smarty = startSmarty();
        SmartyUnityProvider.getInstance().showUserProfile();
        screenController = Robolectric.buildActivity(UserProfileActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        screen = screenController.get();
        rows = screen.findViewById(R.id.smarty__activity_user_profile__list_user_profile);
    }

    protected UserProfile profile() {
        return smarty.getMySelf().getProfile();
    }

    protected <T extends Dialog> T clickRow(int position) {
        return dialogOpenedBy(() -> rows.performItemClick(null, position, position));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Dialog> T dialogOpenedBy(Runnable click) {
        Dialog before = ShadowDialog.getLatestDialog();
        click.run();
        waitUntil("dialog shown", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    protected static EditText input(FormDialog dialog, String tag) {
        return (EditText) dialog.getView(tag);
    }

    /** Presses OK and runs the main looper until the answer is in. */
    protected static void submit(AlertDialog dialog, BooleanSupplier answered) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("answer", answered);
    }

    /** Presses OK and waits until the dialog closes: the server saved the value. */
    protected static void submit(FormDialog dialog) {
        submit(dialog, () -> !dialog.isShowing());
    }

    /** Waits until the server dropped the connection and the SDK logged in again by itself. */
    protected void reconnect() {
        User before = smarty.getMySelf();
        server.dropConnections();
        waitUntil("logged in again", () -> smarty.isAuthenticated() && smarty.getMySelf() != before);
    }
}
