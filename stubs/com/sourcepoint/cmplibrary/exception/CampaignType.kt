// Stand-in for Sourcepoint's consent library (cmplibrary): CampaignType.
package com.sourcepoint.cmplibrary.exception

enum class CampaignType { GDPR }
