/*
 * Five prestige tiers ordered from BASE to ELITE, each with a display name, an icon name and hex
 * colours for a solid fill and a two-stop gradient.
 */
package com.tellelin.app.data.model

enum class PassportPrestigeTier(
    val displayName: String,
    val icon: String,
    val colorHex: String,
    val gradientColors: Pair<String, String>
) {

    BASE("探索起步", "globe", "94A3B8", Pair("94A3B8", "64748B")),

    STARTER("旅行新秀", "airplane", "3B82F6", Pair("3B82F6", "2563EB")),

    /**
     * Both gradient stops are the same hex, so this tier's gradient shows as a flat colour.
     */
    EXPLORER("出境达人", "globe.americas.fill", "2F5D50", Pair("2F5D50", "2F5D50")),

    ADVANCED("环球旅行家", "star.fill", "F59E0B", Pair("F59E0B", "D97706")),

    ELITE("全球精英", "crown.fill", "F4D58D", Pair("F4D58D", "D4A843"))
}
