/*
 * Holds one embassy contact; DestinationRule keeps a list of these, where region is optional.
 */
package com.tellelin.app.data.model

data class EmbassyContact(
    val name: String,
    val phone: String,
    val region: String? = null,
)
