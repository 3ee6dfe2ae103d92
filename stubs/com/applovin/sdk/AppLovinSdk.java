// Stand-in for the AppLovin SDK's entry point: its version.
package com.applovin.sdk;

public class AppLovinSdk {
    public static final String VERSION = "1.0.0";
}
