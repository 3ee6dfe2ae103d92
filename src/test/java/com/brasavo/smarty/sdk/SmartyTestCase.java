package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brasavo.smarty.sdk.internal.utils.AndroidEventLoop;
import com.brasavo.smarty.sdk.internal.utils.SharedPreferencesDataStore;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.squareup.picasso.PicassoProvider;
import com.unity3d.player.UnityPlayerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.gameserver.GameServer;

/**
 * Starts the stand-in game server on a free port and the game (its launcher activity), and lets a
 * test start the SDK as the game does and wait for the server's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SmartyTestCase {
    protected GameServer server;
    protected Activity activity;
    private final List<Smarty> players = new ArrayList<>();

    @Before
    public void startServerAndGame() throws Exception {
        ReflectionHelpers.setStaticField(SmartyProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(SmartyUnityProvider.class, "instance", null);
        // A new app's receivers only: the earlier tests' SDKs registered theirs in this singleton.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        server = new GameServer(0, "*").start();
        // Android creates the manifest's providers as the app starts; Robolectric only on demand.
        Robolectric.setupContentProvider(PicassoProvider.class);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        for (Smarty smarty : players) {
            smarty.setAutoreconnectEnabled(false);
        }
        server.stop();
        waitUntil("disconnected", () -> players.stream().noneMatch(Smarty::isConnected));
    }

    /** The game's start: SmartyUnityProvider.initialize, then waits until logged in. */
    protected Smarty startSmarty() {
        SmartyUnityProvider.initialize("127.0.0.1", server.getPort(), "canasta", 1, "canasta_not");
        return loggedIn(SmartyUnityProvider.getInstance().getSmarty());
    }

    /** Another player's app: a Smarty of its own with its own stored account. */
    protected Smarty startOtherPlayer(String name) {
        Context context = RuntimeEnvironment.getApplication();
        Smarty smarty = new Smarty("127.0.0.1", server.getPort(), "canasta", 1, UserAccountType.NORMAL,
                new AndroidEventLoop().new Handler(),
                new SharedPreferencesDataStore(context.getSharedPreferences(name, Context.MODE_PRIVATE)));
        smarty.setAutoreconnectEnabled(true);
        smarty.setAutologinEnabled(true);
        return loggedIn(smarty);
    }

    private Smarty loggedIn(Smarty smarty) {
        players.add(smarty);
        waitUntil("logged in", smarty::isAuthenticated);
        return smarty;
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting until " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the server's answer to an SDK request and returns its result. */
    public static <T> T done(PendingResult<T> result) {
        waitUntil("the server's answer", result::isDone);
        assertEquals(null, result.getError());
        return result.getResult();
    }

    /** Advances the main looper's clock, running what was delayed until then. */
    public static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
