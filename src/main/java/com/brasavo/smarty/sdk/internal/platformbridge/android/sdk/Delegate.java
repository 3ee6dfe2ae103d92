/*
 * Declares the JNI entry points that invoke a native function pointer from Java with up to three
 * Java arguments; the overloads that also take dataPtr pass a second native pointer along.
 */
package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

public class Delegate {
    static {
        // Runs once when the class is first initialized, so the native library is loaded before
        // any of these native methods can be invoked.
        System.loadLibrary("smarty-unity-sdk-native-lib");
    }

    public static native void call(long delegatePtr);
    public static native void call(long delegatePtr, Object arg0);
    public static native void call(long delegatePtr, Object arg0, Object arg1);

    public static native void call(long delegatePtr, long dataPtr );
    public static native void call(long delegatePtr, long dataPtr, Object arg0);
    public static native void call(long delegatePtr, long dataPtr, Object arg0, Object arg1);
    public static native void call(long delegatePtr, long dataPtr, Object arg0, Object arg1, Object arg2);
    /**
     * The only overload with a primitive argument: the middle int is passed unboxed.
     */
    public static native void call(long delegatePtr, long dataPtr, Object arg0, int arg1, Object arg2);
}
