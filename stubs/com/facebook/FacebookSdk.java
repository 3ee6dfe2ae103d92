// Stands in for the Facebook SDK (com.facebook.FacebookSdk): nothing to set up, as the stand-in
// makes no network call.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
