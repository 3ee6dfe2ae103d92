/*
 * Keeps a queue of preloaded banner layouts for one placement, so callers get a banner at once and
 * the cache refills itself. Construction creates the banner placement through AATKit. fillCache
 * works out how many requests are missing, and requestAd issues each one, tracked in
 * runningRequests. Each request's completion listener either queues the layout in loadedBanners or
 * posts a delayed BannerReloadRunnable on the handler. consume takes from the queue, subject to
 * frequency caps and a minimum delay, and triggers a refill; onPause stops pending work, onResume
 * restarts filling, and shared state is guarded by locking on the cache instance.
 */
package com.taltator.addapptr.internal

import android.app.Application
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.BannerCache
import com.taltator.addapptr.BannerCacheConfiguration
import com.taltator.addapptr.BannerConfiguration
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerRequestCompletionListener
import com.taltator.addapptr.BannerRequestError
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.ImpressionListener
import com.taltator.addapptr.InfeedBannerPlacement
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.config.PlacementConfig
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Timer
import java.util.LinkedList
import java.util.Queue

/**
 * Whether frequencyCapHandler exists depends on the appendToCaches flag of infeedPlacementData.
 */
class BannerCacheImplementation(cacheConfiguration: BannerCacheConfiguration,
                                        infeedPlacementData: InfeedPlacementData = InfeedPlacementData(InfeedConfigsHandler(),
                                                BannerSize.MultipleSizes, false, true
                                        )) : BannerCache, ConfigUpdateListener {

    companion object {
        /**
         * Manifest meta-data key read by init; its value is given in seconds.
         */
        private const val BANNER_CACHE_RELOAD_INTERVAL_METADATA_TAG = "com.taltator.addapptr.banner_cache_reload_interval"
        private const val ON_FAILED_BANNER_RELOAD_INTERVAL_DEFAULT = 10000  //10 s
        /**
         * Shared by all caches, but each instance copies it into retryInterval when constructed,
         * so init must run before a cache is created for a manifest value to apply.
         */
        private var onFailedBannerReloadInterval = ON_FAILED_BANNER_RELOAD_INTERVAL_DEFAULT

        @Suppress("deprecation")
        internal fun init(application: Application) {
            try {
                val bundle = application.packageManager.getApplicationInfo(
                    application.packageName,
                    PackageManager.GET_META_DATA
                ).metaData

                // Bundle.getInt returns 0 when the key is absent, so a missing entry falls into
                // the else branch and the default stays.
                val retryInterval = bundle.getInt(BANNER_CACHE_RELOAD_INTERVAL_METADATA_TAG)
                if (retryInterval > 0) {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.v(BannerCacheImplementation::class.java,
                            "Found value:$retryInterval for BannerCache banner reload interval.")
                    }
                    // For example, a manifest value of 15 gives 15000 ms.
                    onFailedBannerReloadInterval = retryInterval * 1000 // convert seconds to ms
                } else {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.v(BannerCacheImplementation::class.java,
                            "No value for BannerCache banner reload interval found.")
                    }
                }
            } catch (e: Exception) {
                // Catching both PackageManager.NameNotFoundException and NullPointerException
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(BannerCacheImplementation::class.java,
                        "Exception when looking for BannerCache banner reload interval in manifest", e)
                }
            }
        }
    }

    /**
     * Time of the last consume that returned a banner; starting at 0 lets the first consume pass
     * the minimum-delay check.
     */
    private var consumptionTimestamp = 0L
    /**
     * Set only by destroy and never reset, so a destroyed cache stays unusable.
     */
    private var destroyed = false
    /**
     * Retries fillCache once the frequency cap is about to lift; onPause destroys it and clears
     * the reference.
     */
    var fillCacheFCTimer: Timer? = null
    /**
     * Consecutive failed loads; reset by a successful load and by onResume, and read by requestAd
     * to throttle retries.
     */
    private var noFills = 0

    /**
     * FIFO of ready banners; consume hands out the oldest first.
     */
    internal val loadedBanners: Queue<BannerPlacementLayout> = LinkedList()
    /**
     * Null when placement creation failed; the checked methods then log an error and do nothing.
     */
    internal val bannerPlacement: InfeedBannerPlacement?

    private val configuration = BannerCacheConfiguration(cacheConfiguration)
    /**
     * Reload runnables run on the creating thread's looper, or on the main looper when that thread
     * has none.
     */
    private val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
    /**
     * Issued but not yet completed requests; fillCache and requestAd count them as slots already
     * being filled.
     */
    private val runningRequests = mutableListOf<BannerRequest>()
    /**
     * Retries posted to the handler but not yet run; counted as pending slots alongside
     * runningRequests.
     */
    private val bannerReloadRunnables = mutableListOf<Runnable>()
    /**
     * True until the first banner loads after construction or after a refreshing
     * updateRequestConfiguration; it selects firstBannerLoaded over bannerAdLoaded.
     */
    private var shouldNotifyDelegate = true
    internal var retryInterval = onFailedBannerReloadInterval
    /**
     * Every cap check below uses safe calls, so without this handler no frequency cap limits
     * consuming or loading.
     */
    private val frequencyCapHandler: FrequencyCappingHandler? = if (infeedPlacementData.appendToCaches) {
        FrequencyCappingHandler(cacheConfiguration.placementName)
    } else {
        null
    }

    /**
     * Reads and writes go straight to the placement; the getter gives null without a placement,
     * and the setter is ignored once the cache is destroyed.
     */
    override var impressionListener: ImpressionListener?
        get() = bannerPlacement?.impressionListener
        set(listener) {
            if (checkDestroyedOrFailedToInitialize("setImpressionListener")) {
                return
            }

            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Setting impression listener $listener for cache $this")
            }

            bannerPlacement?.impressionListener = listener
        }

    override var statisticsListener: AATKit.StatisticsListener?
        get() = bannerPlacement?.statisticsListener
        set(listener) {
            if (checkDestroyedOrFailedToInitialize("setStatisicsListener")) {
                return
            }

            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Setting statistics listener $listener for cache $this.")
            }

            // Ignored after destroy or failed creation, by the same check as impressionListener.
            bannerPlacement?.statisticsListener = listener
        }

    init {
        val bannerPlacementConfig = BannerConfiguration()
        // Manual ad-space counting is enabled here; consume counts ad spaces itself through
        // countAdSpace.
        bannerPlacementConfig.setManualAdSpaceCounting(true)

        // The result pairs the placement with a flag; a null pair or a null placement leaves the
        // cache inert.
        val placementPair = AATKit.createBannerPlacementForCache(cacheConfiguration.placementName,
            bannerPlacementConfig,
            this,
            infeedPlacementData)

        if (placementPair == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Failed to create banner placement with name:${cacheConfiguration.placementName} for banner cache:$this, cache will not work.")
            }
            bannerPlacement = null
        } else {
            bannerPlacement = placementPair.first

            if (bannerPlacement == null) {
                if (Logger.isLoggable(Log.ERROR)) {
                    Logger.e(this, "Failed to create banner placement with name:${cacheConfiguration.placementName} for banner cache:$this, cache will not work.")
                }
            } else if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Created banner cache:$this with placement name:${cacheConfiguration.placementName}")
            }

            // When the flag is set, onResume runs at once so filling starts during construction.
            if (placementPair.second) {
                onResume()
            }
        }
    }

    /**
     * Without shouldRefresh, only requests issued later use the new configuration; loaded banners
     * are kept.
     */
    override fun updateRequestConfiguration(requestConfiguration: BannerRequest?, shouldRefresh: Boolean) {
        if (checkDestroyedOrFailedToInitialize("updateRequestConfiguration")) {
            return
        }

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Updating request configuration with configuration:$requestConfiguration, shouldRefresh:$shouldRefresh for cache:$this")
        }

        configuration.requestConfiguration = requestConfiguration
        if (shouldRefresh) {
            shouldNotifyDelegate = true
            // Queue and pending work are emptied before fillCache, because fillCache subtracts
            // loaded, running and posted items; otherwise the old slots would block new requests.
            clearCache()
            cancelRunningRequests()
            fillCache()
        }
    }

    @Synchronized
    override fun consume(): BannerPlacementLayout? {
        // This form passes shouldCountAdSpace as false, so no ad space is counted.
        return consume(false)
    }

    @Synchronized
    override fun consume(force: Boolean): BannerPlacementLayout? {
        // This form always counts an ad space, whatever force is.
        return consume(true, force)
    }

    /**
     * Returns null when the cache is unusable, the impression cap is reached, the minimum delay
     * has not passed, or the queue is empty.
     */
    internal fun consume(shouldCountAdSpace: Boolean, force: Boolean): BannerPlacementLayout? {
        if (checkDestroyedOrFailedToInitialize("consume")) {
            return null
        }

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Called consume method with param force=$force")
        }

        // Returning here skips both ad-space counting and the refill.
        if (frequencyCapHandler?.isImpressionFrequencyCapReached() == true) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Frequency cap reached, consume method returning null")
            }

            return null
        }

        var banner: BannerPlacementLayout? = null
        val currentTime = System.currentTimeMillis()

        // Example: minDelayMillis 5000, last banner at t=10000, call at t=13000 gives 3000 < 5000,
        // so null unless force is true.
        if (currentTime - consumptionTimestamp >= configuration.minDelayMillis || force) {
            if (shouldCountAdSpace) {
                // The ad space is counted before polling, so it counts even when the queue turns
                // out empty.
                if (frequencyCapHandler?.isAdspaceFrequencyCapReached() != true) {
                    bannerPlacement?.countAdSpace()
                    frequencyCapHandler?.onNewAdspaceDuringSession()
                    frequencyCapHandler?.onNewAdspace()
                }
            }
            banner = loadedBanners.poll()

            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Consuming banner from cache:$this, returning:$banner")
            }

            if (banner != null) {
                // Detaching the expiration listener means a banner already handed to the caller no
                // longer triggers handleAdExpired on this cache.
                banner.setExpirationListener(null)
                // Only a returned banner restarts the delay, so an empty poll leaves the next call
                // free to try again.
                consumptionTimestamp = currentTime
                frequencyCapHandler?.handleAdShown()
            }
            // Runs after every allowed consume, even one that returned null, to top the queue back
            // up.
            fillCache()
        } else {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Minimum delay between \"consume\" calls not reached, returning null")
            }
        }

        return banner
    }

    /**
     * A second call returns early through the destroyed check.
     */
    override fun destroy() {
        if (checkDestroyedOrFailedToInitialize("destroy")) {
            return
        }

        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Destroying cache:$this")
        }

        AATKit.destroyBannerCache(this)
        // Pending requests and retries are stopped before the queued banners are destroyed.
        cancelRunningRequests()
        clearCache()
        configuration.delegate = null
        configuration.requestConfiguration = null
        destroyed = true
    }

    internal fun onResume() {
        frequencyCapHandler?.onResume()
        // Resetting the failure streak lifts the throttle in requestAd, so filling can issue
        // requests again.
        noFills = 0
        fillCache()
    }

    internal fun onPause() {
        frequencyCapHandler?.onPause()
        // Loaded banners stay queued while paused; only pending requests, retries and the cap
        // timer are stopped.
        cancelRunningRequests()
        fillCacheFCTimer?.destroy()
        fillCacheFCTimer = null
    }

    internal fun isRunning(): Boolean {
        // True while any request or posted retry is outstanding.
        return runningRequests.isNotEmpty() || bannerReloadRunnables.isNotEmpty()
    }

    /**
     * Returns true when the caller must abort; a missing placement is reported before the
     * destroyed state.
     */
    private fun checkDestroyedOrFailedToInitialize(methodName: String): Boolean {
        return if (bannerPlacement == null) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Cannot execute method $methodName, BannerCache was not created properly.")
            }

            true
        } else if (destroyed) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Cannot execute method $methodName, BannerCache is already destroyed!")
            }

            true
        } else {
            false
        }
    }

    @Synchronized
    private fun fillCache() {
        // A null handler gives null, not false, so caching goes on when no frequency capping
        // applies.
        if (frequencyCapHandler?.canLoadAdsForCache() == false) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Frequency cap reached, ads will not be loaded")
            }
            prepareFrequencyCapTimer()
            return
        }

        val placementImplementation = bannerPlacement as PlacementImplementation?
        if (placementImplementation != null && !placementImplementation.isActivityResumed()) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Cannot fill cache, activity is paused")
            }

            return
        }

        // Example: size 3 with 1 loaded, 1 running and 0 posted retries gives 1 request.
        var requestsNeeded = configuration.size - loadedBanners.size - runningRequests.size - bannerReloadRunnables.size

        if (requestsNeeded > 0) {
            // The extra request happens only once, because the flag is cleared below; an empty
            // cache of size 3 then issues 4 requests.
            if (configuration.shouldCacheAdditionalAdAtStart) {
                requestsNeeded++
            }

            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Banner cache $this will request:$requestsNeeded banners.")
            }

            configuration.shouldCacheAdditionalAdAtStart = false

            for (i in 0 until requestsNeeded) {
                requestAd()
            }
        }
    }

    private fun prepareFrequencyCapTimer() {
        // Null when there is no frequency cap handler, in which case no timer is armed.
        val timeLeft = frequencyCapHandler?.frequencyCapEndsAfter()

        timeLeft?.let {
            // start one minute before the frequency cap ends
            val waitTime: Long = timeLeft - 60000

            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Will try filling the cache after ${waitTime / 1000}s")
            }

            fillCacheFCTimer = Timer(waitTime, { fillCache() }, false, false)
            fillCacheFCTimer?.start()
        }
    }

    @Synchronized
    private fun clearCache() {
        // Only queued banners are destroyed; banners already returned by consume are not in the
        // queue.
        loadedBanners.forEach { banner -> banner.destroy() }
        loadedBanners.clear()
    }

    @Synchronized
    private fun cancelRunningRequests() {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Canceling running requests")
        }
        // Taking a snapshot and clearing first means the cancelled requests no longer count as
        // pending.
        val requestsToCancel = runningRequests.toList()
        runningRequests.clear()
        requestsToCancel.forEach { request -> bannerPlacement?.cancel(request) }
        // Posted retries are removed from the handler so they do not request ads after cancelling.
        bannerReloadRunnables.forEach { runnable -> handler.removeCallbacks(runnable) }
        bannerReloadRunnables.clear()
    }

    @Synchronized
    private fun handleAdExpired(layout: BannerPlacementLayout) {
        if (destroyed) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Ad expiration ignored, banner cache has been destroyed")
            }
            return
        } else if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Ad has expired ad will be removed from cache")
        }
        loadedBanners.remove(layout)
        layout.destroy()

        val placementImplementation = bannerPlacement as PlacementImplementation?
        if (placementImplementation != null && placementImplementation.isActivityResumed()) {
            requestAd()
        }
    }

    @Synchronized
    private fun requestAd() {
        val placementImplementation = bannerPlacement as PlacementImplementation?

        if (placementImplementation != null && !placementImplementation.isActivityResumed()) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Cannot request ad, activity is paused")
            }

            return
        }

        if (destroyed) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Cannot request ad, cache is destroyed")
            }
            return
        }

        // Once failures reach the cache size and at least one request or retry is pending, extra
        // requests are dropped, so a single retry chain continues. Example: size 2, noFills 2, one
        // retry posted means skip.
        if (noFills >= configuration.size && (1 <= runningRequests.size + bannerReloadRunnables.size)) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this,
                    "Ad will not be requested due to number of failed requests:$noFills" +
                            " and reload request already being posted (Running requests: ${runningRequests.size}," +
                            " reload runnables posted: ${bannerReloadRunnables.size}).")
            }

            return
        }
        val configurationRequest = configuration.requestConfiguration
        // Each request takes a fresh copy of delegate, sizes, targeting and content URL from the
        // current configuration; a null configuration leaves them all null.
        val bannerRequest = BannerRequest(configurationRequest?.delegate)
        bannerRequest.bannerSizes = configuration.requestConfiguration?.bannerSizes
        bannerRequest.targetingInformation = configuration.requestConfiguration?.targetingInformation
        bannerRequest.contentTargetingUrl = configuration.requestConfiguration?.contentTargetingUrl

        // Registered before the placement call so the completion listener can always find and
        // remove it.
        runningRequests.add(bannerRequest)

        bannerPlacement?.requestAd(bannerRequest, createRequestCompletionListener(bannerRequest))
    }

    /**
     * Attached to each loaded banner so that expiry removes that banner from the queue.
     */
    private inner class AdExpirationListener(private val cacheImplementation: BannerCacheImplementation,
                                             private val bannerPlacementLayout: BannerPlacementLayout) :
        Ad.ExpirationListener {
        override fun exceededAdExpirationLimit() {
            cacheImplementation.handleAdExpired(bannerPlacementLayout)
        }

    }

    /**
     * Posted after a failed load; when run it asks for one new ad.
     */
    private class BannerReloadRunnable(private val bannerCacheImplementation: BannerCacheImplementation) :
        Runnable {
        override fun run() {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "Executing banner reload runnable for banner cache:$bannerCacheImplementation")
            }

            synchronized(bannerCacheImplementation) {
                // Removing itself before requestAd stops the throttle in requestAd from counting
                // this finished retry as pending.
                bannerCacheImplementation.bannerReloadRunnables.remove(this)
            }
            bannerCacheImplementation.requestAd()
        }
    }

    /**
     * One listener per request, so completion can remove exactly that request from
     * runningRequests.
     */
    private fun createRequestCompletionListener(bannerRequest: BannerRequest): BannerRequestCompletionListener {
        return object : BannerRequestCompletionListener {
            override fun onRequestCompleted(layout: BannerPlacementLayout?,
                                            error: BannerRequestError?) {
                // Locks on the cache so updates to the lists and queue do not interleave with the
                // synchronized methods.
                synchronized(this@BannerCacheImplementation) {
                    runningRequests.remove(bannerRequest)

                    if (layout != null) {
                        // A success ends the failure streak that throttles requestAd.
                        noFills = 0    

                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.v(this@BannerCacheImplementation, "Banner:$layout added to cache:${this@BannerCacheImplementation}")
                        }

                        layout.setExpirationListener(AdExpirationListener(this@BannerCacheImplementation, layout))
                        loadedBanners.add(layout)

                        val delegate = configuration.delegate

                        // The first banner after construction or a refresh calls
                        // firstBannerLoaded; after that only a BannerCacheInternalDelegate gets
                        // bannerAdLoaded.
                        if (shouldNotifyDelegate && configuration.delegate != null) {
                            if (Logger.isLoggable(Log.VERBOSE)) {
                                Logger.v(this@BannerCacheImplementation, "Banner cache:${this@BannerCacheImplementation} notifying delegate:${configuration.delegate}")
                            }

                            configuration.delegate?.firstBannerLoaded()
                        } else {
                            (delegate as? BannerCacheInternalDelegate)?.bannerAdLoaded()
                        }

                        // Cleared whether or not a delegate was notified.
                        shouldNotifyDelegate = false
                        // Tops up the queue in case more slots are still free.
                        fillCache()
                    } else if (!bannerRequest.isCancelled) {
                        val delegate = (configuration.delegate as? BannerCacheInternalDelegate)
                        delegate?.bannerAdFailedToLoad()

                        noFills++

                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.v(this@BannerCacheImplementation, "Failed to load banner for queue, error:${error?.message}")
                        }
                        val runnable = BannerReloadRunnable(this@BannerCacheImplementation)
                        bannerReloadRunnables.add(runnable)

                        // The retry fires after retryInterval ms, 10000 by default.
                        handler.postDelayed(runnable, retryInterval.toLong())
                    }
                }
            }
        }
    }

    override fun onConfigUpdated(placementConfig: PlacementConfig) {
        // Does nothing when the cache has no frequency cap handler.
        frequencyCapHandler?.applyPlacementConfig(placementConfig)
    }

    override fun toString(): String {
        // Only the configuration is included, which is enough to tell caches apart in the log
        // lines above.
        return "BannerCache{" +
                "configuration=" + configuration +
                '}'
    }
}
