package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer, the host that loads these plug-ins. It holds the
 * current activity and records each message that the game's scripts would receive.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    private static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        messages.add(line);
        System.out.println("Unity <- " + line);
    }

    /** What the game has received so far, oldest first. */
    public static List<String> receivedMessages() {
        return new ArrayList<>(messages);
    }
}
