/*
 * Groups accessible countries under one region, using the region's display name as the id.
 */
package com.tellelin.app.data.model

data class RegionSummary(
    val region: PassportPowerRegion,
    val countries: List<AccessibleCountry>
) {
    val id: String get() = region.displayName
}
