// Stand-in for Sourcepoint's consent library (cmplibrary): MessageStructure, a native message.
package com.sourcepoint.cmplibrary.core.nativemessage

class MessageStructure
