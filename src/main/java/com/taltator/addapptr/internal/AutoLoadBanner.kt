/*
 * Shows a banner placement that swaps in a fresh ad from a banner cache on a repeating timer. The
 * public lifecycle calls (startAutoReload, stopAutoReload, onResume and onPause) only assign
 * loadingState, and its setter runs updateLoadingState, which creates or destroys the timer and
 * pauses or resumes the cache. Each timer tick counts an ad space, consumes a cached banner and
 * re-arms the timer while still AUTORELOADING. The cache callbacks consume late ads or report a
 * no-ad, and the listener callbacks are forwarded to the app's listeners with this placement in
 * place of the cache's. Subclasses decide how a consumed ad view is presented and announced.
 */
package com.taltator.addapptr.internal

import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AATKitImpression
import com.taltator.addapptr.AdDisplayListener
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerCacheConfiguration
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerRequestDelegate
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.ImpressionListener
import com.taltator.addapptr.InfeedBannerPlacementListener
import com.taltator.addapptr.NoAdListener
import com.taltator.addapptr.Placement
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.Timer

internal abstract class AutoLoadBanner(
        val placementName: String,
        val size: BannerSize
) : Placement, BannerCacheInternalDelegate, BannerRequestDelegate, InfeedBannerPlacementListener,
    BannerRefreshConfigDelegate, ImpressionListener, AATKit.StatisticsListener {

    /**
     * AUTORELOADING_PAUSED records that auto-reload was wanted while the activity was not resumed,
     * so onResume can turn it back into AUTORELOADING.
     */
    private enum class LoadingState {
        IDLE,
        AUTORELOADING,
        AUTORELOADING_PAUSED
    }

    /**
     * Read only by prepareBannerRequest, which runs when the cache is first created; assigning a
     * new map afterwards does not change the request already held by the cache.
     */
    var targetingInfo: Map<String, List<String>>? = null

    var contentTargetingUrl: String? = null

    internal var displayListener: AdDisplayListener? = null

    var statisticsListener: AATKit.StatisticsListener? = null

    var impressionListener: ImpressionListener? = null

    internal var noAdListener: NoAdListener? = null

    /**
     * Handed to the cache as its retryInterval when prepareBannerCache creates it.
     */
    private val bannerCacheRetryInterval = 4000

    private var bannerCache: BannerCacheImplementation? = null

    /**
     * Set when a consume found the cache empty; bannerAdLoaded consumes the new ad only while this
     * is true, so ads loaded ahead of time stay cached until the next tick.
     */
    private var isAwaitingAd = false

    /**
     * Set by either load callback; bannerAdFailedToLoad reports a failure only while this is
     * false, and then sets it itself.
     */
    private var didNotifyWithFirstLoad = false

    private var autoReloadTimer: Timer? = null

    /**
     * Milliseconds between ticks, 30 s by default; configUpdatedWithRefreshTime and
     * startAutoReload replace it with a value clamped to at least AUTORELOAD_INTERVAL_MIN.
     */
    private var autoReloadIntervals = 30000L

    /**
     * Every assignment runs updateLoadingState, even one that repeats the current value, so
     * assigning AUTORELOADING twice would consume another ad and rebuild the timer;
     * startAutoReload checks the state before assigning for that reason.
     */
    private var loadingState = LoadingState.IDLE
        set(value) {
            field = value
            updateLoadingState()
        }

    private var isActivityResumed = false

    private fun prepareAutoReloadConsumeTimer(timerInterval: Long) {
        // The old timer is destroyed first so that no more than one consume timer is pending at a
        // time.
        autoReloadTimer?.destroy()
        autoReloadTimer = Timer(timerInterval,
            {
                if (Logger.isLoggable(android.util.Log.VERBOSE))
                    Logger.v(this, "Placement $placementName auto-reload time passed. Consume banner if available.")

                // Counts the ad space before consuming, so every tick is counted whether or not
                // the cache holds an ad.
                bannerCache?.bannerPlacement?.countAdSpace()
                consumeFromCache()
                // Re-arms the timer only if the state is still AUTORELOADING; otherwise the state
                // is set to IDLE, which also pauses the cache.
                validateAutoReloadState()
            }, false, false)

        autoReloadTimer?.start()
    }

    private fun notifyListenerWithFailedLoad() {
        if (Logger.isLoggable(android.util.Log.VERBOSE))
            Logger.v(this, "Failed to load ad for placement $placementName")

        if (Logger.isLoggable(android.util.Log.DEBUG))
            Logger.d(this, "Calling no ad listener method: onNoAd($this)")
        noAdListener?.onNoAd(this)
    }

    /**
     * Call to change presented ad.
     *
     * @param adView the ad view to present.
     */
    internal abstract fun presentAd(adView: BannerPlacementLayout)

    /**
     * Call to notify registered listener with successfully loaded ad.
     * It is generic method, no implementation is provided.
     *
     * @param adView the ad view to notify the listener with.
     */
    internal abstract fun notifyListenerWithSuccessfulLoad(placement: Placement, adView: BannerPlacementLayout)

    /**
     * Creates the cache lazily, only once, and reuses it across stop and start; the configs
     * handler is the multi-size one only when size is BannerSize.MultipleSizes. Nothing is created
     * until the state first becomes AUTORELOADING.
     */
    private fun prepareBannerCache() {
        if (bannerCache == null) {
            if (Logger.isLoggable(android.util.Log.VERBOSE))
                Logger.v(this, "Creating new banner cache for placement $placementName")

            bannerCache = BannerCacheImplementation(prepareBannerCacheConfiguration(),
                    InfeedPlacementData(if (size == BannerSize.MultipleSizes) AutoLoadMultiSizeConfigsHandler() else AutoLoadConfigsHandler(),
                            size, true, false, this))
            bannerCache?.statisticsListener = this
            bannerCache?.impressionListener = this
            bannerCache?.retryInterval = bannerCacheRetryInterval
            bannerCache?.bannerPlacement?.listener = this
        } else {
            if (Logger.isLoggable(android.util.Log.VERBOSE))
                Logger.v(this, "Will reuse the current banner cache for placement $placementName")
        }
    }

    private fun prepareBannerCacheConfiguration(): BannerCacheConfiguration {
        val config = BannerCacheConfiguration(placementName, 1)
        // No extra ad is cached at start; ads are fetched on demand as the cache is resumed.
        config.setShouldCacheAdditionalAdAtStart(false)
        config.delegate = this
        config.setRequestConfiguration(prepareBannerRequest())
        return config
    }

    private fun prepareBannerRequest(): BannerRequest {
        return BannerRequest(this).apply {
            targetingInformation = targetingInfo
            contentTargetingUrl = this@AutoLoadBanner.contentTargetingUrl
            bannerSizes = setOf<BannerSize>(size)
        }
    }

    /**
     * Targeting is allowed for every request and every network, including a null network.
     */
    override fun shouldUseTargeting(bannerRequest: BannerRequest, adNetwork: AdNetwork?): Boolean {
        return true
    }

    override fun firstBannerLoaded() {
        // Unlike bannerAdLoaded, the first loaded banner is consumed at once, whether or not a
        // consume is pending.
        didNotifyWithFirstLoad = true
        consumeFromCache()
    }

    override fun bannerAdLoaded() {
        didNotifyWithFirstLoad = true
        if (isAwaitingAd) {
            consumeFromCache()
        }
    }

    private fun consumeFromCache() {
        // Stops with an error log if the cache or its placement is missing or that placement is
        // not a Placement; a null cache also takes this path.
        bannerCache?.bannerPlacement as? Placement ?: run {
            if (Logger.isLoggable(android.util.Log.ERROR))
                Logger.e(this, "Banner cache for placement $placementName has no placement")
            return
        }
        val adView = bannerCache?.consume(false, true)
        if (adView == null) {
            if (Logger.isLoggable(android.util.Log.VERBOSE))
                Logger.v(this, "Trying to consume a banner for placement $placementName ad but the cache is empty")

            // An empty cache reports no-ad right away and marks the banner as awaiting, so the
            // next bannerAdLoaded presents the ad as soon as it arrives.
            notifyListenerWithFailedLoad()
            isAwaitingAd = true
        } else {
            if (Logger.isLoggable(android.util.Log.VERBOSE))
                Logger.v(this, "Consumed banner ad for placement $placementName")

            isAwaitingAd = false
            // The ad is presented before listeners are told about it.
            presentAd(adView)
            notifyListenerWithSuccessfulLoad(this, adView)
        }
    }

    override fun bannerAdFailedToLoad() {
        // Only the first failure before any successful load reaches noAdListener; later failures
        // are ignored here.
        if (!didNotifyWithFirstLoad) {
            bannerCache?.bannerPlacement as? Placement ?: run {
                if (Logger.isLoggable(android.util.Log.ERROR))
                    Logger.e(this, "Banner cache for $placementName has no placement")
                return
            }
            didNotifyWithFirstLoad = true
            notifyListenerWithFailedLoad()
        }
    }

    /**
     * Called after every consume and every switch to AUTORELOADING, so the timer is rebuilt with
     * the current autoReloadIntervals each cycle.
     */
    private fun validateAutoReloadState() {
        if (loadingState == LoadingState.AUTORELOADING) {
            prepareAutoReloadConsumeTimer(autoReloadIntervals)
        } else {
            loadingState = LoadingState.IDLE
        }
    }

    /**
     * For example, 5000 becomes 10000 with a warning, while 30000 is returned unchanged.
     */
    private fun validateRefreshInterval(interval: Long): Long {
        var validInterval = interval
        if (validInterval < AUTORELOAD_INTERVAL_MIN) {
            if (Logger.isLoggable(android.util.Log.WARN))
                Logger.w(this, "Set reload interval $validInterval is too low. Min allowed interval: ${AUTORELOAD_INTERVAL_MIN/1000}s will be used instead.")

            validInterval = AUTORELOAD_INTERVAL_MIN
        }
        return validInterval
    }

    private val isPreparedForLoad get() = isActivityResumed

    /**
     * Start auto-reload process. Ads are being periodically loaded.
     * The interval time is taken from the AATKit configuration.
     */
    fun startAutoReload() {
        // If the activity is not resumed, only the intent is recorded; onResume later turns
        // AUTORELOADING_PAUSED into AUTORELOADING.
        if (!isPreparedForLoad) {
            if (Logger.isLoggable(android.util.Log.VERBOSE))
                Logger.v(this, "Activity is paused, autoreloading for placement $placementName will be started after onActivityResume call.")

            loadingState = LoadingState.AUTORELOADING_PAUSED
        } else if (loadingState != LoadingState.AUTORELOADING) {
            autoReloadIntervals = validateRefreshInterval(autoReloadIntervals)


            if (Logger.isLoggable(android.util.Log.VERBOSE))
                Logger.v(this, "Will start autoreloading for placement $placementName with interval: ${autoReloadIntervals/1000}")

            loadingState = LoadingState.AUTORELOADING
        } else {
            // if loading state is AUTORELOADING, it means it is already active
            if (Logger.isLoggable(android.util.Log.WARN))
                Logger.w(this, "Cannot start autoreloading for placement $placementName, it is already started")
        }
    }

    /**
     * Stop the auto-reload process.
     */
    fun stopAutoReload() {
        // IDLE destroys the timer and pauses the cache, but keeps the cache and any ad already
        // shown.
        loadingState = LoadingState.IDLE
    }

    /**
     * Destroy any unused cached ads and release all internal ad cache references.
     */
    fun destroy() {
        // The loading state is left unchanged; a later switch to AUTORELOADING rebuilds the cache
        // through prepareBannerCache.
        autoReloadTimer?.destroy()
        autoReloadTimer = null
        bannerCache?.destroy()
        bannerCache = null
    }

    /**
     * Set when activity is being resumed. Ensures that if autoreload is running it will be resumed
     * after activity is paused. Resume cache if it was loading.
     */
    fun onResume() {
        // The flag must be set before the state changes, because switchToAutoReloadState calls
        // resumeCache, which checks it. Any state other than AUTORELOADING_PAUSED, including
        // AUTORELOADING itself, ends as IDLE.
        isActivityResumed = true
        if (loadingState == LoadingState.AUTORELOADING_PAUSED) {
            loadingState = LoadingState.AUTORELOADING
        } else {
            loadingState = LoadingState.IDLE
        }
    }

    /**
     * Set when activity is being paused. Ensures that if autoreload is running it will be paused, too.
     */
    fun onPause() {
        // Going from AUTORELOADING to AUTORELOADING_PAUSED stops only the timer and leaves the
        // cache as it was, while every other state becomes IDLE, which pauses the cache.
        isActivityResumed = false
        if (loadingState == LoadingState.AUTORELOADING) {
            loadingState = LoadingState.AUTORELOADING_PAUSED
        } else {
            loadingState = LoadingState.IDLE
        }
    }

    override fun onPauseForAd(placement: Placement) {
        if (Logger.isLoggable(android.util.Log.DEBUG))
            Logger.d(this, "Calling ad display listener method: onPauseForAd($this)")
        // The placement argument is replaced by this, so listeners see the auto-load banner rather
        // than the cache's placement; the same holds for every forwarding method below.
        displayListener?.onPauseForAd(this)
    }

    override fun onResumeAfterAd(placement: Placement) {
        if (Logger.isLoggable(android.util.Log.DEBUG))
            Logger.d(this, "Calling ad display listener method: onResumeAfterAd($this)")
        displayListener?.onResumeAfterAd(this)
    }

    override fun didCountImpression(placement: Placement, impression: AATKitImpression) {
        if (Logger.isLoggable(android.util.Log.DEBUG))
            Logger.d(this, "Calling impression listener method: didCountImpression($this, $impression)")
        impressionListener?.didCountImpression(this, impression)
    }

    override fun countedAdSpace(placement: Placement) {
        if (Logger.isLoggable(android.util.Log.DEBUG))
            Logger.d(this, "Calling statistics listener method: countedAdSpace($this)")
        statisticsListener?.countedAdSpace(this)
    }

    override fun countedMediationCycle(placement: Placement) {
        if (Logger.isLoggable(android.util.Log.DEBUG))
            Logger.d(this, "Calling statistics listener method: countedMediationCycle($this)")
        statisticsListener?.countedMediationCycle(this)
    }

    override fun countedRequest(placement: Placement, adNetwork: AdNetwork) {
        if (Logger.isLoggable(android.util.Log.DEBUG))
            Logger.d(this, "Calling statistics listener method: countedRequest($this, $adNetwork)")
        statisticsListener?.countedRequest(this, adNetwork)
    }

    override fun countedResponse(placement: Placement, adNetwork: AdNetwork) {
        if (Logger.isLoggable(android.util.Log.DEBUG))
            Logger.d(this, "Calling statistics listener method: countedResponse($this, $adNetwork)")
        statisticsListener?.countedResponse(this, adNetwork)
    }

    override fun countedImpression(placement: Placement, adNetwork: AdNetwork) {
        if (Logger.isLoggable(android.util.Log.DEBUG))
            Logger.d(this, "Calling statistics listener method: countedImpression($this, $adNetwork)")
        statisticsListener?.countedImpression(this, adNetwork)
    }

    override fun countedVimpression(placement: Placement, adNetwork: AdNetwork) {
        if (Logger.isLoggable(android.util.Log.DEBUG))
            Logger.d(this, "Calling statistics listener method: countedVimpression($this, $adNetwork)")
        statisticsListener?.countedVimpression(this, adNetwork)
    }

    override fun countedNimpression(placement: Placement, adNetwork: AdNetwork) {
        if (Logger.isLoggable(android.util.Log.DEBUG))
            Logger.d(this, "Calling statistics listeneer method: countedNimpression($this, $adNetwork)")
        statisticsListener?.countedNimpression(this, adNetwork)
    }

    override fun countedDirectDealImpression(placement: Placement, adNetwork: AdNetwork) {
        if (Logger.isLoggable(android.util.Log.DEBUG))
            Logger.d(this, "Calling statistics listener method: countedDirectDealImpression($this, $adNetwork)")
        statisticsListener?.countedDirectDealImpression(this, adNetwork)
    }

    override fun countedClick(placement: Placement, adNetwork: AdNetwork) {
        if (Logger.isLoggable(android.util.Log.DEBUG))
            Logger.d(this, "Calling statistics listener method: countedClick($this, $adNetwork)")
        statisticsListener?.countedClick(this, adNetwork)
    }

    override fun configUpdatedWithRefreshTime(refreshTime: Long) {
        if (Logger.isLoggable(android.util.Log.VERBOSE))
            Logger.v(this, "Got new refresh time: ${refreshTime/1000} for banner placement $placementName")
        // The new interval takes effect the next time a timer is built, after the next tick or
        // start; a running timer keeps its interval.
        autoReloadIntervals = validateRefreshInterval(refreshTime)
    }

    private fun updateLoadingState() {
        // Runs from the loadingState setter on every assignment, so a call from inside this
        // dispatch, such as validateAutoReloadState setting IDLE, dispatches again.
        when (loadingState) {

            LoadingState.AUTORELOADING -> {
                if (Logger.isLoggable(android.util.Log.VERBOSE))
                    Logger.v(this, "Placement $placementName switching to autoreloading state")
                switchToAutoReloadState()
            }
            LoadingState.AUTORELOADING_PAUSED -> {
                if (Logger.isLoggable(android.util.Log.VERBOSE))
                    Logger.v(this, "Placement $placementName switching to pause autoreload state.")
                switchToAutoReloadPausedState()
            }
            LoadingState.IDLE -> {
                if (Logger.isLoggable(android.util.Log.VERBOSE))
                    Logger.v(this, "Placement $placementName switching to idle state")
                switchToIdleState()
            }
        }
    }

    private fun switchToIdleState() {
        autoReloadTimer?.destroy()
        autoReloadTimer = null
        bannerCache?.onPause()
    }

    private fun switchToAutoReloadState() {
        // The cache must exist before the ad space is counted and before cacheHasAd; otherwise
        // both would act on null and nothing would load.
        prepareBannerCache()
        bannerCache?.bannerPlacement?.countAdSpace()
        if (cacheHasAd()) {
            if (Logger.isLoggable(android.util.Log.VERBOSE))
                Logger.v(this, "")
            // A cached ad is shown at once. An empty cache instead marks the banner as awaiting
            // and resumes loading, and bannerAdLoaded finishes the work.
            consumeFromCache()
        } else {
            isAwaitingAd = true
            resumeCache()
        }
        // The state is AUTORELOADING here, so this always arms the timer with autoReloadIntervals.
        validateAutoReloadState()
    }

    private fun switchToAutoReloadPausedState() {
        // Only the timer stops; the cache keeps running or paused as it was.
        autoReloadTimer?.destroy()
        autoReloadTimer = null
    }

    private fun cacheHasAd(): Boolean {
        val cachedAdvertisements = bannerCache?.loadedBanners
        // Returns false when no cache exists yet or the loaded list is empty.
        return cachedAdvertisements?.isNotEmpty() ?: false
    }

    private fun resumeCache() {
        // The cache is resumed only while the activity is resumed, even when AUTORELOADING is set.
        if (isActivityResumed) {
            bannerCache?.onResume()
        } else {
            if (Logger.isLoggable(android.util.Log.VERBOSE))
                Logger.v(this, "Will not resume cache for placement $placementName, activity is paused")
        }
    }

    companion object {
        /**
         * Minimum reload interval in milliseconds; the warning divides it by 1000 to show 10 s.
         */
        private const val AUTORELOAD_INTERVAL_MIN = 10_000L
    }
}
