// Stand-in for Sourcepoint's consent library (cmplibrary): spConsentLibLazy, which builds the
// library on first use from the activity, the app's SpClient and the config.
package com.sourcepoint.cmplibrary.creation.delegate

import android.app.Activity
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.SpConsentLibImpl
import com.sourcepoint.cmplibrary.model.exposed.SpConfig

class SpConsentLibBuilder {
    var activity: Activity? = null
    var spClient: SpClient? = null
    var spConfig: SpConfig? = null
}

fun spConsentLibLazy(block: SpConsentLibBuilder.() -> Unit): Lazy<SpConsentLib> = lazy {
    val builder = SpConsentLibBuilder().apply(block)
    SpConsentLibImpl(requireNotNull(builder.activity) { "activity is missing" },
        requireNotNull(builder.spClient) { "spClient is missing" },
        requireNotNull(builder.spConfig) { "spConfig is missing" })
}
