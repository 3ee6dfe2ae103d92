package com.brasavo.smarty.sdk.internal.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Access to the Unity player that hosts the SDK.
 */
public final class UnityUtils {
    private UnityUtils() {
    }

    /**
     * The activity Unity currently runs in.
     */
    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * Calls the method of the named game object in the game's scripts with the message as its
     * argument.
     */
    public static void sendMessage(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }
}
