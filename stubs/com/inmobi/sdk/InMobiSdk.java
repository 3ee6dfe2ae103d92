// Stand-in for the InMobi SDK's entry point: its version.
package com.inmobi.sdk;

public class InMobiSdk {
    public static String getVersion() {
        return "1.0.0";
    }
}
