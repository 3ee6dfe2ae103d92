/*
 * Drives the profile screen through one edit dialog per field and submits a value in each, then
 * reconnects and checks that the profile read afterwards holds every submitted value. The second
 * test submits an email the server refuses and expects the server's message on the input field,
 * with no email stored. Each dialog is opened by a row click or by a view click, filled through
 * its named child view and then submitted.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.brasavo.smarty.sdk.internal.prefs.dialogs.FormDialog;

import java.util.Calendar;

import org.junit.Test;

public class UserProfileActivityTest extends ProfileScreenTestCase {

    @Test
    public void editsEachFieldAndSavesItOnTheServer() {
        openProfile();

        FormDialog name = clickRow(ROW_DISPLAY_NAME);
        input(name, "text").setText("Alice");
        submit(name);

        // The avatar picker has no row of its own: it opens from the image inside the display-name
        // row, so that row's view is built from the adapter and its image is clicked.
        FormDialog avatars = dialogOpenedBy(() -> rows.getAdapter().getView(ROW_DISPLAY_NAME, null, rows)
                .findViewById(R.id.smarty__list_item_avatar__image).performClick());
        ((AbsListView) avatars.getView("grid")).setItemChecked(4, true);
        submit(avatars);

        FormDialog genders = clickRow(ROW_GENDER);
        ((AbsListView) genders.getView("list")).setItemChecked(1, true);
        submit(genders);

        FormDialog years = clickRow(ROW_YEAR_OF_BIRTH);
        // The year is kept in a variable because the check after reconnecting compares it with the
        // stored year of birth.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 30;
        ((NumberPicker) years.getView("picker")).setValue(year);
        submit(years);

        FormDialog city = clickRow(ROW_CITY);
        input(city, "text").setText("Lisbon");
        submit(city);

        FormDialog countries = clickRow(ROW_COUNTRY);
        ((AbsListView) countries.getView("list"))
                .setItemChecked(new ResourcesProvider(screen).getCountryIdxByCountryCode("PT"), true);
        submit(countries);

        FormDialog email = clickRow(ROW_EMAIL);
        input(email, "text").setText("alice@example.com");
        submit(email);

        // The next login brings back what the server saved.
        reconnect();
        assertEquals("Alice", profile().getDisplayName());
        assertEquals("avatars/default_05.png", profile().getAvatar());
        assertEquals(Integer.valueOf(1), profile().getGender());
        assertEquals(Integer.valueOf(year), profile().getYearOfBirth());
        assertEquals("Lisbon", profile().getCity());
        assertEquals("PT", profile().getCountry());
        assertEquals("alice@example.com", profile().getEmail());
    }

    @Test
    public void showsTheErrorOfAFieldTheServerRefuses() {
        openProfile();

        FormDialog email = clickRow(ROW_EMAIL);
        EditText text = input(email, "text");
        text.setText("not an email");
        // This submit only ends once the field shows an error, which happens after the server's
        // refusal has come back.
        submit(email, () -> text.getError() != null);

        assertEquals("The email address is not valid.", text.getError().toString());
        // The refused value is not stored, so the profile still has no email.
        assertNull(profile().getEmail());
    }
}
