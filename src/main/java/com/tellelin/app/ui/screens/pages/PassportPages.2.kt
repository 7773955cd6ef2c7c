package com.tellelin.app.ui.screens.pages

import androidx.compose.runtime.MutableState
import com.tellelin.app.data.model.PassportRecord
import com.tellelin.app.data.model.startOfDay
import com.tellelin.app.ui.FolderAnalytics

// Reads and writes the compose state values used by the add-passport screen and saves a passport
// record, either as an edit of an existing record or as a new one.
internal fun nameValue(state: MutableState<String>) = state.value

internal fun numberValue(state: MutableState<String>) = state.value

internal fun dateValue(state: MutableState<Long>) = state.value

private fun setDateValue(state: MutableState<Long>, value: Long) {
    state.value = value
}

internal fun hasExpiryValue(state: MutableState<Boolean>) = state.value

internal fun setHasExpiryValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun expiryValue(state: MutableState<Long>) = state.value

private fun setExpiryValue(state: MutableState<Long>, value: Long) {
    state.value = value
}

internal fun flagValue(state: MutableState<Boolean>) = state.value

internal fun setFlagValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun noteValue(state: MutableState<String>) = state.value

private fun textValue(state: MutableState<String>) = state.value

internal fun savePassport(
    existing: PassportRecord?,
    folderId: String,
    editing: Boolean,
    onSave: (PassportRecord) -> Unit,
    memberName: MutableState<String>,
    number: MutableState<String>,
    issueAt: MutableState<Long>,
    hasExpiry: MutableState<Boolean>,
    expireAt: MutableState<Long>,
    isApply: MutableState<Boolean>,
    memo: MutableState<String>
) {
    // A blank or whitespace-only name is saved as the fixed default label, never as an empty
    // string.
    val name = nameValue(memberName).trim().ifEmpty { "本人" }
    // When existing is non-null it is copied, so its folderId and isIssued are kept and updatedAt
    // is stamped. Only a new record sets isIssued, as the inverse of isApply.
    val record = existing?.copy(
        memberName = name,
        number = numberValue(number).trim(),
        expireAt = if (hasExpiryValue(hasExpiry)) expiryValue(expireAt) else null,
        issuedAt = startOfDay(dateValue(issueAt)),
        isApply = flagValue(isApply),
        memo = noteValue(memo).trim(),
        updatedAt = System.currentTimeMillis()
    ) ?: PassportRecord(
        folderId = folderId,
        memberName = name,
        number = numberValue(number).trim(),
        expireAt = if (hasExpiryValue(hasExpiry)) expiryValue(expireAt) else null,
        issuedAt = startOfDay(dateValue(issueAt)),
        isIssued = !flagValue(isApply),
        isApply = flagValue(isApply),
        memo = noteValue(memo).trim()
    )
    // The event name follows the editing flag, not whether existing was null, so the two can
    // disagree.
    FolderAnalytics.track(if (editing) "edit_passport" else "add_passport", if (!editing) "add_passport" else "edit_passport")
    // onSave runs after tracking and receives the record built above.
    onSave(record)
}
