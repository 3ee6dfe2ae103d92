// Stand-in for the Visx SDK's AdSize and PlacementType: an ad's size and whether it is inline or
// an interstitial.
package com.zendelia.visx.sdk.util.ad

import android.util.Size

class AdSize(val size: Size, val placementType: PlacementType) {
    companion object {
        @JvmField
        val INTERSTITIAL_320x480 = AdSize(Size(320, 480), PlacementType.INTERSTITIAL)
    }
}

enum class PlacementType { INLINE, INTERSTITIAL }
