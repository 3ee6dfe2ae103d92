// Stand-in for AATKit's BannerSize: the banner sizes a placement can ask for.
package com.taltator.addapptr

enum class BannerSize { Banner320x53, MultipleSizes }
