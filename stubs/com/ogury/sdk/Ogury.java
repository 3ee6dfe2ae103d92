// Stand-in for the Ogury SDK's entry point: its version.
package com.ogury.sdk;

public class Ogury {
    public static String getSdkVersion() {
        return "1.0.0";
    }
}
