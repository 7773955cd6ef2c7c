package com.tellelin.app.ui.screens.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.data.model.EmbassyContact
import com.tellelin.app.ui.theme.AeroColors

/**
 * Returns the triple in the order copyEmergencyPhone writes it: label, shown phone, dialable
 * phone.
 */
private fun contactValue(state: MutableState<Triple<String, String, String>>): Triple<String, String, String> {
    return state.value
}

/**
 * Writes the label, the phone as shown, and a dialable form. For example, "+1 (202) 555-0100"
 * becomes "+12025550100". The filter drops every other character and keeps a '+' wherever it
 * appears, so a phone with no digits gives an empty dialable form.
 */
private fun copyEmergencyPhone(
    label: String,
    contact: EmbassyContact,
    state: MutableState<Triple<String, String, String>>
) {
    // Stores the label, the phone as shown and a dialable form keeping only '+' and digits
    state.value = Triple(
        label,
        contact.phone,
        contact.phone.filter { it in "+0123456789" }
    )
}

@Composable
private fun ContactRow(
    label: String,
    value: String,
    highlighted: Boolean,
    onClick: () -> Unit
) {
    // The background comes before clickable so the ripple draws over the fill. Clickable comes
    // before padding so the whole padded row responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (highlighted) AeroColors.primary.copy(alpha = 0.1f)
                else AeroColors.paperElevated,
                RoundedCornerShape(10.dp)
            )
            .clickable(onClick = onClick)
            .padding(10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When highlighted, the colours invert: a solid primary circle with a white icon replaces
        // a faint circle with a primary icon.
        Box(
            modifier = Modifier
                .size(30.dp)
                .background(
                    if (highlighted) AeroColors.primary else AeroColors.primary.copy(alpha = 0.15f),
                    CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Filled.Phone,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = if (highlighted) Color.White else AeroColors.primary
            )
        }
        // The weight takes all the width left over, which pushes the chevron to the far edge.
        Column(
            modifier = Modifier
                .padding(start = 10.dp)
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = label,
                color = AeroColors.textMedium,
                fontSize = 12.sp
            )
            Text(
                text = value,
                color = AeroColors.textHigh,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace
            )
        }
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = AeroColors.textMuted
        )
    }
}

@Composable
private fun LocalPill(label: String, value: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .background(AeroColors.paperElevated, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            color = AeroColors.textMedium,
            fontSize = 12.sp
        )
        // The leading space is the only gap between label and value, since the row has no spacer.
        Text(
            text = " $value",
            color = AeroColors.textHigh,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )
    }
}
