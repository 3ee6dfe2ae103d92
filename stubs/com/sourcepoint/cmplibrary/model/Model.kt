// Stand-in for Sourcepoint's consent library (cmplibrary): ConsentAction (what the user did in a
// message) and PMTab (the tab the privacy manager opens on).
package com.sourcepoint.cmplibrary.model

class ConsentAction

enum class PMTab { DEFAULT }
