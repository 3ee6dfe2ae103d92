// Stand-in for AATKit's PlacementConfig, a placement's settings from the AATKit server. That
// server is not part of this build, so no config carries any setting.
package com.taltator.addapptr.internal.config

class PlacementConfig
