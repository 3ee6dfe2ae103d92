/*
 * Adapts the SourcePoint consent library to CMPImplementation. The constructor builds an SpConfig,
 * creates the library lazily with a LocalClient callback object, and, if the library's classes are
 * present, reads the stored partner list and starts loading the consent message. LocalClient
 * callbacks drive the shared state: onUIReady stores the view and either shows it or asks the
 * delegate for UI, onUIFinished clears it, and onConsentReady refreshes the partner list and
 * reports an overall state. The tryingToShowCMP flag is set by showIfNeeded and editConsent and
 * decides whether errors count as show or load failures.
 */
package com.taltator.addapptr.consent

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.ManagedConsent.ManagedConsentState
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.CMPImplementation
import com.taltator.addapptr.internal.module.Logger
import com.sourcepoint.cmplibrary.NativeMessageController
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure
import com.sourcepoint.cmplibrary.creation.config
import com.sourcepoint.cmplibrary.creation.delegate.spConsentLibLazy
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.PMTab
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.sourcepoint.cmplibrary.model.exposed.SpConfig
import org.json.JSONObject

class CMPSourcePoint(activity: Activity, accountId: Int, propertyId: Int, propertyName: String, private val pmId: String) : CMPImplementation() {

    private val activity = activity
    private var cmpUI: View? = null
    private var delegate: CMPDelegate? = null
    private var enabledAdditionalPartners: List<String>? = null
    /**
     * Set when a show or privacy manager is requested and cleared in onUIFinished.
     */
    private var tryingToShowCMP = false

    internal val cmpConfig: SpConfig = config {
        this.accountId = accountId
        this.propertyName = propertyName
        this.propertyId = propertyId

        messageTimeout = 10000L
    }

    /**
     * The library is built on first access of spConsentLib. LocalClient is an inner class, so its
     * callbacks read and write this instance's fields.
     */
    private val spConsentLibDelegate = spConsentLibLazy {
        this.activity = activity
        spClient = LocalClient()
        spConfig = cmpConfig
    }

    private val spConsentLib: SpConsentLib
        get() = spConsentLibDelegate.value

    private fun updateMorePartnersData(activity: Activity) {
        // Reads the app's default shared-preferences file, named after the package with
        // "_preferences" appended.
        val prefs = activity.getSharedPreferences(activity.packageName + "_preferences", Context.MODE_PRIVATE)
        val moreInfoString = prefs.getString(MORE_PARTNERS_STRING_KEY, null)
        // Reset first, so a missing string leaves no stale list from an earlier read.
        enabledAdditionalPartners = null
        if (moreInfoString != null) {
            // Greedy ".*~" removes everything up to the last "~", then the rest is split on dots,
            // so "1~12.34.56" gives ["12", "34", "56"]. A string without "~" is split whole.
            val moreInfoGroup = moreInfoString.replaceFirst(".*~".toRegex(), "")
            enabledAdditionalPartners = moreInfoGroup.split("\\.".toRegex())
        } else if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "No more partners string found")
        }
    }

    /**
     * Matches by exact string equality, so id 34 matches only an entry "34". A missing list counts
     * as WITHHELD and logs a warning.
     */
    private fun readConsentForProviderId(id: Int): NonIABConsent {
        return enabledAdditionalPartners?.let {
            if (it.contains(id.toString())) {
                NonIABConsent.OBTAINED
            } else {
                NonIABConsent.WITHHELD
            }
        } ?: kotlin.run {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Enabled additional partners list is not available")
            }
            NonIABConsent.WITHHELD
        }
    }

    /**
     * Runs after cmpConfig and spConsentLibDelegate are initialized, because Kotlin runs
     * initializers in declaration order. If the required classes are missing, nothing after the
     * check runs.
     */
    init {
        if (checkRequiredClasses("com.sourcepoint.cmplibrary.SpClient", "com.sourcepoint.cmplibrary.NativeMessageController", "com.sourcepoint.cmplibrary.model.exposed.SpConfig")) {
            onSuccessfulInitialization()
            updateMorePartnersData(activity)
            spConsentLib.loadMessage()
        }
    }

    override fun showIfNeeded(activity: Activity) {
        // Does nothing until onUIReady has supplied a view, nor after onUIFinished.
        cmpUI?.let {
            // The flag makes errors after this point count as show failures.
            tryingToShowCMP = true
            spConsentLib.showView(it)
        }
    }

    override fun editConsent(activity: Activity) {
        tryingToShowCMP = true
        // The privacy manager view arrives through onUIReady, which shows it at once because the
        // flag is already set.
        spConsentLib.loadPrivacyManager(pmId, PMTab.DEFAULT, CampaignType.GDPR)
    }

    override fun setDelegate(delegate: CMPDelegate) {
        this.delegate = delegate
    }

    /**
     * Only these networks have a provider id, and both AppLovin variants share one. Every other
     * network is reported as withheld.
     */
    override fun getConsentForNetwork(network: AdNetwork) = when (network) {
        AdNetwork.APPLOVIN,
        AdNetwork.APPLOVINMAX,
        -> readConsentForProviderId(1301)
        AdNetwork.FACEBOOK -> readConsentForProviderId(89)
        AdNetwork.PUBNATIVE -> readConsentForProviderId(2977)
        AdNetwork.IRONSOURCE -> readConsentForProviderId(2878)
        AdNetwork.UNITY -> readConsentForProviderId(3234)
        AdNetwork.VUNGLE2 -> readConsentForProviderId(2707)
        else -> {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "No mapping for network $network available, treating consent as withheld")
            }
            NonIABConsent.WITHHELD
        }
    }

    override fun reload(activity: Activity) {}

    companion object {

        private const val MORE_PARTNERS_STRING_KEY = "IABTCF_AddtlConsent"
    }

    inner class LocalClient : SpClient {

        override fun onAction(view: View, consentAction: ConsentAction): ConsentAction {
            return consentAction
        }

        /**
         * The partner list is refreshed first, so getConsentForNetwork sees the newest stored
         * string.
         */
        override fun onConsentReady(consent: SPConsents) {
            updateMorePartnersData(activity)
            consent.gdpr?.consent?.grants?.let {
                val allowedIds = it.filterValues { v -> v.granted }.keys
                val deniedIds = it.filterValues { v -> !v.granted }.keys
                // Two granted and one denied gives CUSTOM, only granted gives OBTAINED, only
                // denied gives WITHHELD, and an empty map gives UNKNOWN. Missing GDPR grants also
                // report UNKNOWN.
                val state = when {
                    allowedIds.isNotEmpty() && deniedIds.isNotEmpty() -> ManagedConsentState.CUSTOM
                    allowedIds.isNotEmpty() -> ManagedConsentState.OBTAINED
                    deniedIds.isNotEmpty() -> ManagedConsentState.WITHHELD
                    else -> ManagedConsentState.UNKNOWN
                }
                delegate?.onConsentUpdated(
                    state,
                )
            } ?: kotlin.run {
                delegate?.onConsentUpdated(ManagedConsentState.UNKNOWN)
            }
        }

        override fun onMessageReady(message: JSONObject) {}

        override fun onError(error: Throwable) {
            // The same library error reaches the delegate as a show failure while a show is
            // pending and as a load failure otherwise.
            if (tryingToShowCMP) {
                delegate?.onCMPFailedToShow(error.toString())
            } else {
                delegate?.onCMPFailedToLoad(error.toString())
            }
        }

        override fun onNativeMessageReady(message: MessageStructure, messageController: NativeMessageController) {}

        override fun onNoIntentActivitiesFound(url: String) {}

        override fun onSpFinished(sPConsents: SPConsents) {}

        override fun onUIFinished(view: View) {
            // Cleared so later errors are reported as load failures and showIfNeeded does not show
            // the finished view again.
            tryingToShowCMP = false
            cmpUI = null
            spConsentLib.removeView(view)
        }

        /**
         * A view that arrives after a show request is shown immediately. Otherwise it is kept for
         * a later showIfNeeded, and the delegate is told that UI is needed.
         */
        override fun onUIReady(view: View) {
            cmpUI = view
            if (tryingToShowCMP) {
                spConsentLib.showView(view)
            } else {
                delegate?.CMPNeedsUI()
            }
        }
    }
}
