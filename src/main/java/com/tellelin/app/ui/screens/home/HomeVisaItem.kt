/*
 * Renders one visa record as a row in a lazy list. It looks the record up by index and passes edit
 * and delete callbacks that write into state shared with the screen.
 */
package com.tellelin.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.tellelin.app.data.model.VisaRecord

@Composable
fun LazyItemScope.HomeVisaItem(
    index: Int,
    items: List<VisaRecord>,
    editing: MutableState<VisaRecord?>,
    route: MutableState<HomeRoute>,
    deleteTarget: MutableState<VisaRecord?>
) {
    // The index must be within items, because List.get throws otherwise.
    val record = items.get(index)
    // Callbacks are kept across recompositions until the record changes
    val onEdit = remember(record) { EditRecordAction(record, editing, route) }
    val onDelete = remember(record) { DeleteRecordAction(record, deleteTarget) }
    VisaRow(
        record = record,
        onEdit = onEdit,
        onDelete = onDelete
    )
}
