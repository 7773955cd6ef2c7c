/*
 * Wraps ProfilePowerCardContent in a full-width, cream-coloured card with rounded corners for a
 * row of a lazy list. It passes the hasFull and dest state holders through unchanged.
 */
package com.tellelin.app.ui.screens.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tellelin.app.ui.theme.cream

/**
 * Callable only inside a lazy list item, since it extends LazyItemScope.
 */
@Composable
fun LazyItemScope.ProfilePowerItem(hasFull: State<Boolean>, dest: MutableState<String?>) {
    // Only the frame is set here: full width, 14dp corners and a cream container. All visible
    // content comes from ProfilePowerCardContent.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = cream),
    ) {
        // Hands over the state holders rather than their values, so the content can set dest.
        ProfilePowerCardContent(hasFull = hasFull, dest = dest)
    }
}
