// Stand-in for AATKit's banner request types: BannerRequest, its delegate, its completion listener
// and its error.
package com.taltator.addapptr

class BannerRequest(val delegate: BannerRequestDelegate?) {
    var bannerSizes: Set<BannerSize>? = null
    var targetingInformation: Map<String, List<String>>? = null
    var contentTargetingUrl: String? = null
    var isCancelled = false
        internal set
}

interface BannerRequestDelegate {
    fun shouldUseTargeting(bannerRequest: BannerRequest, adNetwork: AdNetwork?): Boolean
}

fun interface BannerRequestCompletionListener {
    fun onRequestCompleted(layout: BannerPlacementLayout?, error: BannerRequestError?)
}

class BannerRequestError(val message: String)
