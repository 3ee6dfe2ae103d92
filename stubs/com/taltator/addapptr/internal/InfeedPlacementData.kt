// Stand-in for AATKit's InfeedPlacementData and its configs handlers: what the placement of a
// banner cache is created with. Whether the cache joins the caches that AATKit resumes and pauses
// with the activity (appendToCaches) is the part this build uses; configs come from the AATKit
// server, which is not part of this build.
package com.taltator.addapptr.internal

import com.taltator.addapptr.BannerSize

class InfeedPlacementData(
    val configsHandler: ConfigsHandler,
    val bannerSize: BannerSize,
    val isAutoLoad: Boolean,
    val appendToCaches: Boolean,
    val refreshConfigDelegate: BannerRefreshConfigDelegate? = null
)

open class ConfigsHandler

class InfeedConfigsHandler : ConfigsHandler()

class AutoLoadConfigsHandler : ConfigsHandler()

class AutoLoadMultiSizeConfigsHandler : ConfigsHandler()
