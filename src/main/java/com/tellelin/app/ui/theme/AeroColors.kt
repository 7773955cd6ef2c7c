package com.tellelin.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Legacy palette bridge.
 *
 * These semantic tokens keep older component/widget code source-compatible while routing
 * every colour to the current palette.
 */
object AeroColors {
    val paperBase = Color(0xFFF6F4EE)
    val paperCard = Color(0xFFFFFFFF)
    val paperElevated = Color(0xFFFBFAF7)

    val inkNavy = Color(0xFF0B1A3E)
    val primary = Color(0xFF4F46E5)
    val primaryLight = Color(0xFF6366F1)
    val goldPrimary = Color(0xFFB8860B)
    val safeEmerald = Color(0xFF10B981)
    val alertAmber = Color(0xFFF59E0B)
    val dangerCrimson = Color(0xFFEF4444)

    val textHigh = inkNavy
    val textMedium = Color(0xFF5B6478)
    val textMuted = Color(0xFF94A3B8)

    /**
     * Colour literals are ARGB: 0x14 is about 8% alpha and 0x0D about 5% over inkNavy, while 0x59
     * is about 35% over primary.
     */
    val borderSubtle = Color(0x140B1A3E)
    val borderMuted = Color(0x0D0B1A3E)
    val borderActive = Color(0x594F46E5)

    /**
     * Same value as inkNavy but a separate literal, so changing inkNavy leaves the hero gradient
     * unchanged.
     */
    val heroNavyTop = Color(0xFF0B1A3E)
    val heroNavyMid = Color(0xFF162D6B)
    val heroNavyBottom = Color(0xFF1E3A7A)
    val heroGold = Color(0xFFF4D58D)
    val heroGreen = Color(0xFF34D399)

    // Legacy token names preserved for existing call sites.
    val spaceMidnight = paperBase
    val spaceCard = paperCard
    val spaceCardElevated = paperElevated
    val spaceBorder = borderSubtle
    val spaceBorderActive = borderActive
    val aeroCyan = primary
    val alertRed = dangerCrimson
    val paper = paperBase
    val paperInner = paperElevated
    val textPlaceholder = textMuted
}
