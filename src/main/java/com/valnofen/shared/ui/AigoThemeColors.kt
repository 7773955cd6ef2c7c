/*
 * Declares the colour set a theme must supply: primary, gradient endpoints, two backgrounds and
 * two text levels.
 */
package com.valnofen.shared.ui

import androidx.compose.ui.graphics.Color

/**
 * 主题颜色接口
 * 各 App 可设置自己的颜色值
 */
interface AigoThemeColors {
    val primary: Color
    val primaryGradientStart: Color
    val primaryGradientEnd: Color
    val background: Color
    val cardBackground: Color
    val textPrimary: Color
    val textSecondary: Color
}
