/*
 * Holds a mutable global theme that starts as a built-in gold palette and can be replaced at
 * runtime by assigning another colour set to current.
 */
package com.valnofen.shared.ui

import androidx.compose.ui.graphics.Color

/**
 * 主题提供者
 * 全局单例，允许运行时覆盖
 */
object AigoThemeProvider {

    /** 默认主题颜色，各 App 可替换 */
    var current: AigoThemeColors = DefaultThemeColors

    /**
     * Private, so once current is replaced, callers cannot refer back to these defaults.
     */
    private object DefaultThemeColors : AigoThemeColors {
        override val primary = Color(0xFFD4AF37)
        override val primaryGradientStart = Color(0xFFD4AF37)
        override val primaryGradientEnd = Color(0xFFF4D58D)
        override val background = Color(0xFFF5F5F5)
        override val cardBackground = Color.White
        override val textPrimary = Color(0xFF1A1A1A)
        override val textSecondary = Color(0xFF666666)
    }
}
