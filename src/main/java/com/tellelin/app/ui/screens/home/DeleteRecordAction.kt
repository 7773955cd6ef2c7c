package com.tellelin.app.ui.screens.home

import androidx.compose.runtime.MutableState
import com.tellelin.app.data.model.VisaRecord

/** Marks [record] as the pending delete confirmation target. */
internal class DeleteRecordAction(
    private val record: VisaRecord,
    private val deleteTarget: MutableState<VisaRecord?>,
) : () -> Unit {
    override fun invoke() {
        // Nothing is deleted here; this only sets the record awaiting confirmation.
        deleteTarget.value = record
    }
}
