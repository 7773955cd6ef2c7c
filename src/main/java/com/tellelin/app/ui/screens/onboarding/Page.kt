/*
 * Holds the icon, title and body text for one onboarding page.
 */
package com.tellelin.app.ui.screens.onboarding

import androidx.compose.ui.graphics.vector.ImageVector

internal data class Page(
    val icon: ImageVector,
    val title: String,
    val body: String
)
