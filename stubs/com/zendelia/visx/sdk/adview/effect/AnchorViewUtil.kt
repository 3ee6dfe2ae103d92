// Stand-in for the Visx SDK's AnchorViewUtil: finds the anchor view of an ad, the nearest
// ScrollView among its parents, that scroll effects attach to.
package com.zendelia.visx.sdk.adview.effect

import android.view.View
import android.widget.ScrollView

object AnchorViewUtil {
    fun findAnchorView(view: View): View? {
        var parent = view.parent
        while (parent is View) {
            if (parent is ScrollView) {
                return parent
            }
            parent = parent.parent
        }
        return null
    }
}
