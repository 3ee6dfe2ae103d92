package com.unity3d.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the Unity side of the native bridge (the game's C# delegates and their GC handles).
 * The native stand-in (stubs/native) hands every Delegate.call here: a call through a script
 * delegate is recorded and printed as the game would receive it, a call through the free function
 * releases its data handle.
 */
public class UnityNativeBridge {
    // Addresses above 32 bits, as on a 64-bit device.
    private static final AtomicLong nextPointer = new AtomicLong(0x7f3a2c1000L);
    private static final Map<Long, String> delegates = new ConcurrentHashMap<>();
    private static final Map<Long, String> handles = new ConcurrentHashMap<>();
    private static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private static final long freeFunction = nextPointer.getAndIncrement();

    /** A script function that native code may call; returns its pointer. */
    public static long delegate(String name) {
        long pointer = nextPointer.getAndIncrement();
        delegates.put(pointer, name);
        return pointer;
    }

    /** A GC handle of a delegate's data; returns its pointer. */
    public static long handle(String name) {
        long pointer = nextPointer.getAndIncrement();
        handles.put(pointer, name);
        return pointer;
    }

    /** The pointer of the function that frees a data handle. */
    public static long freeFunction() {
        return freeFunction;
    }

    public static boolean isLive(long handle) {
        return handles.containsKey(handle);
    }

    /** What the game has received so far, oldest first. */
    public static List<String> calls() {
        return new ArrayList<>(calls);
    }

    static void onCall(long delegatePtr, long dataPtr, boolean hasData, Object[] args) {
        if (delegatePtr == freeFunction) {
            System.out.println("Unity: released handle " + handles.remove(dataPtr));
            return;
        }
        String line = delegates.getOrDefault(delegatePtr, "0x" + Long.toHexString(delegatePtr))
                + (hasData ? "[" + handles.get(dataPtr) + "]" : "")
                + Arrays.toString(args);
        calls.add(line);
        System.out.println("Unity <- " + line);
    }
}
