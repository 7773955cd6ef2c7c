/*
 * Renders the holder and passport-number text rows, separated by a divider, and each row edits its
 * own caller-owned MutableState.
 */
package com.tellelin.app.ui.screens.pages

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AddPassportPersonFields(
    private val holderState: MutableState<String>,
    private val numberState: MutableState<String>
) {

    @Composable
    operator fun invoke(formCard: ColumnScope) {
        FieldRow(label = "持有人", value = "") {
            InlineTextField(holderState.value, { holderState.value = it }, "本人 / 太太 / 大宝")
        }
        FormDivider()
        FieldRow(label = "护照号（可选）", value = "") {
            // Input is uppercased on every keystroke, so text typed here never leaves lowercase
            // letters in numberState.
            InlineTextField(numberState.value, { numberState.value = it.uppercase() }, "如 E12345678")
        }
    }
}
