/*
 * Builds a CMPSourcePoint in a Robolectric Unity activity and records each delegate callback as a
 * string, in call order. It works the consent view through its checkboxes, found by label, and its
 * last child, which saves. The tests cover a first load that needs the UI, granting and then
 * withdrawing consent per network, a second instance that gets the saved choice back without
 * showing anything, and load and show failures while offline. Callbacks only arrive once the main
 * looper runs, so each step that expects an event calls idle first.
 */
package com.taltator.addapptr.consent

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.CheckBox
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.ManagedConsent.ManagedConsentState
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.CMPImplementation
import com.unity3d.player.UnityPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CMPSourcePointTest {
    /**
     * Each assertion compares the whole list, so both the order and the number of callbacks
     * matter.
     */
    private val events = mutableListOf<String>()
    private lateinit var activity: Activity

    @Before
    fun startGame() {
        activity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
    }

    /**
     * The delegate is set after construction, yet the load's "needs UI" event is still recorded
     * once idle() runs, so the load reports back through the main looper.
     */
    private fun newCmp() = CMPSourcePoint(activity, 22, 4711, "canasta.example", "pm-1").also {
        it.setDelegate(object : CMPImplementation.CMPDelegate {
            override fun onConsentUpdated(state: ManagedConsentState) {
                events.add("consent $state")
            }

            override fun onCMPFailedToLoad(error: String) {
                events.add("failed to load: $error")
            }

            override fun onCMPFailedToShow(error: String) {
                events.add("failed to show: $error")
            }

            override fun CMPNeedsUI() {
                events.add("needs UI")
            }
        })
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun content() = activity.findViewById<ViewGroup>(android.R.id.content)!!

    /** The views of the consent view shown last in the activity. */
    private fun consentViews() = (content().getChildAt(content().childCount - 1) as ViewGroup).let { view ->
        (0 until view.childCount).map { view.getChildAt(it) }
    }

    /**
     * getValue throws for a label that is not shown, so a changed label makes the test fail at
     * this lookup.
     */
    private fun boxes() = consentViews().filterIsInstance<CheckBox>().associateBy { it.text.toString() }

    private fun save() = consentViews().last().performClick()

    /**
     * The order is fixed so it matches the expected lists: AppLovin MAX, Facebook, Unity, AdMob.
     */
    private fun consents(cmp: CMPSourcePoint) =
        listOf(AdNetwork.APPLOVINMAX, AdNetwork.FACEBOOK, AdNetwork.UNITY, AdNetwork.ADMOB).map { cmp.getConsentForNetwork(it) }

    @Test
    fun loadsShowsAndEditsConsentPerNetwork() {
        val cmp = newCmp()
        idle()
        assertEquals(listOf("needs UI"), events)
        // Before any choice is made, every network's consent is WITHHELD.
        assertEquals(List(4) { NonIABConsent.WITHHELD }, consents(cmp))
        // The child count is kept so the test can check that saving removes the consent view
        // again.
        val before = content().childCount

        // The view is shown without idling, since boxes() reads it right away.
        cmp.showIfNeeded(activity)
        boxes().getValue("AppLovin").isChecked = true
        boxes().getValue("Meta Audience Network").isChecked = true
        save()
        assertEquals(before, content().childCount)
        // Checking two of the boxes is reported as CUSTOM, and only the two checked networks
        // become OBTAINED.
        assertEquals(listOf("needs UI", "consent CUSTOM"), events)
        assertEquals(listOf(NonIABConsent.OBTAINED, NonIABConsent.OBTAINED, NonIABConsent.WITHHELD, NonIABConsent.WITHHELD), consents(cmp))

        cmp.editConsent(activity)
        idle()
        // The edit view opens with the earlier choice still checked.
        assertEquals(true, boxes().getValue("AppLovin").isChecked)
        boxes().values.forEach { it.isChecked = false }
        save()
        // Unchecking every box is reported as WITHHELD.
        assertEquals(listOf("needs UI", "consent CUSTOM", "consent WITHHELD"), events)
        assertEquals(List(4) { NonIABConsent.WITHHELD }, consents(cmp))
    }

    @Test
    fun consentGivenBeforeComesBackWithoutMessage() {
        val cmp = newCmp()
        idle()
        cmp.showIfNeeded(activity)
        boxes().values.forEach { it.isChecked = true }
        save()
        // The list is cleared so that only the second instance's callbacks are compared.
        events.clear()

        val next = newCmp()
        idle()
        // The saved all-checked choice outlives the first instance: the new one reports OBTAINED
        // at once and never asks for UI.
        assertEquals(listOf("consent OBTAINED"), events)
        assertEquals(NonIABConsent.OBTAINED, next.getConsentForNetwork(AdNetwork.UNITY))
    }

    @Test
    fun failuresAreReportedAsLoadOrShowFailures() {
        // No active network makes the load fail; editConsent then reports a show failure with the
        // same exception text.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val cmp = newCmp()
        idle()
        cmp.editConsent(activity)
        idle()
        assertEquals(listOf("failed to load: java.net.ConnectException: No internet connection",
            "failed to show: java.net.ConnectException: No internet connection"), events)
    }
}
