// Stand-in for AATKit's own banner placement class that extends AutoLoadBanner: it presents each
// banner in a plain container view, destroying the one it replaces, and tells its listener.
package com.taltator.addapptr.internal

import android.content.Context
import android.widget.FrameLayout
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.Placement

internal class StickyBanner(context: Context, placementName: String, size: BannerSize) :
    AutoLoadBanner(placementName, size) {

    val container = FrameLayout(context)
    var listener: Listener? = null

    override fun presentAd(adView: BannerPlacementLayout) {
        (container.getChildAt(0) as? BannerPlacementLayout)?.destroy()
        container.removeAllViews()
        container.addView(adView)
    }

    override fun notifyListenerWithSuccessfulLoad(placement: Placement, adView: BannerPlacementLayout) {
        listener?.onHaveAd(this)
    }

    fun interface Listener {
        fun onHaveAd(placement: Placement)
    }
}
