package com.brasavo.smarty.sdk.internal.utils;

import com.brasavo.smarty.sdk.SmartyProvider;

/**
 * Remembers whether Smarty was initialized when this handler was created.
 * Create and destroy logic should only be performed if it was.
 */
public class SmartyActivityApplicationRestoreHandler {
    private boolean smartyInitialized;

    /**
     * Initialization state is read once, here. Both methods return this snapshot even if Smarty is
     * initialized later.
     */
    public SmartyActivityApplicationRestoreHandler() {
        smartyInitialized = SmartyProvider.isInitialized();
    }

    public boolean shouldPerformCreate() {
        return smartyInitialized;
    }

    public boolean shouldPerformDestroy() {
        return smartyInitialized;
    }
}
