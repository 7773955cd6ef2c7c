package com.tellelin.app.ui.screens.pages

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.tellelin.app.data.model.TripRecord
import com.tellelin.app.data.model.VisaCountryOption
import com.tellelin.app.data.model.startOfDay
import com.tellelin.app.ui.FolderAnalytics

@Composable
internal fun TripPagesAddTripScreen4(editing: Boolean, canSave: Boolean, existing: TripRecord?, onSave: (TripRecord) -> Unit, dest: MutableState<VisaCountryOption?>, allowed: MutableState<String>, entry: MutableState<Long>, hasExit: MutableState<Boolean>, exit: MutableState<Long>, visaId: MutableState<String>, passportId: MutableState<String>, notes: MutableState<String>) {
    // Only the plain parameters are keys. The field states are read through .value at click time,
    // so later edits are picked up without rebuilding the lambda.
    PrimaryBottomButton(if (editing) "保存并重新核查" else "开始核查", canSave, remember(existing, editing, onSave) { save@{
            // With no destination chosen the press does nothing. Dates are cut to start of day,
            // and a blank or non-numeric stay limit becomes null.
            val option = dest.value ?: return@save
            // Editing keeps the existing id and creation time; a new trip leaves them and updatedAt at their defaults.
            val record = existing?.copy(
                destinationCountryId = option.id,
                destinationName = option.name,
                destinationFlag = option.flag,
                entryDate = startOfDay(entry.value),
                exitDate = if (hasExit.value) startOfDay(exit.value) else null,
                visaId = visaId.value,
                passportId = passportId.value,
                allowedStayDays = allowed.value.trim().toIntOrNull(),
                note = notes.value.trim(),
                updatedAt = System.currentTimeMillis()
            ) ?: TripRecord(
                destinationCountryId = option.id,
                destinationName = option.name,
                destinationFlag = option.flag,
                entryDate = startOfDay(entry.value),
                exitDate = if (hasExit.value) startOfDay(exit.value) else null,
                visaId = visaId.value,
                passportId = passportId.value,
                allowedStayDays = allowed.value.trim().toIntOrNull(),
                note = notes.value.trim()
            )
            // Tracking runs only once a record is built, and always before onSave.
            FolderAnalytics.track(screen = if (editing) "edit_trip" else "add_trip", event = if (editing) "edit_trip" else "add_trip")
            onSave(record)
        } })
}
