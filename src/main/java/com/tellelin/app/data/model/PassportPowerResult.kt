/*
 * Bundles one passport-power calculation: counts, per-country access, region summaries,
 * percentile, tier and visa highlights, with a fresh UUID for each instance.
 */
package com.tellelin.app.data.model

import java.util.UUID

/**
 * 护照实力计算结果。
 */
data class PassportPowerResult(
    val id: UUID = UUID.randomUUID(),
    val totalAccessibleCount: Int,
    val heldVisaCount: Int,
    val countries: List<AccessibleCountry>,
    val regionSummaries: List<RegionSummary>,
    val percentile: Int,
    val tier: PassportPrestigeTier,
    val visaHighlights: List<VisaHighlight>,
) {
    /**
     * Both lists filter countries again on every read and are not cached.
     */
    val heldVisaCountries: List<AccessibleCountry>
        get() = countries.filter { it.accessType == CountryAccessType.HELD_VISA }

    val transitVisaCountries: List<AccessibleCountry>
        get() = countries.filter { it.accessType == CountryAccessType.TRANSIT_VISA }
}
