/*
 * Holds small shared UI pieces for the trips tab. AppTheme and AppIcons give local names to a
 * theme colour and to two Material icons. SettingsCard and ActionRow are containers that become
 * clickable only when a callback is passed. Without one they add no click handling, so a row can
 * also serve as a plain label.
 */
package com.tellelin.app.ui.screens.trips

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.EditCalendar
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.ui.screens.pages.aeroCard
import com.tellelin.app.ui.theme.AeroColors
import com.tellelin.app.ui.theme.textSecondary

// Tokens and rows of the trips tab.

object AppTheme {
    /**
     * Aliases the theme's textSecondary colour, so code in this tab can refer to
     * AppTheme.secondaryText.
     */
    val secondaryText = textSecondary
}

object AppIcons {
    /**
     * Points the Schengen name at the Material Public globe icon, and CalendarPlus at
     * EditCalendar.
     */
    val Schengen: ImageVector = Icons.Filled.Public
    val CalendarPlus: ImageVector = Icons.Filled.EditCalendar
}

@Composable
fun SettingsCard(onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    // A null onClick inserts an empty Modifier, so the card has no click handling or ripple. The
    // clickable part is chained before aeroCard.
    Column(
        Modifier.then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier).aeroCard(),
        content = content,
    )
}

@Composable
fun ActionRow(label: String, icon: ImageVector, onClick: (() -> Unit)? = null) {
    // Clickability is added only when onClick is non-null, the same rule SettingsCard follows.
    Row(
        Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null content description leaves the icon out of accessibility output; the label Text
        // carries the meaning.
        Icon(icon, null, tint = AeroColors.primary, modifier = Modifier.size(20.dp))
        // weight(1f) lets the label take all the width left over, which pushes the chevron to the
        // row's end.
        Text(label, modifier = Modifier.weight(1f).padding(start = 12.dp), color = AeroColors.textHigh, fontSize = 15.sp)
        Icon(Icons.Filled.ChevronRight, null, tint = AeroColors.textMuted, modifier = Modifier.size(18.dp))
    }
}
