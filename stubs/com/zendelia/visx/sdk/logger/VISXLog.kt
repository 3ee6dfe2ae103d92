// Stand-in for the Visx SDK's VISXLog: writes to android.util.Log under the tag "VISX".
package com.zendelia.visx.sdk.logger

import android.util.Log

object VISXLog {
    private const val TAG = "VISX"

    infix fun logDebug(message: String) {
        Log.d(TAG, message)
    }

    infix fun logError(message: String) {
        Log.e(TAG, message)
    }
}
