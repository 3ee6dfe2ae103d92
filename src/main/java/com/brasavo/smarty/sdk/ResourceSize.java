/*
 * Fixed square image sizes in density-independent pixels, converted to device pixels using the
 * system display metrics.
 */
package com.brasavo.smarty.sdk;

import android.content.res.Resources;
import android.util.TypedValue;

public enum ResourceSize {
    SMALL("small", 48),
    NORMAL("normal", 96),
    LARGE("large", 192);

    private String name;
    private int sizeInDip;

    ResourceSize(String name, int sizeInDip) {
        this.name = name;
        this.sizeInDip = sizeInDip;
    }

    String getName() {
        return name;
    }

    public int getWidthInDip() {
        return sizeInDip;
    }

    public int getHeightInDip() {
        return sizeInDip;
    }

    /**
     * The float result is truncated to int: NORMAL is 96 dip, so at density 1.5 it gives 144 px,
     * and LARGE at density 2.0 gives 384 px.
     */
    public int getWidthInPx() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getWidthInDip(), Resources.getSystem().getDisplayMetrics());
    }

    public int getHeightInPx() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getHeightInDip(), Resources.getSystem().getDisplayMetrics());
    }
}
