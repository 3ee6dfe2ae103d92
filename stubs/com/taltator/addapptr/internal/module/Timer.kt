// Stand-in for AATKit's timer module: runs its action on a main-thread Handler once the interval
// has passed (and again after each interval when repeating; at start too when firing at once).
package com.taltator.addapptr.internal.module

import android.os.Handler
import android.os.Looper

class Timer(private val interval: Long, private val action: () -> Unit, private val repeating: Boolean,
            private val fireAtStart: Boolean) {

    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            action()
            if (repeating) {
                handler.postDelayed(this, interval)
            }
        }
    }

    fun start() {
        if (fireAtStart) {
            action()
        }
        handler.postDelayed(tick, interval)
    }

    fun destroy() {
        handler.removeCallbacks(tick)
    }
}
