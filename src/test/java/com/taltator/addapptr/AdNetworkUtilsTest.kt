package com.taltator.addapptr

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdNetworkUtilsTest {

    @Test
    fun answersThePresentSdksVersionsAndNullForTheOthers() {
        // MobileAds' VersionInfo formatted, the third part of Amazon's "aps-android-1.0.0", the
        // others as their SDKs give them.
        assertEquals("1.0.0", AdNetworkUtils.getSDKVersionName(AdNetwork.DFP))
        assertEquals("1.0.0", AdNetworkUtils.getSDKVersionName(AdNetwork.AMAZONHB))
        assertEquals("1.0.0", AdNetworkUtils.getSDKVersionName(AdNetwork.TEADS))
        assertNull(AdNetworkUtils.getSDKVersionName(AdNetwork.FACEBOOK))
        assertNull(AdNetworkUtils.getSDKVersionName(AdNetwork.EMPTY))
    }
}
