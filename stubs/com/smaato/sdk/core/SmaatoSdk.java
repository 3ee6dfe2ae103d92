// Stand-in for the Smaato SDK's entry point: its version.
package com.smaato.sdk.core;

public class SmaatoSdk {
    public static String getVersion() {
        return "1.0.0";
    }
}
