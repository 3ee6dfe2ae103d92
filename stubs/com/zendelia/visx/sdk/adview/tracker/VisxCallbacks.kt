// Stand-in for the Visx SDK's VisxCallbacks: what an ad manager tells the app.
package com.zendelia.visx.sdk.adview.tracker

import com.zendelia.visx.sdk.VisxAdManager

interface VisxCallbacks {
    fun onAdRequestStarted(visxAdManager: VisxAdManager)
    fun onAdResponseReceived(visxAdManager: VisxAdManager, response: String)
    fun onAdLoadingStarted(visxAdManager: VisxAdManager)
    fun onAdLoadingFinished(visxAdManager: VisxAdManager, response: String)
    fun onAdLoadingFailed(message: String, errorCode: Int, isFinal: Boolean)
    fun onAdClicked()
    fun onAdViewable()
    fun onVideoFinished()
    fun onAdLeftApplication()
    fun onAdResumeApplication()
    fun onAdSizeChanged(width: Int, height: Int)
    fun onLandingPageClosed()
    fun onLandingPageOpened(openInExternalBrowser: Boolean)
    fun onInterstitialClosed()
    fun onInterstitialWillBeClosed()
    fun onAdClosed()
    fun onEffectChange(effect: String)
}
