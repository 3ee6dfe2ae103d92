// Stand-in for the ironSource SDK's utilities entry point: its version.
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {
    public static String getSDKVersion() {
        return "1.0.0";
    }
}
