/*
 * Binds one inline text field, hinted as optional, straight to notesState and writes every edit
 * back unchanged.
 */
package com.tellelin.app.ui.screens.pages

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AddPassportNotesField(
    private val notesState: MutableState<String>
) {

    @Composable
    operator fun invoke() {
        InlineTextField(notesState.value, { notesState.value = it }, "可选")
    }
}
