// Stand-in for AATKit's PlacementImplementation and its infeed banner placement: a banner request
// answers after a short delay on the main thread with a BannerPlacementLayout holding a plain
// placeholder, or with an error when the request was cancelled or the device is offline.
package com.taltator.addapptr.internal

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.taltator.addapptr.AATKit
import com.taltator.addapptr.BannerConfiguration
import com.taltator.addapptr.BannerPlacementLayout
import com.taltator.addapptr.BannerRequest
import com.taltator.addapptr.BannerRequestCompletionListener
import com.taltator.addapptr.BannerRequestError
import com.taltator.addapptr.ImpressionListener
import com.taltator.addapptr.InfeedBannerPlacement
import com.taltator.addapptr.InfeedBannerPlacementListener
import com.taltator.addapptr.Placement

abstract class PlacementImplementation(val name: String) : Placement {
    fun isActivityResumed() = AATKit.isActivityResumed
}

class InfeedBannerPlacementImplementation(private val context: Context, name: String,
                                          private val configuration: BannerConfiguration) :
    PlacementImplementation(name), InfeedBannerPlacement {

    override var listener: InfeedBannerPlacementListener? = null
    /**
     * This stub never calls this listener because it counts no impressions, while AATKit reports
     * each counted impression of a real placement here.
     */
    override var impressionListener: ImpressionListener? = null
    /**
     * In this stub only countedAdSpace reaches this listener, while AATKit also reports requests,
     * responses, impressions and clicks.
     */
    override var statisticsListener: AATKit.StatisticsListener? = null

    private val handler = Handler(Looper.getMainLooper())
    private var bannersServed = 0

    override fun countAdSpace() {
        statisticsListener?.countedAdSpace(this)
    }

    override fun requestAd(request: BannerRequest, completionListener: BannerRequestCompletionListener) {
        if (!configuration.isManualAdSpaceCounting) {
            countAdSpace()
        }
        handler.postDelayed({
            when {
                request.isCancelled -> completionListener.onRequestCompleted(null, BannerRequestError("Request was cancelled"))
                !isOnline() -> completionListener.onRequestCompleted(null, BannerRequestError("No internet connection"))
                else -> completionListener.onRequestCompleted(BannerPlacementLayout(context, "Banner ${++bannersServed} of $name"), null)
            }
        }, RESPONSE_DELAY_MILLIS)
    }

    override fun cancel(request: BannerRequest) {
        request.isCancelled = true
    }

    @Suppress("DEPRECATION")
    private fun isOnline() = context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true

    companion object {
        const val RESPONSE_DELAY_MILLIS = 500L
    }
}
