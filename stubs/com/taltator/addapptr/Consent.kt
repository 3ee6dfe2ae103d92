// Stand-in for AATKit's consent types: the managed-consent states and the non-IAB consent.
package com.taltator.addapptr

class ManagedConsent {
    enum class ManagedConsentState { UNKNOWN, WITHHELD, CUSTOM, OBTAINED }
}

enum class NonIABConsent { OBTAINED, WITHHELD }
