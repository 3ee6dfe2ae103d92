/*
 * Starts AATKit, resumes it and builds a StickyBanner for "CanastaBanner" whose listeners write
 * "haveAd" and "noAd" into events. The tests advance the main looper clock to check the reload
 * timer, pausing and resuming, a start made before resume, a raised refresh time, that each banner
 * is reported with its own placement, and that only the first failed load is reported.
 */
package com.taltator.addapptr.internal

import android.net.ConnectivityManager
import android.os.Looper
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NoAdListener
import com.taltator.addapptr.Placement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AutoLoadBannerTest {
    private val events = mutableListOf<String>()
    private lateinit var banner: StickyBanner

    @Before
    fun startGame() {
        AATKit.init(RuntimeEnvironment.getApplication())
        AATKit.onActivityResume()
        banner = StickyBanner(RuntimeEnvironment.getApplication(), "CanastaBanner", BannerSize.Banner320x53)
        banner.listener = StickyBanner.Listener { events.add("haveAd") }
        banner.noAdListener = NoAdListener { events.add("noAd") }
    }

    @After
    fun destroyBanner() {
        banner.destroy()
    }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Null while nothing is shown; otherwise the label gives the banner's running number and its
     * placement.
     */
    private fun shown() = banner.container.getChildAt(0)?.toString()

    @Test
    fun reloadsOnItsTimerPausesAndResumes() {
        banner.onResume()
        banner.startAutoReload()
        // The first banner is shown within a second of starting.
        idle(1)
        assertEquals("BannerPlacementLayout(Banner 1 of CanastaBanner)", shown())

        // At 1 + 29 = 30 seconds the second banner replaces the first.
        idle(29)
        assertEquals("BannerPlacementLayout(Banner 2 of CanastaBanner)", shown())

        banner.onPause()
        idle(60)
        // While paused, 60 seconds pass without a reload.
        assertEquals("BannerPlacementLayout(Banner 2 of CanastaBanner)", shown())
        banner.onResume()
        // Resuming loads a new banner at once, with no idle needed.
        assertEquals("BannerPlacementLayout(Banner 3 of CanastaBanner)", shown())
        idle(30)
        // The timer counts 30 seconds from the resume, not from the last banner shown before the
        // pause.
        assertEquals("BannerPlacementLayout(Banner 4 of CanastaBanner)", shown())
        assertEquals(listOf("haveAd", "haveAd", "haveAd", "haveAd"), events)

        banner.stopAutoReload()
        idle(60)
        // After stopAutoReload, 60 seconds bring no new banner.
        assertEquals("BannerPlacementLayout(Banner 4 of CanastaBanner)", shown())
    }

    @Test
    fun eachConsumedBannerIsReportedWithThisPlacement() {
        val placements = mutableListOf<Placement>()
        // presentAd does nothing here; the override of notifyListenerWithSuccessfulLoad only
        // records the placement it is given.
        val own = object : AutoLoadBanner("CanastaBanner", BannerSize.Banner320x53) {
            override fun presentAd(adView: BannerPlacementLayout) {}
            override fun notifyListenerWithSuccessfulLoad(placement: Placement, adView: BannerPlacementLayout) {
                placements.add(placement)
            }
        }
        own.onResume()
        own.startAutoReload()
        idle(30)
        own.destroy()
        // Within 30 seconds two banners load, one at the start and one at the 30-second reload,
        // and both are reported with the banner object itself as the placement.
        assertEquals(listOf(own, own), placements)
    }

    @Test
    fun startBeforeResumeWaitsAndTooShortRefreshTimesAreRaised() {
        // A refresh time of 5_000 is not used as given: six seconds after the first banner no
        // second one has come, yet one has come five seconds later.
        banner.configUpdatedWithRefreshTime(5_000)
        banner.startAutoReload()
        idle(1)
        // Starting before onResume shows nothing, even after a second.
        assertEquals(null, shown())

        banner.onResume()
        idle(1)
        assertEquals("BannerPlacementLayout(Banner 1 of CanastaBanner)", shown())
        idle(5)
        assertEquals("BannerPlacementLayout(Banner 1 of CanastaBanner)", shown())
        idle(5)
        assertEquals("BannerPlacementLayout(Banner 2 of CanastaBanner)", shown())
    }

    @Test
    fun onlyTheFirstFailedLoadIsReportedAndTheCacheRetries() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        // The network info is kept so that it can be restored later in the test.
        val online = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        banner.onResume()
        banner.startAutoReload()
        // Fails at 0.5 s and, retried every 4 s, at 5 s and 9.5 s.
        idle(10)
        // Three failures, but only the first one is reported.
        assertEquals(listOf("noAd"), events)

        shadowOf(manager).setActiveNetworkInfo(online)
        idle(4)
        // The next retry, within 4 seconds of going back online, loads and reports the banner.
        assertEquals("BannerPlacementLayout(Banner 1 of CanastaBanner)", shown())
        assertEquals(listOf("noAd", "haveAd"), events)
    }
}
