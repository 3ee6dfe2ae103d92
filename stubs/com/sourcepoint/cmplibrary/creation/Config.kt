// Stand-in for Sourcepoint's consent library (cmplibrary): the config builder.
package com.sourcepoint.cmplibrary.creation

import com.sourcepoint.cmplibrary.model.exposed.SpConfig

class SpConfigDataBuilder {
    var accountId = 0
    var propertyId = 0
    var propertyName = ""
    var messageTimeout = 0L
}

fun config(block: SpConfigDataBuilder.() -> Unit): SpConfig =
    SpConfigDataBuilder().apply(block).run { SpConfig(accountId, propertyId, propertyName, messageTimeout) }
