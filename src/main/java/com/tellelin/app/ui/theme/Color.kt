package com.tellelin.app.ui.theme

import androidx.compose.ui.graphics.Color

val Bg: Color = AeroColors.paperBase
val Cream: Color = AeroColors.paperCard
val Ink: Color = AeroColors.primary
val TextPrimary: Color = AeroColors.textHigh
val TextSecondary: Color = AeroColors.textMedium
val TextDisabled: Color = AeroColors.textMuted
val Border: Color = AeroColors.borderSubtle
val StampRed: Color = AeroColors.dangerCrimson
val GoldAccent: Color = AeroColors.goldPrimary
val Moss: Color = AeroColors.safeEmerald
/**
 * Success and Danger alias other top-level tokens, so recolouring Moss or StampRed recolours them
 * too.
 */
val Success: Color = Moss
val Warning: Color = AeroColors.alertAmber
val Danger: Color = StampRed
