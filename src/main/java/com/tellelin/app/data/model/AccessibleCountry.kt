/*
 * Describes one destination entry with flag, region and access type; blank strings mean no English
 * name or stay.
 */
package com.tellelin.app.data.model

data class AccessibleCountry(
    val id: String,
    val name: String,
    val flag: String,
    val region: PassportPowerRegion,
    val accessType: CountryAccessType,
    val englishName: String = "",
    val maxStay: String = "",
    val note: String? = null,
    val isNew: Boolean = false
)
