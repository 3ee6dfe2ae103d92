// Stand-in for AATKit's placement and listener types: Placement, AATKitImpression and the
// listeners that placements report to.
package com.taltator.addapptr

interface Placement

/** An impression as AATKit reports it. */
class AATKitImpression

fun interface ImpressionListener {
    fun didCountImpression(placement: Placement, impression: AATKitImpression)
}

fun interface NoAdListener {
    fun onNoAd(placement: Placement)
}

interface AdDisplayListener {
    fun onPauseForAd(placement: Placement)
    fun onResumeAfterAd(placement: Placement)
}

interface InfeedBannerPlacementListener : AdDisplayListener
