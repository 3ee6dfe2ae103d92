// Stand-in for the Huawei Ads Kit's entry point: its version.
package com.huawei.hms.ads;

public class HwAds {
    public static String getSDKVersion() {
        return "1.0.0";
    }
}
