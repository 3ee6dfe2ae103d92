// Stand-in for AATKit's BannerCache interface: a cache of loaded banners that the game consumes.
package com.taltator.addapptr

interface BannerCache {
    var impressionListener: ImpressionListener?
    var statisticsListener: AATKit.StatisticsListener?

    fun updateRequestConfiguration(requestConfiguration: BannerRequest?, shouldRefresh: Boolean)
    fun consume(): BannerPlacementLayout?
    fun consume(force: Boolean): BannerPlacementLayout?
    fun destroy()

    fun interface CacheDelegate {
        fun firstBannerLoaded()
    }
}
