// Stand-in for Sourcepoint's consent library (cmplibrary): SpConsentLib. Loading the message
// shows a plain consent view (one check box per vendor and a save button) unless consent was
// given before; the privacy manager shows the same view with the consent given so far. The
// consent given there is stored as the IAB additional-consent string ("1~" and the consented
// vendors' ids, joined by '.') in the default shared preferences and comes back through the
// SpClient callbacks. Without a network connection the library reports an error instead.
package com.sourcepoint.cmplibrary

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.PMTab
import com.sourcepoint.cmplibrary.model.exposed.GDPRConsent
import com.sourcepoint.cmplibrary.model.exposed.GDPRPurposeGrants
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.sourcepoint.cmplibrary.model.exposed.SPGDPRConsent
import com.sourcepoint.cmplibrary.model.exposed.SpConfig
import java.net.ConnectException

interface SpConsentLib {
    fun loadMessage()
    fun loadPrivacyManager(pmId: String, pmTab: PMTab, campaignType: CampaignType)
    fun showView(view: View)
    fun removeView(view: View)
}

@Suppress("DEPRECATION")
internal class SpConsentLibImpl(private val activity: Activity, private val client: SpClient,
                                private val config: SpConfig) : SpConsentLib {

    private val handler = Handler(Looper.getMainLooper())
    private val prefs = activity.getSharedPreferences(activity.packageName + "_preferences", Context.MODE_PRIVATE)

    override fun loadMessage() = load("Consent for ${config.propertyName}", true)

    override fun loadPrivacyManager(pmId: String, pmTab: PMTab, campaignType: CampaignType) =
        load("Privacy settings ($pmId) for ${config.propertyName}", false)

    override fun showView(view: View) {
        activity.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun removeView(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    private fun load(title: String, onlyWithoutConsent: Boolean) {
        handler.post {
            val consented = consentedVendors()
            when {
                activity.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected != true ->
                    client.onError(ConnectException("No internet connection"))
                onlyWithoutConsent && consented != null -> consentReady(consented)
                else -> client.onUIReady(consentView(title, consented.orEmpty()))
            }
        }
    }

    private fun consentView(title: String, consented: List<String>): View {
        val view = LinearLayout(activity)
        view.orientation = LinearLayout.VERTICAL
        view.addView(TextView(activity).also { it.text = title })
        val boxes = VENDORS.map { (id, name) ->
            CheckBox(activity).also {
                it.text = name
                it.isChecked = id in consented
                view.addView(it)
            }
        }
        view.addView(Button(activity).also {
            it.text = "Save"
            it.setOnClickListener {
                client.onAction(view, ConsentAction())
                val granted = VENDORS.keys.filterIndexed { i, _ -> boxes[i].isChecked }
                prefs.edit().putString(ADDITIONAL_CONSENT_KEY, "1~" + granted.joinToString(".")).commit()
                client.onUIFinished(view)
                consentReady(granted)
            }
        })
        return view
    }

    private fun consentReady(granted: List<String>) {
        val consents = SPConsents(SPGDPRConsent(GDPRConsent(VENDORS.keys.associateWith { GDPRPurposeGrants(it in granted) })))
        client.onConsentReady(consents)
        client.onSpFinished(consents)
    }

    /** The vendors consented to before, or null when no consent was given yet. */
    private fun consentedVendors() = prefs.getString(ADDITIONAL_CONSENT_KEY, null)
        ?.substringAfter('~')?.split('.')?.filter { it.isNotEmpty() }

    companion object {
        private const val ADDITIONAL_CONSENT_KEY = "IABTCF_AddtlConsent"

        /** The vendors of this stand-in's message: Google ATP provider ids and names. */
        private val VENDORS = linkedMapOf(
            "89" to "Meta Audience Network",
            "1301" to "AppLovin",
            "2707" to "Vungle",
            "2878" to "ironSource",
            "2977" to "PubNative",
            "3234" to "Unity Ads"
        )
    }
}
