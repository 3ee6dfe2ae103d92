// Stand-in for AATKit's BannerPlacementLayout: the view of one loaded banner, here a plain
// placeholder text. Like a real ad it expires after a while and then tells its expiration listener.
package com.taltator.addapptr

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.module.Timer

class BannerPlacementLayout(context: Context, private val text: String) : FrameLayout(context) {

    private var expirationListener: Ad.ExpirationListener? = null
    private val expiration = Timer(AD_EXPIRATION_MILLIS, { expirationListener?.exceededAdExpirationLimit() }, false, false)

    init {
        addView(TextView(context).also { it.text = text })
        expiration.start()
    }

    fun setExpirationListener(listener: Ad.ExpirationListener?) {
        expirationListener = listener
    }

    fun destroy() {
        expiration.destroy()
        removeAllViews()
    }

    override fun toString() = "BannerPlacementLayout($text)"

    companion object {
        const val AD_EXPIRATION_MILLIS = 60 * 60 * 1000L
    }
}
