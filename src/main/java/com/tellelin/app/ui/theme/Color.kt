/*
 * Exposes short top-level colour names for shared use. Each one reads an AeroColors token instead
 * of defining its own value.
 */
package com.tellelin.app.ui.theme

import androidx.compose.ui.graphics.Color

val bg: Color = AeroColors.paperBase
val cream: Color = AeroColors.paperCard
val ink: Color = AeroColors.primary
val textPrimary: Color = AeroColors.textHigh
val textSecondary: Color = AeroColors.textMedium
val textDisabled: Color = AeroColors.textMuted
val Border: Color = AeroColors.borderSubtle
val StampRed: Color = AeroColors.dangerCrimson
val GoldAccent: Color = AeroColors.goldPrimary
val Moss: Color = AeroColors.safeEmerald
/**
 * Success and Danger alias other names in this file, so they follow Moss and StampRed.
 */
val Success: Color = Moss
val Warning: Color = AeroColors.alertAmber
val Danger: Color = StampRed
