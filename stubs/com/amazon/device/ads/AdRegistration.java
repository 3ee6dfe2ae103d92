// Stand-in for the Amazon Publisher Services SDK's entry point: its version string.
package com.amazon.device.ads;

public class AdRegistration {
    public static String getVersion() {
        return "aps-android-1.0.0";
    }
}
