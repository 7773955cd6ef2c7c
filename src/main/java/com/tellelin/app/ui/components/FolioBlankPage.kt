/*
 * Draws a full-width, 120dp-high placeholder card: a cream fill under a subtle 1dp border.
 */
package com.tellelin.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tellelin.app.ui.theme.AeroColors
import com.tellelin.app.ui.theme.cream

/** An empty folio page: the plain card shape that documents fill in once added. */
@Composable
fun FolioBlankPage() {
    // Background and border share this one shape, so their 16dp corners line up exactly.
    val shape = RoundedCornerShape(16.dp)
    Box(
        Modifier
            .fillMaxWidth()
            .height(120.dp)
            .background(cream, shape)
            .border(1.dp, AeroColors.borderSubtle, shape),
    )
}
