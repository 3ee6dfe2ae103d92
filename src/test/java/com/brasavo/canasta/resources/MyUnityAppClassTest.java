/*
 * Starts the launcher activity under Robolectric and checks four things: the application object is
 * MyUnityAppClass, UnityPlayer.currentActivity holds the new activity, the app name string is also
 * the manifest label, and the notification drawable resolves from the canasta resources.
 */
package com.brasavo.canasta.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyUnityAppClassTest {

    @Test
    public void applicationStartsWithTheLauncher() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof MyUnityAppClass);
        // assertSame compares references, so the static field must hold this exact activity
        // instance, not merely one of the same class.
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals("Canasta", application.getString(R.string.canasta_app_name));
        assertEquals(R.string.canasta_app_name, application.getApplicationInfo().labelRes);
        assertTrue(application.getResources().getDrawable(R.drawable.canasta_not, null) != null);
    }
}
