/*
 * Gives Unity code a single entry point to the Smarty SDK on Android. initialize builds a
 * SmartyProvider once from the current Unity activity and stores the one instance, which
 * getInstance then returns. The instance methods forward game lookups and listener registration to
 * that SmartyProvider. Listeners are wrapped so callbacks report this provider as their sender.
 * The show methods start SDK screens from whatever activity Unity reports at call time.
 */
package com.brasavo.smarty.sdk;

import android.app.Activity;

import com.brasavo.smarty.sdk.internal.unity.UnityUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that is created only through initialize; the constructor is private.
 */
public class SmartyUnityProvider {

    /**
     * {@link SmartyUnityProvider} is invalid, if it has not been initialized by this method first.
     */
    public static void initialize(String host, int port, String apiKey, int apiProtocolVersion, String notificationIconName) {
        // Only the first call creates the instance. Later calls log an error and leave the
        // existing instance as it is, so their arguments are ignored.
        if (instance == null) {
            // The SmartyProvider is set up before instance is assigned. If that setup throws,
            // instance stays null, and a later initialize call can try again.
            SmartyProvider smartyProvider = initializeSmartyProvider(host, port, apiKey, apiProtocolVersion, notificationIconName);
            instance = new SmartyUnityProvider(smartyProvider);
        }
        else {
            logger.error("SmartyUnityProvider is already initialized.");
        }
    }

    private static SmartyProvider initializeSmartyProvider(String host, int port, String apiKey, int apiProtocolVersion, String notificationIconName) {
        // The current Unity activity supplies the resources, the package name and the Application
        // used below.
        Activity activity = UnityUtils.getActivity();

        // Looks the name up as a drawable in the app's own package. Android returns 0 when no
        // drawable has that name, so "ic_notify" resolves only if a drawable named ic_notify
        // exists.
        int notificationIconId = activity.getResources().getIdentifier(notificationIconName, "drawable", activity.getPackageName());
        // A missing icon is only logged, and setup goes on with the id as it is, which is 0 when
        // nothing was found.
        if (notificationIconId <= 0) {
            logger.error("Notification icon name is invalid. notificationIconName: {}", notificationIconName);
        }
        // Passes the Application rather than the Activity, together with the resolved icon id, the
        // library's raw notify resource and the literal 1.
        SmartyProvider.initialize(activity.getApplication(), host, port, apiKey, apiProtocolVersion, notificationIconId, com.brasavo.smarty.sdk.unity.R.raw.notify, 1);
        // Returns whatever SmartyProvider.getInstance reports after the initialize call above.
        return SmartyProvider.getInstance();
    }

    /**
     * {@link SmartyUnityProvider} is invalid, if it has not been initialized by method {@link #initialize(String, int, String, int, String)} first.
     *
     * @throws RuntimeException If {@link SmartyUnityProvider} has not been initialized by method {@link #initialize(String, int, String, int, String)} first.
     */
    public static SmartyUnityProvider getInstance() {
        // Throws on every call until initialize has succeeded once.
        if (instance == null) {
            throw new RuntimeException("SmartyUnityProvider is not initialized. Call SmartyUnityProvider.initialize(...) first.");
        }
        else {
            return instance;
        }
    }

    //==================================================================================================================
    // Private
    private static final Logger logger = LoggerFactory.getLogger(SmartyUnityProvider.class);

    /**
     * Assigned once by initialize and never reset anywhere in this class.
     */
    private static SmartyUnityProvider instance;
    /**
     * Every game and listener call on this object is forwarded to this provider.
     */
    private SmartyProvider smartyProvider;

    private SmartyUnityProvider(SmartyProvider smartyProvider) {
        this.smartyProvider = smartyProvider;
    }


    //==================================================================================================================
    // Game
    public Smarty getSmarty() {
        return smartyProvider.getSmarty();
    }

    /**
     * Each call builds a new wrapper, so contains, add and remove find a match only through the
     * wrapper's equals and hashCode, which are based on the wrapped listener.
     */
    public boolean containsGameCreateListener(GameCreateListener listener) {
        return smartyProvider.containsGameCreateListener(wrapGameCreateListener(listener));
    }
    public void addGameCreateListener(GameCreateListener listener) {
        smartyProvider.addGameCreateListener(wrapGameCreateListener(listener));
    }
    public void removeGameCreateListener(GameCreateListener listener) {
        smartyProvider.removeGameCreateListener(wrapGameCreateListener(listener));
    }
    /**
     * Wraps the caller's listener so the sender it receives is this SmartyUnityProvider, not
     * whatever sender SmartyProvider passes in.
     */
    private GameCreateListener wrapGameCreateListener(final GameCreateListener listener) {
        return new GameCreateListener() {
            @Override
            public void onGameCreate(Object sender, List<Integer> inviteesIds) {
                // The incoming sender is dropped, and only the invitee ids are passed on
                // unchanged.
                listener.onGameCreate(SmartyUnityProvider.this, inviteesIds);
            }

            // Two wrappers match when their wrapped listeners are equal: the other wrapper is asked
            // about this one's listener and compares its own listener with it.
            @Override
            public boolean equals(Object o) {
                return o != null && o.equals(listener);
            }

            @Override
            public int hashCode() {
                // Uses the wrapped listener's hash, so two wrappers around the same listener land
                // in the same bucket of a hash-based collection. A null listener would throw here.
                return listener.hashCode();
            }
        };
    }

    public boolean containsGameJoinListener(GameJoinListener listener) {
        return smartyProvider.containsGameJoinListener(wrapGameJoinListener(listener));
    }
    public void addGameJoinListener(GameJoinListener listener) {
        smartyProvider.addGameJoinListener(wrapGameJoinListener(listener));
    }
    public void removeGameJoinListener(GameJoinListener listener) {
        smartyProvider.removeGameJoinListener(wrapGameJoinListener(listener));
    }
    /**
     * Works like wrapGameCreateListener: a new wrapper each call, matching another wrapper when
     * their listeners are equal, with the listener's hashCode.
     */
    private GameJoinListener wrapGameJoinListener(final GameJoinListener listener) {
        return new GameJoinListener() {
            @Override
            public void onGameJoin(Object sender, int lobbyRoomId, String lobbyRoomPassword) {
                // As in the create wrapper, the sender is replaced with this provider, and the
                // lobby id and password are passed on unchanged.
                listener.onGameJoin(SmartyUnityProvider.this, lobbyRoomId, lobbyRoomPassword);
            }

            @Override
            public boolean equals(Object o) {
                return o != null && o.equals(listener);
            }

            @Override
            public int hashCode() {
                return listener.hashCode();
            }
        };
    }

    //==================================================================================================================
    // Activity
    public void showUserProfile() {
        // Each show method fetches the activity when it is called, not at initialize. It then
        // starts the screen from an intent built by that screen's own factory.
        Activity activity = UnityUtils.getActivity();
        activity.startActivity(UserProfileActivity.intentForDefaultAction(activity));
    }

    public void showMatchMakingCreateAndJoinLobby(GameSettings gameSettings, List<Integer> inviteesIds) {
        Activity activity = UnityUtils.getActivity();
        // The game settings and invitee ids go into the intent as given.
        activity.startActivity(MatchMakingActivityProxy.intentForCreateAndJoinLobbyAction(activity, gameSettings, inviteesIds));
    }

    public void showMatchMakingJoinLobby(int lobbyRoomId, String lobbyRoomPassword) {
        Activity activity = UnityUtils.getActivity();
        // The lobby room id and password go into the intent as given.
        activity.startActivity(MatchMakingActivityProxy.intentForJoinLobbyAction(activity, lobbyRoomId, lobbyRoomPassword));
    }

    public void showLeaderboard(String leaderboardIdentifier) {
        Activity activity = UnityUtils.getActivity();
        // The leaderboard identifier goes into the intent as given.
        activity.startActivity(LeaderboardActivity.intentForDefaultAction(activity, leaderboardIdentifier));
    }

    public void showMatchHistory() {
        Activity activity = UnityUtils.getActivity();
        activity.startActivity(MatchHistoryActivity.intentForDefaultAction(activity));
    }

    public void showPlayers() {
        Activity activity = UnityUtils.getActivity();
        activity.startActivity(PlayersActivity.intentForDefaultAction(activity));
    }
}
