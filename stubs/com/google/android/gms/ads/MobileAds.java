// Stand-in for the Google Mobile Ads SDK's entry point: its version, as AdNetworkUtils asks for it.
package com.google.android.gms.ads;

public class MobileAds {
    public static VersionInfo getVersion() {
        return new VersionInfo(1, 0, 0);
    }
}
