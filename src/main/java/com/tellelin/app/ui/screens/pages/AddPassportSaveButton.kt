/*
 * Provides the form's bottom button, whose label depends on editing and whose tap hands the
 * record, member id, callback and all seven field states to savePassport.
 */
package com.tellelin.app.ui.screens.pages

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.tellelin.app.data.model.PassportRecord

/** 底部保存按钮，点击时把各 state 交给 savePassport。 */
internal class AddPassportSaveButton(
    private val editing: Boolean,
    private val existing: PassportRecord,
    private val memberId: String,
    private val onSave: (PassportRecord) -> Unit,
    private val holderState: MutableState<String>,
    private val numberState: MutableState<String>,
    private val expiryState: MutableState<Long>,
    private val hasIssueState: MutableState<Boolean>,
    private val issueState: MutableState<Long>,
    private val retiredState: MutableState<Boolean>,
    private val notesState: MutableState<String>
) {

    @Composable
    operator fun invoke() {
        // The state objects are passed rather than their values, so savePassport sees whatever the
        // fields hold at tap time.
        PrimaryBottomButton(
            text = if (editing) "保存修改" else "添加护照",
            onClick = { savePassport(existing, memberId, editing, onSave, holderState, numberState, expiryState, hasIssueState, issueState, retiredState, notesState) }
        )
    }
}
