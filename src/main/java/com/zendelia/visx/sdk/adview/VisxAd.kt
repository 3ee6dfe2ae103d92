/*
 * A RelativeLayout that shows a VISX ad: it takes the ad unit id, size spec, app domain and
 * interstitial and fixed-size flags from XML attributes, and each time it is attached to a window
 * it builds a VisxAdManager from them. When loading finishes, the default callbacks either show a
 * modal interstitial or replace this layout's children with the manager's ad container. The
 * displayInterstitial methods build a second, separate manager whose callbacks show the
 * interstitial as soon as it has loaded. Detaching stops both managers, and refresh asks the
 * banner manager to load again. Only the two-argument constructor reads the XML attributes; the
 * other constructors keep the field defaults.
 */
package com.zendelia.visx.sdk.adview

import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.view.View
import android.widget.RelativeLayout
import androidx.annotation.RequiresApi
import com.zendelia.visx.sdk.R
import com.zendelia.visx.sdk.VisxAdManager
import com.zendelia.visx.sdk.adview.effect.AnchorViewUtil
import com.zendelia.visx.sdk.adview.tracker.VisxCallbacks
import com.zendelia.visx.sdk.logger.VISXLog
import com.zendelia.visx.sdk.util.ad.AdSize
import com.zendelia.visx.sdk.util.ad.PlacementType
import android.text.TextUtils

@Suppress("unused", "MemberVisibilityCanBePrivate")
class VisxAd : RelativeLayout {
    /**
     * Rebuilt on every onAttachedToWindow from the XML fields and stopped in onDetachedFromWindow;
     * it stays null until the first attach, so refresh does nothing before then.
     */
    private var adManager: VisxAdManager? = null
    /**
     * Holds only the manager from the latest displayInterstitial call, independent of adManager
     * and of the XML interstitial flag.
     */
    private var interstitialManager: VisxAdManager? = null

    /**
     * cached AnchorView - used by some effects
     */
    private var cachedAnchorView: View? = null

    // Params set in XML layout
    private var adId: String? = ""
    private var adSizeSpec: String? = ""
    private var appDomain: String? = ""
    private var interstitial: Boolean = false
    private var fixedSize: Boolean = false

    /**
     * Read by defaultActionTracker only while onAttachedToWindow builds adManager, so a tracker
     * set after attaching reaches the manager only after the next detach and attach.
     */
    var actionTracker: VisxCallbacks? = null // set by the developer to override the default implementation

    constructor(
        context: Context
    ) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // The attributes are read into fields here and used later, when the view is attached, not
        // during construction.
        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.VisxAd,
            0, 0
        )

        try {
            // getString returns null for an absent attribute, so these fields can end up null
            // rather than keeping their empty-string defaults.
            adId = a.getString(R.styleable.VisxAd_adID)
            adSizeSpec = a.getString(R.styleable.VisxAd_adSize)
            appDomain = a.getString(R.styleable.VisxAd_appDomain)
            interstitial = a.getBoolean(R.styleable.VisxAd_isInterstitial, false)
            fixedSize = a.getBoolean(R.styleable.VisxAd_isFixedSize, false)
        } finally {
            // Recycling in finally returns the TypedArray even if one of the reads throws.
            a.recycle()
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    @RequiresApi(21)
    constructor(
        context: Context?,
        attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Returns the developer's tracker when one is set; otherwise an object that only logs, except
     * in onAdLoadingFinished, which changes this view because the anonymous object captures it.
     */
    private fun defaultActionTracker(): VisxCallbacks {
        return actionTracker ?: object : VisxCallbacks {
            override fun onAdRequestStarted(visxAdManager: VisxAdManager) {
                VISXLog logDebug "VISX_AD_BANNER: onAdRequestStarted"
            }

            override fun onAdResponseReceived(visxAdManager: VisxAdManager, response: String) {
                VISXLog logDebug "VISX_AD_BANNER: onAdResponseReceived: $response"
            }

            override fun onAdLoadingFinished(visxAdManager: VisxAdManager, response: String) {
                VISXLog logDebug "VISX_AD_BANNER: onAdLoadingFinished: $response"

                // Uses the XML isInterstitial flag: an interstitial is shown modally and never
                // added to this layout.
                if (interstitial) {
                    visxAdManager.showModalInterstitial()
                } else {
                    visibility = View.VISIBLE
                    // Clearing first keeps exactly one ad container in the layout when loading
                    // finishes more than once, for example after refresh.
                    removeAllViews()
                    addView(visxAdManager.getAdContainer())
                }
            }

            override fun onAdClicked() {
                VISXLog logDebug "VISX_AD_BANNER: onAdClicked"
            }

            override fun onAdViewable() {
                VISXLog logDebug "VISX_AD_BANNER: onAdViewable()"
            }

            override fun onVideoFinished() {
                VISXLog logDebug "VISX_AD_BANNER: onVideoFinished"
            }

            override fun onAdLeftApplication() {
                VISXLog logDebug "VISX_AD_BANNER: onAdLeftApplication"
            }

            override fun onAdResumeApplication() {
                VISXLog logDebug "VISX_AD_BANNER: onAdResumeApplication()"
            }

            override fun onAdSizeChanged(width: Int, height: Int) {
                VISXLog logDebug "VISX_AD_BANNER: onAdSizeChanged"
            }

            override fun onLandingPageClosed() {
                VISXLog logDebug "VISX_AD_BANNER: onLandingPageClosed"
            }

            override fun onLandingPageOpened(openInExternalBrowser: Boolean) {
                VISXLog logDebug "VISX_AD_BANNER: onLandingPageOpened in external browser: $openInExternalBrowser"
            }

            override fun onInterstitialClosed() {
                VISXLog logDebug "VISX_AD_BANNER: onInterstitialClosed"
            }

            override fun onInterstitialWillBeClosed() {
                VISXLog logDebug "VISX_AD_BANNER: onInterstitialWillBeClosed"
            }

            override fun onAdLoadingStarted(visxAdManager: VisxAdManager) {
                VISXLog logDebug "VISX_AD_BANNER: onAdLoadingStarted"
            }

            override fun onAdClosed() {
                VISXLog logDebug "VISX_AD_BANNER: onAdClosed"
            }

            override fun onAdLoadingFailed(message: String, errorCode: Int, isFinal: Boolean) {
                VISXLog logDebug "VISX_AD_BANNER: onAdLoadingFailed: $message errorCode: $errorCode is final: $isFinal"
            }

            override fun onEffectChange(effect: String) {
                VISXLog logDebug "VISX_AD_BANNER: onEffectChange() -> effect: $effect"
            }
        }
    }

    /**
     * The color is passed to setInterstitialBackground; the other two overloads pass -1 there.
     */
    fun displayInterstitial(auid: String, appDomain: String, color: Int) {
        initInterstitialBuilder(auid, appDomain, AdSize.INTERSTITIAL_320x480, color)
    }

    fun displayInterstitial(auid: String, appDomain: String, adSize: AdSize) {
        initInterstitialBuilder(auid, appDomain, adSize, -1)
    }

    fun displayInterstitial(auid: String, appDomain: String) {
        initInterstitialBuilder(auid, appDomain, AdSize.INTERSTITIAL_320x480, -1)
    }

    private fun initInterstitialBuilder(auid: String, appDomain: String, size: AdSize, color: Int) {
        // Each call stops the earlier manager and builds a new one, so only the latest is kept for
        // onDetachedFromWindow to stop.
        interstitialManager?.stop()
        interstitialManager = VisxAdManager.Builder()
            .context(context)
            .callback(object : VisxCallbacks {
                // None of these callbacks uses actionTracker, and every event except
                // onAdLoadingFinished is ignored, so a developer's tracker hears nothing from this
                // interstitial.
                override fun onAdRequestStarted(visxAdManager: VisxAdManager) {}

                override fun onAdResponseReceived(visxAdManager: VisxAdManager, response: String) {}

                override fun onAdLoadingFinished(visxAdManager: VisxAdManager, response: String) {
                    // the interstitial is shown as soon as it has been loaded
                    visxAdManager.showModalInterstitial()
                }

                override fun onAdClicked() {}

                override fun onAdViewable() {}

                override fun onVideoFinished() {}

                override fun onAdLeftApplication() {}

                override fun onAdResumeApplication() {}

                override fun onAdSizeChanged(width: Int, height: Int) {}

                override fun onLandingPageClosed() {}

                override fun onLandingPageOpened(openInExternalBrowser: Boolean) {}

                override fun onInterstitialClosed() {}

                override fun onInterstitialWillBeClosed() {}

                override fun onAdLoadingStarted(visxAdManager: VisxAdManager) {}

                override fun onAdClosed() {}

                override fun onAdLoadingFailed(message: String, errorCode: Int, isFinal: Boolean) {}

                override fun onEffectChange(effect: String) {}
            })
            .visxAdUnitID(auid)
            .adSize(size)
            .appDomain(appDomain)
            .setInterstitialBackground(color)
            .build()
    }

    /**
     * Alternative setter for [actionTracker]
     */
    fun setActionTracker1(actionTracker: VisxCallbacks?) {
        // Sets the same property as assigning actionTracker directly.
        this.actionTracker = actionTracker
    }

    /**
     * AnchorView getter
     */

    fun getAnchorView(): View? {
        // Only a found view is cached; when none is found the error is logged and the next call
        // searches again. For interstitials the lookup is skipped, so the result stays null.
        if (cachedAnchorView == null && !this.interstitial) { // interstitial ads need no anchor view
            // no cachedAnchorView -> lets find it out and cache it here
            if (AnchorViewUtil.findAnchorView(this) != null) {
                cachedAnchorView = AnchorViewUtil.findAnchorView(this)

                return cachedAnchorView
            } else {
                VISXLog logError "Understitial effect cannot be applied. There is no AnchorView in the view hierarchy as a parent view"

                return null
            }
        }

        return cachedAnchorView
    }

    /**********************************************************************************************
     * Android lifecycle events
     *********************************************************************************************/
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Building the manager here, after super, means getAnchorView runs once the view has been
        // attached to a window, not at construction.
        adManager = VisxAdManager.Builder()
            .context(context)
            .callback(defaultActionTracker())
            .visxAdUnitID(adId)
            .adSize(getAdSizeUI())
            .appDomain(appDomain)
            .isFixedSize(fixedSize)
            .anchorView(getAnchorView())
            .build()
    }

    /**
     * Example: "300x250" splits on "x" into ["300", "250"], giving 300 by 250; dropLastWhile turns
     * "300x250x" into the same pair. "300" has no second part, so the index throws and the result
     * is 300 by 0. "abcx250" fails on the width, so both stay 0. A null or empty spec logs an
     * error and yields 0 by 0.
     */
    private fun getAdSizeUI() = if (interstitial) { // Only banner or interstitial
        AdSize.INTERSTITIAL_320x480
    } else {
        // sizes for VisxAd
        var width = 0
        var height = 0
        if (!TextUtils.isEmpty(adSizeSpec)) {
            val adSizeSpecSplit =
                adSizeSpec?.split("x".toRegex())?.dropLastWhile { it.isEmpty() }
                    ?.toTypedArray()
            try {
                width = adSizeSpecSplit!![0].toInt()
                height = adSizeSpecSplit[1].toInt()
            } catch (e: Exception) {
                VISXLog logDebug "VISX_AD_BANNER: exception: ${e.cause}"
                // Width keeps any value already parsed; only height is reset, so a spec that fails
                // after the width gives width by 0.
                height = 0
            }
        } else {
            VISXLog logError "VISX_AD_BANNER: AdSize incorrect"
        }
        // Every non-interstitial size from this method uses the INLINE placement, whatever the
        // spec says.
        AdSize(
            Size(width, height), PlacementType.INLINE
        )
    }

    /**
     * Both managers are stopped before super runs; a later attach builds a new banner manager, but
     * the interstitial manager is only rebuilt by another displayInterstitial call.
     */
    override fun onDetachedFromWindow() {
        adManager?.stop()
        interstitialManager?.stop()
        super.onDetachedFromWindow()
    }

    /**
     * Call load again on the visxAdManager
     */
    fun refresh() {
        // Reloads through the manager built at the last attach; before the first attach adManager
        // is null and nothing happens.
        adManager?.loadAd()
    }

    companion object {}
}
