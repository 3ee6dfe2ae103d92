/*
 * Reads collapsible-banner settings for a placement name and checks the gate they set.
 * "CanastaBanner" gets a bottom position and a 60-second delay, and a request made right after
 * another is refused. A placement without settings has no position, a zero delay and is never
 * allowed.
 */
package com.taltator.addapptr.internal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdCollapsableBannerLoaderTest {

    @Test
    fun gatesCollapsibleBannersByTheManifestDelay() {
        val loader = AdCollapsableBannerLoader(RuntimeEnvironment.getApplication(), "CanastaBanner")
        assertEquals(AdCollapsableBannerLoader.CollapsiblePosition.BOTTOM, loader.position)
        assertEquals(60, loader.minDelayInSeconds)
        assertTrue(loader.canLoadCollapsibleBanner())
        // The clock is not advanced after this, so the 60 seconds have not passed and the next
        // check fails.
        loader.didRequestCollapsibleBanner()
        assertFalse(loader.canLoadCollapsibleBanner())
    }

    @Test
    fun aPlacementWithoutMetaDataHasNoCollapsibleBanner() {
        val loader = AdCollapsableBannerLoader(RuntimeEnvironment.getApplication(), "OtherBanner")
        assertNull(loader.position)
        assertEquals(0, loader.minDelayInSeconds)
        // A zero delay does not allow a banner here: without a position none loads.
        assertFalse(loader.canLoadCollapsibleBanner())
    }
}
