// Stand-in for AATKit's CMPImplementation, the base of its consent-management adapters, with the
// CMPDelegate that an adapter reports to.
package com.taltator.addapptr.internal

import android.app.Activity
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.ManagedConsent.ManagedConsentState
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.module.Logger

abstract class CMPImplementation {

    var isSuccessfullyInitialized = false
        private set

    /** True when every named class of the CMP's library is present. */
    protected fun checkRequiredClasses(vararg classNames: String) = classNames.all { name ->
        try {
            Class.forName(name)
            true
        } catch (e: ClassNotFoundException) {
            Logger.e(this, "Class $name of the CMP library is missing", e)
            false
        }
    }

    protected fun onSuccessfulInitialization() {
        isSuccessfullyInitialized = true
    }

    abstract fun showIfNeeded(activity: Activity)
    abstract fun editConsent(activity: Activity)
    abstract fun setDelegate(delegate: CMPDelegate)
    abstract fun getConsentForNetwork(network: AdNetwork): NonIABConsent
    abstract fun reload(activity: Activity)

    interface CMPDelegate {
        fun onConsentUpdated(state: ManagedConsentState)
        fun onCMPFailedToLoad(error: String)
        fun onCMPFailedToShow(error: String)
        fun CMPNeedsUI()
    }
}
