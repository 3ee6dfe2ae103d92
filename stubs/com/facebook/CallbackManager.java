// Stands in for the Facebook SDK (com.facebook.CallbackManager). The stand-in's sign-in starts no
// activity, so no activity result is ever Facebook's: onActivityResult handles none.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
