// Stand-in for the Visx SDK's VisxAdManager and its Builder: building one loads an ad for its ad
// unit, after a short delay on the main thread, into a plain placeholder view in its ad container
// and tells its callbacks as the Visx SDK does; a manager without an ad unit id fails to load.
// The interstitial shows the container in a dialog.
package com.zendelia.visx.sdk

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.zendelia.visx.sdk.adview.tracker.VisxCallbacks
import com.zendelia.visx.sdk.util.ad.AdSize

class VisxAdManager private constructor(private val builder: Builder) {

    private val context = requireNotNull(builder.context) { "context is missing" }
    private val callback = requireNotNull(builder.callback) { "callback is missing" }
    private val handler = Handler(Looper.getMainLooper())
    private val adContainer = FrameLayout(context)
    private var interstitial: Dialog? = null

    init {
        loadAd()
    }

    fun loadAd() {
        callback.onAdRequestStarted(this)
        handler.postDelayed({
            val adUnitId = builder.adUnitId
            if (adUnitId.isNullOrEmpty()) {
                callback.onAdLoadingFailed("No ad unit id", ERROR_NO_AD_UNIT, true)
                return@postDelayed
            }
            val size = builder.adSize.size
            val response = "${size.width}x${size.height} ad of unit $adUnitId for ${builder.appDomain}"
            callback.onAdResponseReceived(this, response)
            callback.onAdLoadingStarted(this)
            adContainer.removeAllViews()
            adContainer.addView(TextView(context).also { it.text = response })
            if (builder.interstitialBackground != -1) {
                adContainer.setBackgroundColor(builder.interstitialBackground)
            }
            callback.onAdLoadingFinished(this, response)
        }, RESPONSE_DELAY_MILLIS)
    }

    fun getAdContainer(): View = adContainer

    fun showModalInterstitial() {
        interstitial?.dismiss()
        (adContainer.parent as? ViewGroup)?.removeView(adContainer)
        interstitial = Dialog(context).also {
            it.setContentView(adContainer)
            it.setOnDismissListener { callback.onInterstitialClosed() }
            it.show()
        }
    }

    fun stop() {
        handler.removeCallbacksAndMessages(null)
        interstitial?.dismiss()
    }

    class Builder {
        internal var context: Context? = null
        internal var callback: VisxCallbacks? = null
        internal var adUnitId: String? = null
        internal var adSize = AdSize.INTERSTITIAL_320x480
        internal var appDomain: String? = null
        internal var interstitialBackground = -1

        fun context(context: Context) = apply { this.context = context }
        fun callback(callback: VisxCallbacks) = apply { this.callback = callback }
        fun visxAdUnitID(adUnitId: String?) = apply { this.adUnitId = adUnitId }
        fun adSize(adSize: AdSize) = apply { this.adSize = adSize }
        fun appDomain(appDomain: String?) = apply { this.appDomain = appDomain }
        fun setInterstitialBackground(color: Int) = apply { interstitialBackground = color }

        // The fixed-size and anchor-view effects are not part of this stand-in.
        fun isFixedSize(fixedSize: Boolean) = this
        fun anchorView(anchorView: View?) = this

        fun build() = VisxAdManager(this)
    }

    companion object {
        const val RESPONSE_DELAY_MILLIS = 500L
        const val ERROR_NO_AD_UNIT = 1
    }
}
