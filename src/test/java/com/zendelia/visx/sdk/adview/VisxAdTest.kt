/*
 * Builds VisxAd views from an attribute set giving the ad id, size, app domain and interstitial
 * flag, puts them in a Unity activity and lets the main looper run for a second. The ad's text is
 * read from the first child of the ad's first child, or from a dialog's content view for
 * interstitials. The checks cover the shown ad and its anchor, a refresh, an interstitial shown
 * from a banner, a size without a height, and an interstitial view.
 */
package com.zendelia.visx.sdk.adview

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import com.unity3d.player.UnityPlayerActivity
import com.zendelia.visx.sdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VisxAdTest {
    private lateinit var activity: Activity

    @Before
    fun startGame() {
        activity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
    }

    /**
     * Attribute values are all given as strings, so the flag passes through toString.
     */
    private fun visxAd(adSize: String, interstitial: Boolean = false) = VisxAd(activity,
        Robolectric.buildAttributeSet()
            .addAttribute(R.attr.adID, "4711")
            .addAttribute(R.attr.adSize, adSize)
            .addAttribute(R.attr.appDomain, "canasta.example")
            .addAttribute(R.attr.isInterstitial, interstitial.toString())
            .build())

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * A ClassCastException here means the ad's view tree is not two groups deep down to a
     * TextView.
     */
    private fun adText(container: ViewGroup) = ((container.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text.toString()

    private fun dialogAdText() = adText(ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)!!)

    @Test
    fun buildsItsAdManagerWhenAttachedShowsTheAdAndRefreshes() {
        val ad = visxAd("320x50")
        val scroll = ScrollView(activity)
        scroll.addView(ad)
        activity.setContentView(scroll)
        idle()
        assertEquals("320x50 ad of unit 4711 for canasta.example", adText(ad))
        // The anchor is the ScrollView holding the ad, not the activity's content root.
        assertSame(scroll, ad.getAnchorView())

        ad.refresh()
        idle()
        // Two onAdLoadingFinished logs: the first load and the refresh.
        assertEquals(2, ShadowLog.getLogsForTag("VISX").count { it.msg.startsWith("VISX_AD_BANNER: onAdLoadingFinished") })
        // A refresh replaces the content rather than adding to it, so there is still one child.
        assertEquals(1, ad.childCount)

        ad.displayInterstitial("4712", "canasta.example")
        idle()
        // The interstitial is shown in a dialog at 320x480, whatever size the banner was built
        // with.
        assertEquals("320x480 ad of unit 4712 for canasta.example", dialogAdText())
    }

    @Test
    fun aBadSizeSpecKeepsTheWidthAndAnInterstitialViewShowsModally() {
        val ad = visxAd("320x")
        activity.setContentView(ad)
        idle()
        // "320x" keeps the width of 320 and gives a height of 0.
        assertEquals("320x0 ad of unit 4711 for canasta.example", adText(ad))

        val interstitial = visxAd("320x50", interstitial = true)
        activity.setContentView(interstitial)
        idle()
        // An interstitial view adds nothing to itself and shows its ad in a dialog at 320x480
        // instead of the 320x50 it was given.
        assertEquals(0, interstitial.childCount)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("320x480 ad of unit 4711 for canasta.example", dialogAdText())
    }
}
