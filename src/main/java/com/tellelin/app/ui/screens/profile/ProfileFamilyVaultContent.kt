/*
 * Renders the body of the family-vault card: a title, a subtitle and a full-width button. The
 * button only calls requireFull with "family" as both the feature label and the target. If the
 * full version is active, that sets dest to "family" and ProfileScreen swaps the whole screen for
 * FamilyVaultScreen. Otherwise the paywall opens and dest stays unchanged.
 */
package com.tellelin.app.ui.screens.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.ui.theme.ink
import com.tellelin.app.ui.theme.textPrimary
import com.tellelin.app.ui.theme.textSecondary

@Composable
internal fun ColumnScope.ProfileFamilyVaultContent(
    hasFull: State<Boolean>,
    dest: MutableState<String?>
) {
    // This Column supplies the card's 16dp inner padding, so the title, subtitle and button stack
    // inside it.
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            "家庭档案",
            color = textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            "配偶 / 子女 / 父母的护照与签证 · 全家证件体检",
            color = textSecondary,
            fontSize = 11.sp
        )

        // The key is the State object, not its value, so the same lambda survives entitlement
        // changes; requireFull reads hasFull.value only at click time, so the latest flag decides.
        val onClick = remember(hasFull) { { requireFull(hasFull, dest, "family", "family") } }
        Button(
            onClick = onClick,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = ink),
            modifier = Modifier
                .padding(top = 10.dp)
                .fillMaxWidth()
        ) {
            ProfileFamilyButtonLabel()
        }
    }
}
