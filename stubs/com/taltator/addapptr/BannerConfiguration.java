// Stand-in for AATKit's BannerConfiguration: how a banner placement behaves.
package com.taltator.addapptr;

public class BannerConfiguration {
    private boolean manualAdSpaceCounting;

    /** With manual counting the placement counts an ad space only when told, not per request. */
    public void setManualAdSpaceCounting(boolean manualAdSpaceCounting) {
        this.manualAdSpaceCounting = manualAdSpaceCounting;
    }

    public boolean isManualAdSpaceCounting() {
        return manualAdSpaceCounting;
    }
}
