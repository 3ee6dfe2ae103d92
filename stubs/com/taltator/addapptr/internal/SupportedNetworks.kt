// Stand-in for AATKit's SupportedNetworks: whether the SDK of an ad network is part of the app,
// found by looking for the SDK class that AdNetworkUtils asks for its version.
package com.taltator.addapptr.internal

import com.taltator.addapptr.AdNetwork

object SupportedNetworks {

    fun hasSDKForNetwork(network: AdNetwork): Boolean {
        val sdkClass = when (network) {
            AdNetwork.ADMOB, AdNetwork.RTB2, AdNetwork.DFP, AdNetwork.DFPDIRECT -> "com.google.android.gms.ads.MobileAds"
            AdNetwork.AMAZONHB -> "com.amazon.device.ads.AdRegistration"
            AdNetwork.APPLOVIN, AdNetwork.APPLOVINMAX -> "com.applovin.sdk.AppLovinSdk"
            AdNetwork.APPNEXUS -> "com.appnexus.opensdk.SDKSettings"
            AdNetwork.CRITEOSDK -> "com.criteo.publisher.Criteo"
            AdNetwork.HUAWEI -> "com.huawei.hms.ads.HwAds"
            AdNetwork.INMOBI -> "com.inmobi.sdk.InMobiSdk"
            AdNetwork.IRONSOURCE -> "com.ironsource.mediationsdk.utils.IronSourceUtils"
            AdNetwork.OGURY -> "com.ogury.sdk.Ogury"
            AdNetwork.SMAATO -> "com.smaato.sdk.core.SmaatoSdk"
            AdNetwork.TEADS -> "tv.teads.sdk.TeadsSDK"
            // No SDK of the other networks is part of this build.
            else -> return false
        }
        return try {
            Class.forName(sdkClass)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
