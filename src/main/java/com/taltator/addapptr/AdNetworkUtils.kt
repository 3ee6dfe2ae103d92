/*
 * Returns the version string of the ad network SDK bundled for a network, or null when
 * SupportedNetworks reports no SDK for it. Each network gets either a fixed string or the result
 * of that SDK's own version call. Any Throwable from those calls, such as a class-loading error,
 * is logged at error level and becomes null.
 */
package com.taltator.addapptr

import android.util.Log
import com.amazon.device.ads.AdRegistration
import com.applovin.sdk.AppLovinSdk
import com.appnexus.opensdk.SDKSettings
import com.criteo.publisher.Criteo
import com.google.android.gms.ads.MobileAds
import com.huawei.hms.ads.HwAds
import com.inmobi.sdk.InMobiSdk
import com.taltator.addapptr.internal.SupportedNetworks
import com.taltator.addapptr.internal.module.Logger
import com.ironsource.mediationsdk.utils.IronSourceUtils
import com.ogury.sdk.Ogury
import com.smaato.sdk.core.SmaatoSdk
import tv.teads.sdk.TeadsSDK
import java.util.Locale

object AdNetworkUtils {

    @Suppress("SENSELESS_COMPARISON")
    fun getSDKVersionName(adNetwork: AdNetwork): String? {
        // This check runs before any SDK class is touched, so networks without an SDK return null
        // without reaching their version calls.
        if (!SupportedNetworks.hasSDKForNetwork(adNetwork)) {
            return null
        }

        return try {
            // There is no else branch, so this when expression must cover every AdNetwork value,
            // and a new value needs its own branch here.
            when (adNetwork) {
                AdNetwork.ADCOLONY -> "4.8.0"
                AdNetwork.ADMOB,
                AdNetwork.RTB2,
                AdNetwork.DFP,
                AdNetwork.DFPDIRECT,
                -> MobileAds.getVersion().run { String.format(Locale.US, "%d.%d.%d", majorVersion, minorVersion, microVersion) }
                AdNetwork.AMAZONHB -> {
                    // Splits on hyphens and keeps the third piece, so "a-b-9.5.1" yields "9.5.1".
                    // A string with fewer than three pieces yields null.
                    val split = AdRegistration.getVersion().split('-')
                    if (split.size >= 3) split[2]
                    else null
                }
                AdNetwork.APPLOVIN, AdNetwork.APPLOVINMAX -> AppLovinSdk.VERSION
                AdNetwork.APPNEXUS -> SDKSettings.getSDKVersion()
                AdNetwork.BLUESTACK -> "4.1.4"
                AdNetwork.CRITEOSDK -> Criteo.getVersion()
                AdNetwork.EMPTY -> null
                AdNetwork.FACEBOOK -> "6.14.0"
                AdNetwork.FEEDAD -> "1.5.5"
                AdNetwork.HUAWEI -> HwAds.getSDKVersion()
                AdNetwork.INMOBI -> InMobiSdk.getVersion()
                AdNetwork.IRONSOURCE -> IronSourceUtils.getSDKVersion()
                AdNetwork.MINTEGRAL -> "16.4.71"
                AdNetwork.OGURY -> Ogury.getSdkVersion()
                AdNetwork.PUBNATIVE -> "2.18.1"
                AdNetwork.SMAATO -> SmaatoSdk.getVersion()
                AdNetwork.SMARTAD, AdNetwork.SMARTADSERVERDIRECT -> "7.21.0"
                AdNetwork.TEADS -> TeadsSDK.getSdkVersion()
                AdNetwork.UNITY -> "4.8.0"
                AdNetwork.VUNGLE2 -> "6.12.1"
                AdNetwork.YOC -> "3.2.0"
            }
        } catch (t: Throwable) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Error checking network SDK version for $adNetwork", t)
            }
            null
        }
    }
}
