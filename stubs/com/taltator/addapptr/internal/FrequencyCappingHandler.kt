// Stand-in for AATKit's FrequencyCappingHandler. Frequency caps come with a placement's config
// from the AATKit server, which is not part of this build (PlacementConfig carries no cap), so no
// placement is ever capped and the counting calls have nothing to count against.
package com.taltator.addapptr.internal

import com.taltator.addapptr.internal.config.PlacementConfig

class FrequencyCappingHandler(val placementName: String) {
    fun applyPlacementConfig(placementConfig: PlacementConfig) {}
    fun isImpressionFrequencyCapReached() = false
    fun isAdspaceFrequencyCapReached() = false
    fun canLoadAdsForCache() = true
    fun frequencyCapEndsAfter(): Long? = null
    fun onNewAdspaceDuringSession() {}
    fun onNewAdspace() {}
    fun handleAdShown() {}
    fun onResume() {}
    fun onPause() {}
}
