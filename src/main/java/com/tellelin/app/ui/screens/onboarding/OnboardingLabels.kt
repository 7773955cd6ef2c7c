/*
 * Keeps the onboarding skip label as secondary-coloured text in a RowScope composable that fits a
 * button's content slot.
 */
package com.tellelin.app.ui.screens.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.tellelin.app.ui.theme.textSecondary

internal object OnboardingLabels {
    /**
     * Declared as var, so reassigning it changes the label for every later reader.
     */
    internal var skipLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "跳过",
            color = textSecondary
        )
    }
}
