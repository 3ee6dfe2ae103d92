// Stand-in for AATKit's BannerCacheConfiguration: the placement and size of a banner cache, its
// delegate, the request it loads with, whether it loads one banner more at start and the minimum
// delay between two consumed banners.
package com.taltator.addapptr;

public class BannerCacheConfiguration {
    private final String placementName;
    private final int size;
    private BannerCache.CacheDelegate delegate;
    private BannerRequest requestConfiguration;
    private boolean shouldCacheAdditionalAdAtStart;
    private int minDelaySeconds;

    public BannerCacheConfiguration(String placementName, int size) {
        this.placementName = placementName;
        this.size = size;
    }

    public BannerCacheConfiguration(BannerCacheConfiguration other) {
        this(other.placementName, other.size);
        delegate = other.delegate;
        requestConfiguration = other.requestConfiguration;
        shouldCacheAdditionalAdAtStart = other.shouldCacheAdditionalAdAtStart;
        minDelaySeconds = other.minDelaySeconds;
    }

    public String getPlacementName() {
        return placementName;
    }

    public int getSize() {
        return size;
    }

    public BannerCache.CacheDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(BannerCache.CacheDelegate delegate) {
        this.delegate = delegate;
    }

    public BannerRequest getRequestConfiguration() {
        return requestConfiguration;
    }

    public void setRequestConfiguration(BannerRequest requestConfiguration) {
        this.requestConfiguration = requestConfiguration;
    }

    public boolean getShouldCacheAdditionalAdAtStart() {
        return shouldCacheAdditionalAdAtStart;
    }

    public void setShouldCacheAdditionalAdAtStart(boolean shouldCacheAdditionalAdAtStart) {
        this.shouldCacheAdditionalAdAtStart = shouldCacheAdditionalAdAtStart;
    }

    /** The game sets the minimum delay between two consumed banners in seconds. */
    public void setMinDelay(int seconds) {
        minDelaySeconds = seconds;
    }

    public long getMinDelayMillis() {
        return minDelaySeconds * 1000L;
    }
}
