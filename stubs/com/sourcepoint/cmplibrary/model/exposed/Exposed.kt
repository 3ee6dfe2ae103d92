// Stand-in for Sourcepoint's consent library (cmplibrary): SpConfig and the consents it reports
// (SPConsents, with the GDPR grants per vendor).
package com.sourcepoint.cmplibrary.model.exposed

class SpConfig(val accountId: Int, val propertyId: Int, val propertyName: String, val messageTimeout: Long)

class SPConsents(val gdpr: SPGDPRConsent?)

class SPGDPRConsent(val consent: GDPRConsent)

class GDPRConsent(val grants: Map<String, GDPRPurposeGrants>)

class GDPRPurposeGrants(val granted: Boolean)
