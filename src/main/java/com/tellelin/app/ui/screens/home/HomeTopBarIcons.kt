/*
 * Holds the home top bar's settings icon as a composable in a mutable property, so reassigning
 * settingsIcon changes what later compositions draw.
 */
package com.tellelin.app.ui.screens.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.tellelin.app.ui.theme.textPrimary

internal object HomeTopBarIcons {
    /** Settings icon of the home top bar. */
    internal var settingsIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Settings, contentDescription = "设置", tint = textPrimary)
    }
}
