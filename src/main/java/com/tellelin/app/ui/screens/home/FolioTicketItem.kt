/*
 * Wraps one record, fixed at construction, as a lazy-list row drawn with FolioTicketCard.
 */
package com.tellelin.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.ui.components.FolioTicketCard

/** Ticket card for the nearest record. */
internal class FolioTicketItem(private val nearest: VisaRecord) {
    @Composable
    fun LazyItemScope.Content() {
        FolioTicketCard(nearest)
    }
}
