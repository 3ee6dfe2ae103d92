/*
 * Tests the Unity bridge: the Sync classes' static wrappers that game scripts call, the Unity
 * listener adapters that forward SDK events to delegates, and the delegate runners.
 * UnityNativeBridge keeps a list of the delegate calls it receives as strings, and each test
 * compares the slice recorded after its own starting size. Delegate callbacks are made by the
 * callback helper as the native side would, from a delegate, a data handle and a free function.
 * Adapters carry an integer hash code, so a listener added through one adapter can be found or
 * removed through another with the same code.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOIO;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateRunner;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.RunnableDelegate;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.brasavo.smarty.sdk.pendingresult.PendingResultOnFinishListenerOnFinishUnity;
import com.brasavo.smarty.sdk.pendingresult.PendingResultSync;
import com.unity3d.player.UnityNativeBridge;

import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** Job 16: the game's scripts call the Sync statics; the Unity adapters answer through Delegate.call. */
public class UnityBridgeTest extends SmartyTestCase {

    @Test
    public void syncCallsRegisterAdaptersWhoseCallbacksReachUnityThroughTheNativeBridge() throws Exception {
        // Calls recorded by earlier tests stay in the list, so only those after this size count.
        int before = UnityNativeBridge.calls().size();
        SmartyUnityProviderSync.initialize("127.0.0.1", server.getPort(), "canasta", 1, "canasta_not");
        SmartyUnityProvider provider = SmartyUnityProviderSync.getInstance();
        assertSame(SmartyUnityProvider.getInstance(), provider);
        // The static wrappers take the instance they act on as their first argument.
        Smarty smarty = SmartyUnityProviderSync.getSmarty(provider);
        SmartySync.addAuthenticationListener(smarty,
                new AuthenticationListenerOnLoginUnity(1, callback(DelegateCallbackO.class, "OnLogin")));
        // The adapter's OnLogin reaches the bridge as one call once login is done.
        waitUntil("logged in", () -> UnityNativeBridge.calls().size() == before + 1);

        PendingResult<UserStatistics> statistics = StatisticsManagerSync.getMyStatistics(SmartySync.getStatisticsManager(smarty));
        PendingResultSync.setOnFinishListener(statistics,
                new PendingResultOnFinishListenerOnFinishUnity(2, callback(DelegateCallbackOO.class, "OnStatistics")));
        // A fresh account's statistics are all zero and come with a null error.
        waitUntil("the statistics", () -> UnityNativeBridge.calls().size() == before + 2);

        // Each runner makes one call on its named delegate; runOnUIThread passes its arguments
        // through.
        DelegateRunner.run(UnityNativeBridge.delegate("Run"));
        DelegateRunner.runOnUIThread(UnityNativeBridge.delegate("RunOnUIThread"), "a", 7);
        new RunnableDelegate(UnityNativeBridge.delegate("RunnableDelegate")).run();
        // Each entry names the delegate, then the data handle's name, then the arguments.
        assertEquals(List.of("OnLogin[OnLogin data][" + smarty + "]",
                "OnStatistics[OnStatistics data][{com.brasavo.smarty.sdk.UserStatistics wins: 0, losses: 0, ties: 0}, null]",
                "Run[]", "RunOnUIThread[a, 7]", "RunnableDelegate[]"),
                UnityNativeBridge.calls().subList(before, before + 5));
    }

    /** Unity's side makes a new adapter for each call; one of the same hash code finds and removes the listener. */
    @Test
    public void gameJoinAndCreateAdaptersAreFoundAndRemovedByTheirHashCode() throws Exception {
        SmartyUnityProviderSync.initialize("127.0.0.1", server.getPort(), "canasta", 1, "canasta_not");
        SmartyUnityProvider provider = SmartyUnityProviderSync.getInstance();
        SmartyUnityProviderSync.addGameJoinListener(provider,
                new GameJoinListenerOnGameJoinUnity(3, callback(DelegateCallbackOIO.class, "OnGameJoin")));
        // A second adapter with the same hash code and no callback; the broadcast below still
        // records one OnGameJoin call.
        SmartyUnityProviderSync.addGameJoinListener(provider, new GameJoinListenerOnGameJoinUnity(3, null));
        assertTrue(SmartyUnityProviderSync.containsGameJoinListener(provider, new GameJoinListenerOnGameJoinUnity(3, null)));
        SmartyUnityProviderSync.addGameCreateListener(provider, new GameCreateListenerOnGameCreateUnity(4, null));
        assertTrue(SmartyUnityProviderSync.containsGameCreateListener(provider, new GameCreateListenerOnGameCreateUnity(4, null)));
        int before = UnityNativeBridge.calls().size();
        // 5 and "secret" come back as the call's arguments after the provider itself.
        GameBroadcastReceiver.broadcastGameJoin(activity, 5, "secret");
        waitUntil("the game join", () -> UnityNativeBridge.calls().size() > before);

        // Fresh adapters with the same hash codes remove the listeners added earlier.
        SmartyUnityProviderSync.removeGameJoinListener(provider, new GameJoinListenerOnGameJoinUnity(3, null));
        SmartyUnityProviderSync.removeGameCreateListener(provider, new GameCreateListenerOnGameCreateUnity(4, null));
        assertFalse(SmartyUnityProviderSync.containsGameJoinListener(provider, new GameJoinListenerOnGameJoinUnity(3, null)));
        assertFalse(SmartyUnityProviderSync.containsGameCreateListener(provider, new GameCreateListenerOnGameCreateUnity(4, null)));
        GameBroadcastReceiver.broadcastGameJoin(activity, 6, "secret");
        GameBroadcastReceiver.broadcastGameCreate(activity, List.of(7));
        // An always-true condition just idles the main looper, delivering the queued broadcasts;
        // with no listeners left they add no calls.
        waitUntil("the broadcasts", () -> true);
        assertEquals(List.of("OnGameJoin[OnGameJoin data][" + provider + ", 5, secret]"),
                UnityNativeBridge.calls().subList(before, UnityNativeBridge.calls().size()));
    }

    /** Object's notify and notifyAll need the object's monitor: each wrapper takes it. */
    @Test
    public void notifyWrappersHoldTheMonitor() {
        Smarty smarty = startSmarty();
        BuddyManager buddies = SmartySync.getBuddyManager(smarty);
        // The buddy list and lobby must exist so getMySelf and getLobbyRoom give objects to
        // notify.
        waitUntil("buddy list ready", () -> buddies.getState() == BuddyManager.State.READY);
        GameManager games = SmartySync.getGameManager(smarty);
        games.createAndJoinLobby(new GameSettings(2));
        waitUntil("lobby created", () -> games.getState() == GameManager.State.LOBBY);
        ResourcesProvider resources = new ResourcesProvider(activity);
        // Object.notify and notifyAll throw IllegalMonitorStateException without the monitor, so
        // the test passes only if no wrapper throws.
        SmartySync.notify(smarty);
        SmartySync.notifyAll(smarty);
        BuddyManagerSync.notify(buddies);
        BuddyManagerSync.notifyAll(buddies);
        BuddySync.notify(buddies.getMySelf());
        BuddySync.notifyAll(buddies.getMySelf());
        GameManagerSync.notify(games);
        GameManagerSync.notifyAll(games);
        RoomSync.notify(games.getLobbyRoom());
        RoomSync.notifyAll(games.getLobbyRoom());
        UserSync.notify(smarty.getMySelf());
        UserSync.notifyAll(smarty.getMySelf());
        ResourcesProviderSync.notify(resources);
        ResourcesProviderSync.notifyAll(resources);
    }

    /** The caller times out and runs the call itself while the UI thread takes it off its queue: it runs once. */
    @Test
    public void aCallTheUIThreadTakesUpAfterTheTimeoutRunsOnce() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        // The test thread runs the main looper, so it plays the UI thread here.
        Thread ui = Thread.currentThread();
        CountDownLatch timedOut = new CountDownLatch(1);
        // Nothing runs the main looper until timedOut fires, so the caller's wait for the UI
        // thread times out first.
        Thread caller = new Thread(() -> Sync.runOnUIThread(runs::incrementAndGet, RuntimeException.class, new Profiler("Test", false)));
        PrintStream err = System.err;
        // While the caller logs the stall, holding the lock, the UI thread runs its queue and waits for the lock.
        System.setErr(new PrintStream(err, true) {
            @Override
            public void write(byte[] bytes, int offset, int length) {
                // Only the caller's writes are held: they signal the test thread, then spin until
                // it is BLOCKED on the lock.
                if (Thread.currentThread() == caller) {
                    timedOut.countDown();
                    while (ui.getState() != Thread.State.BLOCKED) {
                        Thread.onSpinWait();
                    }
                }
                // The held write then goes through, and the caller continues.
                super.write(bytes, offset, length);
            }
        });
        try {
            caller.start();
            timedOut.await();
            // Running the queue makes this thread take the call and block on the caller's lock;
            // once the lock is released, the call must not run a second time.
            shadowOf(Looper.getMainLooper()).idle();
            caller.join();
        } finally {
            // System.err is restored even if waiting fails.
            System.setErr(err);
        }
        assertEquals(1, runs.get());
    }

    /** A delegate callback as Unity's native side makes it: its package-private constructor, reached as JNI does. */
    private static <T> T callback(Class<T> type, String name) throws Exception {
        // The three longs are the delegate, the data handle and the free function from the bridge;
        // setAccessible is needed because the constructor is not public.
        Constructor<T> constructor = type.getDeclaredConstructor(long.class, long.class, long.class);
        constructor.setAccessible(true);
        return constructor.newInstance(UnityNativeBridge.delegate(name), UnityNativeBridge.handle(name + " data"),
                UnityNativeBridge.freeFunction());
    }
}
