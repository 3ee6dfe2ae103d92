/*
 * Reads two per-placement settings from the app manifest's meta-data when the object is built: a
 * collapsible banner position and a minimum delay in seconds. It then throttles collapsible banner
 * requests. Callers check canLoadCollapsibleBanner before a request and call
 * didRequestCollapsibleBanner after it, which stamps the time that later checks measure against.
 * Without a recognized position, loading is never allowed.
 */
package com.taltator.addapptr.internal

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import java.util.Date

internal class AdCollapsableBannerLoader(context: Context, placementName: String) {

    enum class CollapsiblePosition(val value: String) {
        TOP("top"),
        BOTTOM("bottom")
    }

    val position: CollapsiblePosition? =
        getCollapsiblePositionFromMetaData(context, placementName)
    val minDelayInSeconds: Int =
        getMinDelayBetweenCollapsibleBannersInSecondsFromMetaData(context, placementName)
            ?: 0
    private var lastRequestTimeStamp: Long = 0

    fun canLoadCollapsibleBanner(): Boolean {
        if (position == null)
            return false

        // The comparison is strict: with a 30 s delay, 30000 ms after the stamp gives false and
        // 30001 ms gives true. The stamp starts at 0, so the first check passes.
        return Date().time - lastRequestTimeStamp > minDelayInSeconds * 1000
    }

    fun didRequestCollapsibleBanner() {
        lastRequestTimeStamp = Date().time
    }

    private fun getCollapsiblePositionFromMetaData(
        context: Context,
        placementName: String
    ): CollapsiblePosition? {
        return try {
            val applicationInfo: ApplicationInfo =
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
            val bundle: Bundle = applicationInfo.metaData
            // For placement "main" the key is "main.collapsiblePosition". Only the exact values
            // "top" and "bottom" match.
            val stringValue: String? = bundle.getString("$placementName.collapsiblePosition")
            when (stringValue) {
                CollapsiblePosition.TOP.value -> CollapsiblePosition.TOP
                CollapsiblePosition.BOTTOM.value -> CollapsiblePosition.BOTTOM
                else -> null
            }
        } catch (e: Exception) {
            // Any failure here, such as a missing meta-data bundle, turns collapsible banners off
            // for this placement.
            null
        }
    }

    private fun getMinDelayBetweenCollapsibleBannersInSecondsFromMetaData(
        context: Context,
        placementName: String
    ): Int? {
        return try {
            val ai = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            val bundle = ai.metaData!!
            // Bundle.getInt returns 0 when the key is absent or not an int, so the fallback 0
            // above only applies when an exception is thrown.
            bundle.getInt("$placementName.minDelayBetweenCollapsibleBannersInSeconds")
        } catch (e: Exception) {
            null
        }
    }
}
