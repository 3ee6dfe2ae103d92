// Stand-in for AATKit's internal delegate interfaces: ConfigUpdateListener,
// BannerCacheInternalDelegate and BannerRefreshConfigDelegate.
package com.taltator.addapptr.internal

import com.taltator.addapptr.BannerCache
import com.taltator.addapptr.internal.config.PlacementConfig

interface ConfigUpdateListener {
    fun onConfigUpdated(placementConfig: PlacementConfig)
}

interface BannerCacheInternalDelegate : BannerCache.CacheDelegate {
    fun bannerAdLoaded()
    fun bannerAdFailedToLoad()
}

interface BannerRefreshConfigDelegate {
    fun configUpdatedWithRefreshTime(refreshTime: Long)
}
