/*
 * Wraps content in Material 3 using one fixed light colour scheme built mostly from AeroColors
 * tokens. No dark or dynamic scheme is chosen here.
 */
package com.tellelin.app.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Each on-colour is paired with its base role. The two container roles use literal tints, with
 * their matching tokens as foreground.
 */
private val LightColors: ColorScheme = lightColorScheme(
    primary = AeroColors.primary,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFEEEDFC),
    onPrimaryContainer = AeroColors.primary,
    secondary = AeroColors.goldPrimary,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFFFF7DF),
    onSecondaryContainer = AeroColors.goldPrimary,
    background = AeroColors.paperBase,
    onBackground = AeroColors.textHigh,
    surface = AeroColors.paperCard,
    onSurface = AeroColors.textHigh,
    surfaceVariant = AeroColors.paperElevated,
    onSurfaceVariant = AeroColors.textMedium,
    error = AeroColors.dangerCrimson,
    onError = Color.White,
    outline = AeroColors.borderSubtle,
    outlineVariant = AeroColors.borderMuted
)

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // Every call applies the same scheme, whatever the system theme is.
    MaterialTheme(colorScheme = LightColors, content = content)
}
