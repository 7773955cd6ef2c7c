/*
 * Builds the lazy-list row of status filter cells. It reads the shared record list and writes the
 * shared filter state, where null stands for no status restriction. Other code reading filter sees
 * each tap on the next recomposition.
 */
package com.tellelin.app.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.data.model.VisaRecordStatus

/** Single-select status filter cells, each showing the record count for its status. */
internal class FilterRowItem(
    private val records: MutableState<List<VisaRecord>>,
    private val filter: MutableState<VisaRecordStatus?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The counts come from records.value during composition, so they are recomputed whenever
        // the list is replaced and the row recomposes.
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The first cell is selected only when filter is null, and tapping it resets filter to
            // null. Its count is the full list size, not a sum of the cells that follow.
            StatusFilterCell(label = "全部", count = records.value.size, isSelected = filter.value == null, onClick = { filter.value = null })
            // Each status cell walks the whole list and calls status() on every record. For
            // records ACTIVE, ACTIVE and EXPIRED, the cells show 3, 2, 0 and 1.
            StatusFilterCell(label = "有效", count = records.value.count { it.status() == VisaRecordStatus.ACTIVE }, isSelected = filter.value == VisaRecordStatus.ACTIVE, onClick = { filter.value = VisaRecordStatus.ACTIVE })
            StatusFilterCell(label = "将到期", count = records.value.count { it.status() == VisaRecordStatus.EXPIRING_SOON }, isSelected = filter.value == VisaRecordStatus.EXPIRING_SOON, onClick = { filter.value = VisaRecordStatus.EXPIRING_SOON })
            // Setting filter to a specific status deselects every other cell, because each
            // isSelected compares against that single value.
            StatusFilterCell(label = "已过期", count = records.value.count { it.status() == VisaRecordStatus.EXPIRED }, isSelected = filter.value == VisaRecordStatus.EXPIRED, onClick = { filter.value = VisaRecordStatus.EXPIRED })
        }
    }
}
