// Stand-in for AATKit's logger module: writes to android.util.Log under the tag "AATKit", each
// message led by the class of the object (or the class) that logs it.
package com.taltator.addapptr.internal.module

import android.util.Log

object Logger {
    private const val TAG = "AATKit"

    @JvmStatic
    fun isLoggable(level: Int) = Log.isLoggable(TAG, level)

    fun v(caller: Any, message: String) = Log.v(TAG, line(caller, message))

    fun d(caller: Any, message: String) = Log.d(TAG, line(caller, message))

    fun w(caller: Any, message: String, t: Throwable? = null) = Log.w(TAG, line(caller, message), t)

    fun e(caller: Any, message: String, t: Throwable? = null) = Log.e(TAG, line(caller, message), t)

    private fun line(caller: Any, message: String) = "${((caller as? Class<*>) ?: caller.javaClass).name}: $message"
}
