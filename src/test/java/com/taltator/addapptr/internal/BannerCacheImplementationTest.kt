/*
 * Builds a BannerCacheImplementation named "CanastaCache" with a given size, counts its delegate
 * calls in firstBanners and advances the main looper clock to watch loadedBanners. The tests cover
 * filling, consuming and refilling, clearing on a new request configuration, destroying, an extra
 * banner at start, the minimum delay and forcing past it, and retries after failed loads while
 * AATKit is paused and resumed. cache is lateinit and destroyed after each test, so every test
 * must call newCache, or the @After step throws.
 */
package com.taltator.addapptr.internal

import android.net.ConnectivityManager
import android.os.Looper
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.BannerCache
import com.taltator.addapptr.BannerCacheConfiguration
import com.taltator.addapptr.BannerRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BannerCacheImplementationTest {
    /**
     * This goes to 1 on the first fill and to 2 only after a reconfiguration empties and refills
     * the cache; a refill after a consume does not count.
     */
    private var firstBanners = 0
    private lateinit var cache: BannerCacheImplementation

    @Before
    fun startGame() {
        AATKit.init(RuntimeEnvironment.getApplication())
        AATKit.onActivityResume()
    }

    @After
    fun destroyCache() {
        cache.destroy()
    }

    /**
     * The configure block runs before the cache is built, so its settings apply from the first
     * load on.
     */
    private fun newCache(size: Int, configure: BannerCacheConfiguration.() -> Unit = {}) {
        val configuration = BannerCacheConfiguration("CanastaCache", size)
        configuration.delegate = BannerCache.CacheDelegate { firstBanners++ }
        configuration.configure()
        cache = BannerCacheImplementation(configuration)
    }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun cached() = cache.loadedBanners.map { it.toString() }

    @Test
    fun fillsConsumesRefillsReconfiguresAndDestroys() {
        newCache(2)
        idle(1)
        assertEquals(listOf("BannerPlacementLayout(Banner 1 of CanastaCache)", "BannerPlacementLayout(Banner 2 of CanastaCache)"), cached())
        assertEquals(1, firstBanners)

        // consume hands out the oldest banner, and its refill is appended after the remaining one.
        assertEquals("BannerPlacementLayout(Banner 1 of CanastaCache)", cache.consume().toString())
        idle(1)
        assertEquals(listOf("BannerPlacementLayout(Banner 2 of CanastaCache)", "BannerPlacementLayout(Banner 3 of CanastaCache)"), cached())

        // With true, the new request configuration empties the cache at once; the refill goes on
        // numbering from 4.
        cache.updateRequestConfiguration(BannerRequest(null), true)
        assertEquals(emptyList<String>(), cached())
        idle(1)
        assertEquals(listOf("BannerPlacementLayout(Banner 4 of CanastaCache)", "BannerPlacementLayout(Banner 5 of CanastaCache)"), cached())
        assertEquals(2, firstBanners)

        cache.destroy()
        assertNull(cache.consume())
        AATKit.onActivityResume()
        idle(1)
        // After destroy, consume gives null and resuming AATKit no longer refills the cache.
        assertEquals(emptyList<String>(), cached())
    }

    @Test
    fun startsWithOneMoreBannerWhenAskedAndKeepsTheMinimumDelayUnlessForced() {
        newCache(1) {
            setShouldCacheAdditionalAdAtStart(true)
            setMinDelay(60)
        }
        idle(1)
        // With a size of 1, the extra banner at start makes 2.
        assertEquals(2, cached().size)
        assertEquals("BannerPlacementLayout(Banner 1 of CanastaCache)", cache.consume().toString())
        // With a 60-second minimum delay, a second consume at the same moment gives null;
        // consume(true) bypasses the delay.
        assertNull(cache.consume())
        assertEquals("BannerPlacementLayout(Banner 2 of CanastaCache)", cache.consume(true).toString())
    }

    @Test
    fun failedLoadsRetryAfterTheManifestIntervalAndPauseCancels() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val online = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        connectivity.setActiveNetworkInfo(null)
        newCache(2)
        // A 30 000 retry interval, read from the manifest.
        assertEquals(30_000, cache.retryInterval)
        idle(1)
        assertEquals(0, cached().size)

        connectivity.setActiveNetworkInfo(online)
        idle(28)
        // At 1 + 28 = 29 seconds the 30-second retry has not yet run, although the connection is
        // back.
        assertEquals(0, cached().size)
        // Two failures reached the cache size: of the two retries only one requests, and its
        // banner's refill brings the second.
        idle(2)
        assertEquals(1, cached().size)
        idle(1)
        assertEquals(2, cached().size)

        cache.consume(true)
        AATKit.onActivityPause()
        idle(1)
        // A forced consume leaves one banner, and no refill happens while AATKit is paused.
        assertEquals(1, cached().size)
        AATKit.onActivityResume()
        idle(1)
        assertEquals(2, cached().size)
    }
}
