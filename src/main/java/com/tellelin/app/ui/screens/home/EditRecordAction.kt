package com.tellelin.app.ui.screens.home

import androidx.compose.runtime.MutableState
import com.tellelin.app.data.model.VisaRecord

/** Switches straight to the form in edit mode for [record]. */
internal class EditRecordAction(
    private val record: VisaRecord,
    private val editing: MutableState<VisaRecord?>,
    private val route: MutableState<HomeRoute>,
) : () -> Unit {
    override fun invoke() {
        // While the route is Edit, editing holds the record being edited; the add path clears it
        // instead.
        editing.value = record
        route.value = HomeRoute.Edit
    }
}
