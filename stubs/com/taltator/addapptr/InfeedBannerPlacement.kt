// Stand-in for AATKit's InfeedBannerPlacement: the placement that loads the banners of a cache.
package com.taltator.addapptr

interface InfeedBannerPlacement : Placement {
    var listener: InfeedBannerPlacementListener?
    var impressionListener: ImpressionListener?
    var statisticsListener: AATKit.StatisticsListener?

    fun countAdSpace()
    fun requestAd(request: BannerRequest, completionListener: BannerRequestCompletionListener)
    fun cancel(request: BannerRequest)
}
