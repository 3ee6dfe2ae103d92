// Stand-in for the AppNexus (Xandr) SDK's settings entry point: its version.
package com.appnexus.opensdk;

public class SDKSettings {
    public static String getSDKVersion() {
        return "1.0.0";
    }
}
