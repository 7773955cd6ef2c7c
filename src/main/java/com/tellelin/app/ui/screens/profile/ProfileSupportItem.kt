/*
 * Wraps the support card content in a full-width, rounded cream Card so that it can be emitted as
 * a single item of a lazy list.
 */
package com.tellelin.app.ui.screens.profile

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tellelin.app.ui.theme.cream

@Composable
fun LazyItemScope.ProfileSupportItem(context: Context) {
    // Same shape and colour as ProfilePowerItem, so the profile cards look alike.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = cream),
    ) {
        // The Context passes through unchanged, and the Card's content lambda supplies the
        // ColumnScope receiver that ProfileSupportCardContent requires.
        ProfileSupportCardContent(context = context)
    }
}
