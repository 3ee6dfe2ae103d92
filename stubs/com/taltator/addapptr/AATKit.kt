// Stand-in for the AATKit core (the ad mediation SDK) that the com.taltator.addapptr files call:
// it knows the application and whether the game's activity is resumed, creates the banner
// placements of banner caches and resumes and pauses the caches that it keeps.
package com.taltator.addapptr

import android.app.Application
import com.taltator.addapptr.internal.BannerCacheImplementation
import com.taltator.addapptr.internal.InfeedBannerPlacementImplementation
import com.taltator.addapptr.internal.InfeedPlacementData
import com.taltator.addapptr.internal.module.Logger

object AATKit {

    private var application: Application? = null
    private val caches = mutableListOf<BannerCacheImplementation>()

    internal var isActivityResumed = false
        private set

    /** The game calls this once, at start. */
    @JvmStatic
    fun init(application: Application) {
        this.application = application
        BannerCacheImplementation.init(application)
    }

    /** The game calls this when its activity resumes. */
    @JvmStatic
    fun onActivityResume() {
        isActivityResumed = true
        caches.toList().forEach { it.onResume() }
    }

    /** The game calls this when its activity pauses. */
    @JvmStatic
    fun onActivityPause() {
        isActivityResumed = false
        caches.toList().forEach { it.onPause() }
    }

    /**
     * The placement for a cache and whether the activity is resumed now; null before [init].
     */
    internal fun createBannerPlacementForCache(placementName: String, configuration: BannerConfiguration,
                                               cache: BannerCacheImplementation,
                                               data: InfeedPlacementData): Pair<InfeedBannerPlacement?, Boolean>? {
        val context = application ?: run {
            Logger.e(this, "AATKit is not initialized, cannot create placement $placementName")
            return null
        }
        if (data.appendToCaches) {
            caches.add(cache)
        }
        return Pair(InfeedBannerPlacementImplementation(context, placementName, configuration), isActivityResumed)
    }

    internal fun destroyBannerCache(cache: BannerCacheImplementation) {
        caches.remove(cache)
    }

    interface StatisticsListener {
        fun countedAdSpace(placement: Placement)
        fun countedMediationCycle(placement: Placement)
        fun countedRequest(placement: Placement, adNetwork: AdNetwork)
        fun countedResponse(placement: Placement, adNetwork: AdNetwork)
        fun countedImpression(placement: Placement, adNetwork: AdNetwork)
        fun countedVimpression(placement: Placement, adNetwork: AdNetwork)
        fun countedNimpression(placement: Placement, adNetwork: AdNetwork)
        fun countedDirectDealImpression(placement: Placement, adNetwork: AdNetwork)
        fun countedClick(placement: Placement, adNetwork: AdNetwork)
    }
}
