/*
 * Wraps the shared record state as a lazy-list row showing the safety radar dashboard.
 */
package com.tellelin.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.ui.components.SafetyRadarDashboardView

/** Safety radar dashboard over all records. */
internal class SafetyRadarItem(private val records: MutableState<List<VisaRecord>>) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading records.value here makes the dashboard recompose whenever the list is replaced.
        SafetyRadarDashboardView(records.value)
    }
}
