/*
 * Sends an admin message from the test server and checks that the started client shows its exact
 * text as a toast.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdminMessageTest extends SmartyTestCase {

    @Test
    public void showsTheAdminMessageAsAToast() {
        startSmarty();

        server.adminMessage("The server restarts in 5 minutes.");

        waitUntil("toast shown", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The server restarts in 5 minutes.", ShadowToast.getTextOfLatestToast());
    }
}
