// Stand-in for AATKit's internal Ad: here only its expiration listener, which a banner tells when
// it has expired.
package com.taltator.addapptr.internal.ad

interface Ad {
    fun interface ExpirationListener {
        fun exceededAdExpirationLimit()
    }
}
