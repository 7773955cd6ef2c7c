/*
 * Three passport types, each with a flag emoji and short name, mapped to country lists held on
 * PassportPowerCalculator.
 */
package com.tellelin.app.data.model

enum class PassportType(val flag: String, val shortName: String) {
    CHINA("🇨🇳", "中国"),
    HONG_KONG("🇭🇰", "中国香港"),
    MACAU("🇲🇴", "中国澳门");

    /**
     * The list is looked up on every read, and the exhaustive when needs a branch for each new
     * type.
     */
    val countries: List<AccessibleCountry>
        get() = when (this) {
            CHINA -> PassportPowerCalculator.chinesePassportBaseCountries
            HONG_KONG -> PassportPowerCalculator.hongKongCountries
            MACAU -> PassportPowerCalculator.macauCountries
        }
}
