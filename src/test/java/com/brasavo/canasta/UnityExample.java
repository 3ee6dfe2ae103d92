/*
 * Drives the game's native plug-ins under Robolectric the way Unity's scripts would, and prints
 * each result instead of asserting. The single test builds the player activity, queries the helper
 * plug-in and prints the intents it starts, opens both mail choosers, then runs the multiplayer
 * SDK and finally the ad and consent code. Server answers and ad callbacks come through the main
 * looper, so waitUntil and ShadowLooper.idleFor drive it forward, and nextStarted reads back each
 * intent the app tried to start. If login does not finish within the wait, the multiplayer part
 * stops early, but the ad part still runs.
 */
package com.brasavo.canasta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bramemex.unitygeckohelper.PlatformHelper;
import com.bramemex.unitygeckosharemail.ShareMailManager;
import com.brasavo.smarty.sdk.AuthenticationListener;
import com.brasavo.smarty.sdk.AuthenticationListenerOnLoginUnity;
import com.brasavo.smarty.sdk.BuddyManagerStateListenerOnStateEnterUnity;
import com.brasavo.smarty.sdk.BuddyManagerSync;
import com.brasavo.smarty.sdk.ConnectionListener;
import com.brasavo.smarty.sdk.ConnectionListenerOnConnectionLostUnity;
import com.brasavo.smarty.sdk.ConnectionListenerOnConnectionUnity;
import com.brasavo.smarty.sdk.Error;
import com.brasavo.smarty.sdk.GameManager;
import com.brasavo.smarty.sdk.GameManagerSync;
import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.GameSettings;
import com.brasavo.smarty.sdk.LeaderboardActivity;
import com.brasavo.smarty.sdk.MatchHistoryActivity;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.SmartySync;
import com.brasavo.smarty.sdk.SmartyUnityProvider;
import com.brasavo.smarty.sdk.SmartyUnityProviderSync;
import com.brasavo.smarty.sdk.StatisticsManagerSync;
import com.brasavo.smarty.sdk.UserProfile;
import com.brasavo.smarty.sdk.UserStatistics;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateRunner;
import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.RunnableDelegate;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.brasavo.smarty.sdk.pendingresult.PendingResultOnFinishListenerOnFinishUnity;
import com.brasavo.smarty.sdk.pendingresult.PendingResultSync;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;
import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.AdNetworkUtils;
import com.taltator.addapptr.BannerCacheConfiguration;
import com.taltator.addapptr.BannerRequest;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ManagedConsent;
import com.taltator.addapptr.consent.CMPSourcePoint;
import com.taltator.addapptr.internal.AdCollapsableBannerLoader;
import com.taltator.addapptr.internal.BannerCacheImplementation;
import com.taltator.addapptr.internal.CMPImplementation;
import com.taltator.addapptr.internal.InfeedConfigsHandler;
import com.taltator.addapptr.internal.InfeedPlacementData;
import com.taltator.addapptr.internal.StickyBanner;
import com.unity3d.player.UnityNativeBridge;
import com.unity3d.player.UnityPlayerActivity;
import com.zendelia.visx.sdk.R;
import com.zendelia.visx.sdk.adview.VisxAd;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: does Unity's part and no more. It starts the game's launcher activity (and so the
 * application), calls the plug-ins' public entry points as the game's scripts do and prints what
 * comes back. Run it with: mvn -q test -Dtest=UnityExample
 * The Smarty SDK part needs the stand-in game server (see README.md) at the host and port given
 * by -Dsmarty.host and -Dsmarty.port (defaults 127.0.0.1 and 9933).
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() {
        // setup() takes the launcher activity to resumed and visible; building it also creates the
        // application that the plug-ins read from.
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Prints the application class and the label resolved from the manifest's labelRes.
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName()
                + " \"" + activity.getString(activity.getApplicationInfo().labelRes) + "\"");

        PlatformHelper helper = PlatformHelper.instance();
        System.out.println("getVersionName: " + helper.getVersionName());
        System.out.println("getAndroidVersion: " + helper.getAndroidVersion());
        System.out.println("getDeviceLanguage: " + helper.getDeviceLanguage());
        System.out.println("getDeviceName: " + helper.getDeviceName());
        System.out.println("getScreenDimension: " + helper.getScreenDimension());
        System.out.println("getCurrentVolumeInfo: " + helper.getCurrentVolumeInfo());
        System.out.println("getAppTypeVersion: " + helper.getAppTypeVersion() + " (" + helper.getAppTypeVersionByName() + ")");
        System.out.println("getAndroidStore: " + helper.getAndroidStore());

        // Each plug-in call here starts exactly one intent, and printStarted reads the oldest
        // unread one, so every call must be followed by its own print, in order.
        helper.loadSite("https://www.example.com/");
        printStarted("loadSite");
        helper.openBrasaVoFacebook();
        printStarted("openBrasaVoFacebook");

        // Asset src/main/assets/mail_strings.xml holds the feedback mail's texts.
        helper.openMailbox("mail_strings.xml", "1.0", "support@example.com", "Canasta");
        // openMailbox starts a chooser; printMail reads the mail intent wrapped inside it.
        printMail("openMailbox");
        // Asset src/main/assets/share_mail_strings.xml holds the invitation mail's texts.
        ShareMailManager.instance().openMailbox("share_mail_strings.xml", "Canasta", "player1",
                "https://example.com/download", "https://example.com");
        printMail("ShareMailManager.openMailbox");

        // The multiplayer part comes first, and runAds runs even when smarty() returns early.
        smarty();
        runAds(activity);
    }

    /** The game's multiplayer start: connect, register on first start, log in. */
    private void smarty() {
        String host = System.getProperty("smarty.host", "127.0.0.1");
        // Integer.getInteger returns the default both when the property is missing and when it is
        // not a valid integer.
        int port = Integer.getInteger("smarty.port", 9933);
        // initialize sets up the provider; the listeners below are added before the looper is run
        // in waitUntil, so they can print the connection and login results.
        SmartyUnityProviderSync.initialize(host, port, "canasta", 1, "canasta_not");
        Smarty smarty = SmartyUnityProvider.getInstance().getSmarty();
        smarty.addConnectionListener(new ConnectionListener() {
            @Override public void onConnection(Smarty s) { System.out.println("Smarty: connected to " + host + ":" + port); }
            @Override public void onConnectionFailed(Smarty s) { System.out.println("Smarty: connection to " + host + ":" + port + " failed (is the game server running?)"); }
            @Override public void onConnectionLost(Smarty s) { System.out.println("Smarty: connection lost"); }
        });
        smarty.addAuthenticationListener(new AuthenticationListener() {
            @Override public void onLogin(Smarty s) { System.out.println("Smarty: logged in as " + s.getMySelf().getName()); }
            @Override public void onLoginError(Smarty s, Error error) { System.out.println("Smarty: login error " + error); }
            @Override public void onLogout(Smarty s) { System.out.println("Smarty: logged out"); }
        });
        // waitUntil runs the main looper for up to 15 s. On timeout, the profile, match and bridge
        // steps are skipped.
        if (!waitUntil(smarty::isAuthenticated)) {
            return;
        }
        UserProfile profile = smarty.getMySelf().getProfile();
        System.out.println("Smarty: profile: displayName=" + profile.getDisplayName() + ", avatar=" + profile.getAvatar()
                + ", gender=" + profile.getGender() + ", yearOfBirth=" + profile.getYearOfBirth() + ", city=" + profile.getCity()
                + ", country=" + profile.getCountry() + ", email=" + profile.getEmail());
        scoresAndMatches(smarty);
        unityBridge();
    }

    /**
     * Leaderboards, match history and statistics: the account plays a match of one seat (lobby,
     * Play, countdown) and, at its end, submits its score and reports the match as the game does;
     * then the game opens the leaderboard and the match history, and the rows they show are
     * printed with the statistics.
     */
    private static void scoresAndMatches(Smarty smarty) {
        // A lobby for one player lets automatching start a match with no other account present.
        GameManager games = SmartySync.getGameManager(smarty);
        GameManagerSync.createAndJoinLobby(games, new GameSettings(1));
        // Automatching is started only after the lobby room has appeared.
        waitUntil(() -> GameManagerSync.getLobbyRoom(games) != null);
        GameManagerSync.startAutomatching(games);
        // Both the room and its PLAYING state are needed; the room alone may still be counting
        // down.
        if (!waitUntil(() -> GameManagerSync.getGameRoom(games) != null
                && GameManagerSync.getGameRoom(games).getState() == GameRoom.State.PLAYING)) {
            System.out.println("Smarty: the match did not start");
            return;
        }
        // Score and report are sent before the single wait, so both requests are in flight at the
        // same time.
        PendingResult<Void> score = smarty.getLeaderboardManager().submitScore("canasta", 120);
        PendingResult<Void> report = smarty.getMatchHistoryManager().reportMatch(true, 120);
        waitUntil(() -> score.isDone() && report.isDone());
        AtomicBoolean left = new AtomicBoolean();
        // The listener is added before cancel, so the room-exit event cannot arrive before anyone
        // is listening for it.
        SmartySync.getSmartFox(smarty).addEventListener("userExitRoom", event -> left.set(true));
        GameManagerSync.cancel(games);
        waitUntil(left::get);

        // Android creates the manifest's providers (Picasso's, for the avatars) as the app starts.
        Robolectric.setupContentProvider(PicassoProvider.class);
        SmartyUnityProvider.getInstance().showLeaderboard("canasta");
        // The leaderboard activity is built from the intent that showLeaderboard started, and the
        // example waits until its three tab pages each show a list.
        ActivityController<LeaderboardActivity> leaderboard = shownList(LeaderboardActivity.class, 3);
        TabLayout tabs = leaderboard.get().findViewById(com.brasavo.smarty.sdk.R.id.smarty__activity_leaderboard__tab);
        for (int tab = 0; tab < 3; tab++) {
            // This tag has the form "android:switcher:<pager id>:<position>", which is how a
            // FragmentPagerAdapter tags its pages; tab 2 is found under "android:switcher:" + id +
            // ":2".
            Fragment page = leaderboard.get().getSupportFragmentManager().findFragmentByTag(
                    "android:switcher:" + com.brasavo.smarty.sdk.R.id.smarty__activity_leaderboard__view_pager + ":" + tab);
            System.out.println("LeaderboardActivity \"" + leaderboard.get().getTitle() + "\", " + tabs.getTabAt(tab).getText()
                    + ": " + rows(page.getView()));
        }
        // The leaderboard is torn down before the match history is opened, so only one of these
        // activities is live at a time.
        leaderboard.pause().stop().destroy();
        SmartyUnityProvider.getInstance().showMatchHistory();
        // shownList counts views with the leaderboard result-layout id in either activity, and
        // here expects one.
        ActivityController<MatchHistoryActivity> history = shownList(MatchHistoryActivity.class, 1);
        System.out.println("MatchHistoryActivity: " + rows(history.get().getWindow().getDecorView()));
        history.pause().stop().destroy();

        // This statistics request is made directly on the manager; the bridge part later repeats
        // it through the Sync statics.
        PendingResult<UserStatistics> statistics = smarty.getStatisticsManager().getMyStatistics();
        waitUntil(statistics::isDone);
        System.out.println("StatisticsManager.getMyStatistics: " + statistics.getResult());
    }

    /** Starts the activity that the SDK's show call asked for and waits until its lists show. */
    private static <T extends Activity> ActivityController<T> shownList(Class<T> type, int lists) {
        // nextStarted must return the intent of the activity the show call asked for, so no other
        // start may come between the show call and this line.
        ActivityController<T> controller = Robolectric.buildActivity(type, nextStarted()).setup();
        // The condition is met only when exactly `lists` result views exist and all of them are
        // VISIBLE. A page whose list has not loaded yet keeps it false. The wait's outcome is not
        // checked; the controller is returned either way.
        waitUntil(() -> {
            List<View> shown = new ArrayList<>();
            views(controller.get().getWindow().getDecorView(), com.brasavo.smarty.sdk.R.id.smarty__fragment_leaderboard__layout_result, shown);
            return shown.size() == lists && shown.stream().allMatch(view -> view.getVisibility() == View.VISIBLE);
        });
        return controller;
    }

    /**
     * Depth-first search in child order that collects every view with the id, the starting view
     * included.
     */
    private static void views(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                views(group.getChildAt(i), id, found);
            }
        }
    }

    /** The rows of the list under the view, each as the texts it shows (a gap line as "---", the own row "(bold)"). */
    private static String rows(View parent) {
        // findViewById returns the first match under parent, so each page or window is expected to
        // hold a single leaders list.
        ListView list = parent.findViewById(com.brasavo.smarty.sdk.R.id.smarty__fragment_leaderboard__list_leaders);
        StringBuilder rows = new StringBuilder();
        // getView with a null convertView builds a fresh row for each position, so rows that are
        // off screen are printed too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String row = texts(list.getAdapter().getView(i, null, list)).trim();
            // Rows are joined with " | ", and a row with no text prints as "---"; rows "1 p1 120",
            // "" and "9 me (bold) 80" give "1 p1 120 | --- | 9 me (bold) 80".
            rows.append(i == 0 ? "" : " | ").append(row.isEmpty() ? "---" : row);
        }
        return rows.toString();
    }

    /**
     * Each TextView adds its text and a space, and a visible winner flag adds "(winner)". Other
     * view groups are walked in child order, and any other view adds nothing. The TextView test
     * comes first, so a text view is never walked as a group.
     */
    private static String texts(View view) {
        if (view instanceof TextView text) {
            // getTypeface can be null when no typeface was set, so it is checked before getStyle;
            // only a style of exactly BOLD (1) counts, so BOLD_ITALIC (3) does not mark the row.
            boolean ownRow = text.getId() == com.brasavo.smarty.sdk.R.id.smarty__list_item_leader__text_name
                    && text.getTypeface() != null && text.getTypeface().getStyle() == Typeface.BOLD;
            return text.getText() + (ownRow ? " (bold) " : " ");
        }
        if (view.getId() == com.brasavo.smarty.sdk.R.id.smarty__list_item_match_player__image_winner_flag) {
            return view.getVisibility() == View.VISIBLE ? "(winner) " : "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.append(texts(group.getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /**
     * Unity's side of the bridge: it makes the delegate callbacks as its native side does,
     * registers the Unity adapters through the Sync statics, and prints (UnityNativeBridge) each
     * callback that reaches Unity through Delegate.call: the connection drops, the SDK reconnects
     * and logs in again; the statistics request finishes; DelegateRunner and RunnableDelegate run
     * a delegate.
     */
    private static void unityBridge() {
        // The provider and client are fetched through the Sync statics, the same static entry
        // points the adapters are registered through.
        SmartyUnityProvider provider = SmartyUnityProviderSync.getInstance();
        Smarty smarty = SmartyUnityProviderSync.getSmarty(provider);
        // Each adapter gets its own id (1 to 5) and a callback named after the event, and the wait
        // below looks for calls that start with such a name.
        SmartySync.addConnectionListener(smarty,
                new ConnectionListenerOnConnectionLostUnity(1, callback(DelegateCallbackO.class, "OnConnectionLost")));
        SmartySync.addConnectionListener(smarty,
                new ConnectionListenerOnConnectionUnity(2, callback(DelegateCallbackO.class, "OnConnection")));
        SmartySync.addAuthenticationListener(smarty,
                new AuthenticationListenerOnLoginUnity(3, callback(DelegateCallbackO.class, "OnLogin")));
        BuddyManagerSync.addStateListener(SmartySync.getBuddyManager(smarty),
                new BuddyManagerStateListenerOnStateEnterUnity(4, callback(DelegateCallbackOO.class, "OnBuddyManagerStateEnter")));
        // Only calls recorded after this size are searched, so a buddy-state callback from before
        // the disconnect does not end the wait.
        int before = UnityNativeBridge.calls().size();
        // The wait ends only when, after the connection drop, a buddy-manager state callback has
        // arrived and the client is authenticated again.
        SmartySync.killConnection(smarty);
        waitUntil(() -> UnityNativeBridge.calls().subList(before, UnityNativeBridge.calls().size()).stream()
                .anyMatch(call -> call.startsWith("OnBuddyManagerStateEnter")) && SmartySync.isAuthenticated(smarty));

        PendingResult<UserStatistics> statistics = StatisticsManagerSync.getMyStatistics(SmartySync.getStatisticsManager(smarty));
        // The finish listener is attached after the request is made; the wait then runs the looper
        // until the result is done.
        PendingResultSync.setOnFinishListener(statistics,
                new PendingResultOnFinishListenerOnFinishUnity(5, callback(DelegateCallbackOO.class, "OnMyStatistics")));
        waitUntil(() -> PendingResultSync.isDone(statistics));

        // run calls the delegate directly, runOnUIThread passes the two extra arguments, and
        // RunnableDelegate wraps one as a Runnable for the Handler.
        DelegateRunner.run(UnityNativeBridge.delegate("Run"));
        DelegateRunner.runOnUIThread(UnityNativeBridge.delegate("RunOnUIThread"), "arg0", 1);
        new Handler(Looper.getMainLooper()).post(new RunnableDelegate(UnityNativeBridge.delegate("RunnableDelegate")));
        // Runs the tasks queued on the main looper, so the posted RunnableDelegate, and anything
        // the UI-thread call queued, run before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A delegate callback as Unity's native side makes it: through its package-private constructor, as JNI may. */
    private static <T> T callback(Class<T> type, String name) {
        try {
            // The constructor takes three longs: the delegate, a data handle named "<name> data"
            // and the free function. setAccessible is needed because the constructor is not
            // public.
            Constructor<T> constructor = type.getDeclaredConstructor(long.class, long.class, long.class);
            constructor.setAccessible(true);
            return constructor.newInstance(UnityNativeBridge.delegate(name), UnityNativeBridge.handle(name + " data"),
                    UnityNativeBridge.freeFunction());
        } catch (ReflectiveOperationException e) {
            // Reflection failures are wrapped unchecked, so a missing constructor stops the run
            // right away.
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper (where the SDK gets the server's answers) until the condition holds or 15 s pass. */
    private static boolean waitUntil(BooleanSupplier condition) {
        // The condition is checked before every round, so one that already holds returns true
        // without running the looper. With 5 ms sleeps, the 15000 ms limit allows about 3000
        // rounds.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            // Runs everything due on the main looper, which is where the answers that change the
            // condition are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets other threads make progress between rounds instead of
                // spinning.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return true;
    }

    /**
     * The ad part: what the game's ad plug-in does with the ad code, against the ad and consent
     * stand-ins, printing what each call returns. The ad SDKs answer on the main looper, which
     * the example advances as time would pass.
     */
    private static void runAds(Activity activity) {
        // In Robolectric's paused looper mode, idleFor moves the clock forward and runs the tasks
        // that become due, so ad timers fire without real waiting.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        AATKit.init(activity.getApplication());
        AATKit.onActivityResume();

        // Banner cache: fills with two banners, hands them out, refills, reconfigures, destroys.
        BannerCacheConfiguration configuration = new BannerCacheConfiguration("CanastaCache", 2);
        configuration.setDelegate(() -> System.out.println("BannerCache: firstBannerLoaded"));
        BannerCacheImplementation cache = new BannerCacheImplementation(configuration,
                new InfeedPlacementData(new InfeedConfigsHandler(), BannerSize.MultipleSizes, false, true, null));
        // One simulated second lets the cache fill up to its size of 2 before the first consume.
        looper.idleFor(Duration.ofSeconds(1));
        System.out.println("BannerCache.consume: " + cache.consume());
        // The two consumes take both cached banners; the third, after another second, shows
        // whether the cache has refilled.
        System.out.println("BannerCache.consume: " + cache.consume());
        looper.idleFor(Duration.ofSeconds(1));
        System.out.println("BannerCache.consume: " + cache.consume());
        cache.updateRequestConfiguration(new BannerRequest(null), true);
        looper.idleFor(Duration.ofSeconds(1));
        System.out.println("BannerCache.consume after updateRequestConfiguration: " + cache.consume());
        cache.destroy();
        // Prints what consume returns once the cache is destroyed.
        System.out.println("BannerCache.consume after destroy: " + cache.consume());

        // Auto-loading banner: shows its first banner, then the next one after its 30 s reload.
        StickyBanner banner = new StickyBanner(activity, "CanastaBanner", BannerSize.Banner320x53);
        banner.setListener(placement -> System.out.println("AutoLoadBanner: onHaveAd, showing " + banner.getContainer().getChildAt(0)));
        banner.onResume();
        banner.startAutoReload();
        // The first second lets the first banner show; the next 30 s reach the reload, so onHaveAd
        // prints twice if both loads succeed.
        looper.idleFor(Duration.ofSeconds(1));
        looper.idleFor(Duration.ofSeconds(30));
        // The banner is paused before it is destroyed, in the same order as an activity lifecycle.
        banner.onPause();
        banner.destroy();

        // Collapsible banner gate of the manifest's placement, asked twice within its delay.
        AdCollapsableBannerLoader loader = new AdCollapsableBannerLoader(activity, "CanastaBanner");
        System.out.println("AdCollapsableBannerLoader(CanastaBanner): position " + loader.getPosition()
                + ", minDelayInSeconds " + loader.getMinDelayInSeconds());
        System.out.println("canLoadCollapsibleBanner: " + loader.canLoadCollapsibleBanner());
        // The request is recorded, so the second check falls within the minimum delay just
        // printed.
        loader.didRequestCollapsibleBanner();
        System.out.println("canLoadCollapsibleBanner after a request: " + loader.canLoadCollapsibleBanner());

        // Consent: load, show, the player consents to AppLovin and Unity Ads, consent per network.
        CMPSourcePoint cmp = new CMPSourcePoint(activity, 22, 4711, "canasta.example", "pm-1");
        // The delegate is set before the looper runs, so the callbacks from the load are printed.
        cmp.setDelegate(new CMPImplementation.CMPDelegate() {
            @Override
            public void onConsentUpdated(ManagedConsent.ManagedConsentState state) {
                System.out.println("CMP: onConsentUpdated " + state);
            }

            @Override
            public void onCMPFailedToLoad(String error) {
                System.out.println("CMP: onCMPFailedToLoad " + error);
            }

            @Override
            public void onCMPFailedToShow(String error) {
                System.out.println("CMP: onCMPFailedToShow " + error);
            }

            @Override
            public void CMPNeedsUI() {
                System.out.println("CMP: CMPNeedsUI");
            }
        });
        // Running the looper lets the consent tool finish loading before the first consent print.
        looper.idle();
        printConsents(cmp);
        cmp.showIfNeeded(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The consent view is taken to be the content's last child, so nothing else may be added
        // to the content between showIfNeeded and this line.
        ViewGroup consentView = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < consentView.getChildCount(); i++) {
            // Every child is cast to TextView, so the consent view must hold only text views and
            // checkboxes, or the cast throws.
            TextView child = (TextView) consentView.getChildAt(i);
            shown.append(i == 0 ? "" : " | ").append(child.getText());
            // Ticks only the two checkboxes with these labels and leaves the rest as shown.
            if (child instanceof CheckBox && (child.getText().equals("AppLovin") || child.getText().equals("Unity Ads"))) {
                ((CheckBox) child).setChecked(true);
            }
        }
        System.out.println("CMP view: " + shown);
        // Clicks the last child as the control that confirms the choices; the print after it shows
        // the consent per network.
        consentView.getChildAt(consentView.getChildCount() - 1).performClick();
        printConsents(cmp);

        // Ad networks' SDK versions.
        StringBuilder versions = new StringBuilder();
        for (AdNetwork network : AdNetwork.values()) {
            // The separator is left out before the first entry, so the list prints as "A=x, B=y".
            versions.append(versions.length() == 0 ? "" : ", ").append(network).append('=')
                    .append(AdNetworkUtils.INSTANCE.getSDKVersionName(network));
        }
        System.out.println("AdNetworkUtils.getSDKVersionName: " + versions);

        // Visx ad view from its XML attributes: attached, it loads and shows its ad; then an
        // interstitial.
        VisxAd visxAd = new VisxAd(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adID, "4711")
                .addAttribute(R.attr.adSize, "320x50")
                .addAttribute(R.attr.appDomain, "canasta.example")
                .build());
        // Adding the view to the content attaches it to the window, and the ad loads once it is
        // attached.
        content.addView(visxAd);
        looper.idleFor(Duration.ofSeconds(1));
        // Expects the ad view's first child to be a group whose first child is a TextView; any
        // other layout throws here.
        System.out.println("VisxAd shows: " + ((TextView) ((ViewGroup) visxAd.getChildAt(0)).getChildAt(0)).getText());
        visxAd.displayInterstitial("4712", "canasta.example");
        looper.idleFor(Duration.ofSeconds(1));
        // getLatestDialog returns the most recently created dialog, so it reflects the
        // interstitial only if no other dialog was made after it.
        System.out.println("VisxAd.displayInterstitial: dialog showing " + ShadowDialog.getLatestDialog().isShowing());
    }

    private static void printConsents(CMPSourcePoint cmp) {
        System.out.println("CMP consent: APPLOVIN " + cmp.getConsentForNetwork(AdNetwork.APPLOVIN)
                + ", FACEBOOK " + cmp.getConsentForNetwork(AdNetwork.FACEBOOK)
                + ", UNITY " + cmp.getConsentForNetwork(AdNetwork.UNITY)
                + ", ADMOB " + cmp.getConsentForNetwork(AdNetwork.ADMOB));
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void printStarted(String call) {
        Intent intent = nextStarted();
        // Flags print in hex, so FLAG_ACTIVITY_NEW_TASK alone shows as flags=0x10000000.
        System.out.println(call + ": started " + intent.getAction() + " " + intent.getData() + " flags=0x" + Integer.toHexString(intent.getFlags()));
    }

    private static void printMail(String call) {
        // The chooser started by openMailbox carries the mail as EXTRA_INTENT, and its subject and
        // body are read from that mail.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println(call + ": subject: " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
        System.out.println(call + ": body:\n" + mail.getCharSequenceExtra(Intent.EXTRA_TEXT));
    }
}
