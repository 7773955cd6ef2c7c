package com.tellelin.app.ui.screens.pages

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.data.model.CheckItem
import com.tellelin.app.data.model.CheckStatus
import com.tellelin.app.ui.theme.AeroColors

// A tappable card showing one check item with its status icon, title, detail and
// an optional action chip.
@Composable
fun CheckItemRow(
    item: CheckItem,
    onAction: ((CheckActionKind) -> Unit)?,
) {
    // Plain remember, so the expanded flag resets whenever this row leaves composition.
    var expanded by remember { mutableStateOf(false) }
    val color = item.status.color()
    // Only failing and warning items get a visible outline; other statuses draw a transparent one.
    val border = if (item.status == CheckStatus.FAIL || item.status == CheckStatus.WARN) {
        color.copy(alpha = 0.35f)
    } else {
        Color.Transparent
    }
    // Padding comes last so the background, border and tap target all cover the padded area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AeroColors.paperElevated, RoundedCornerShape(10.dp))
            .border(1.dp, border, RoundedCornerShape(10.dp))
            // Expand/collapse on tap.
            .clickable { expanded = !expanded }
            .animateContentSize()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.Top) {
            // Exhaustive over CheckStatus, so a new status will not compile until it has an icon
            // here.
            Icon(
                imageVector = when (item.status) {
                    CheckStatus.FAIL -> Icons.Filled.Cancel
                    CheckStatus.WARN -> Icons.Filled.Warning
                    CheckStatus.PASS -> Icons.Filled.CheckCircle
                    CheckStatus.INFO -> Icons.Filled.Info
                },
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = color,
            )
            Column(
                modifier = Modifier
                    .padding(start = 10.dp),
            ) {
                Text(item.title, color = AeroColors.textHigh, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                if (item.detail.isNotEmpty()) {
                    // Only PASS details collapse to two lines until tapped; FAIL, WARN and INFO
                    // details always show in full.
                    Text(
                        item.detail,
                        color = AeroColors.textMedium,
                        fontSize = 12.sp,
                        lineHeight = 17.sp,
                        maxLines = if (!expanded && item.status == CheckStatus.PASS) 2 else Int.MAX_VALUE,
                    )
                }
            }
        }
        val kind = item.actionKind()
        // The chip appears only when the item has an action and a callback is supplied; a null
        // onAction hides it even for actionable items.
        if (kind != null && onAction != null) {
            // Info and pass items paint their action in the primary colour.
            val actionColour = if (item.status == CheckStatus.INFO || item.status == CheckStatus.PASS) {
                AeroColors.primary
            } else {
                color
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // This nested clickable consumes its own taps, so pressing the chip fires onAction
                // without toggling the card's expansion.
                Row(
                    modifier = Modifier
                        .background(actionColour.copy(alpha = 0.12f), RoundedCornerShape(50))
                        .clickable { onAction(kind) }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(kind.label, color = actionColour, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                        contentDescription = null,
                        modifier = Modifier.padding(start = 4.dp).size(10.dp),
                        tint = actionColour,
                    )
                }
            }
        }
    }
}
