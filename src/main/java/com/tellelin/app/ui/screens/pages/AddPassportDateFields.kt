/*
 * Renders the passport date rows from caller-owned MutableState values: a required expiry row, a
 * switch choosing whether an issue date is kept, and an issue date row shown only while that
 * switch is on. Tapping a date row only writes "expiry" or "issue" into pickingState, and no
 * picker is opened here.
 */
package com.tellelin.app.ui.screens.pages

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.tellelin.app.ui.theme.AeroColors

internal class AddPassportDateFields(
    private val expiryState: MutableState<Long>,
    private val pickingState: MutableState<String>,
    private val hasIssueState: MutableState<Boolean>,
    private val issueState: MutableState<Long>
) {

    @Composable
    operator fun invoke(formCard: ColumnScope) {
        FieldRow(
            label = "有效期至（必填）",
            value = fmtDate(expiryState.value),
            onClick = { pickingState.value = "expiry" }
        )
        FormDivider()
        FieldRow(label = "填写签发日期", value = "") {
            Switch(
                checked = hasIssueState.value,
                onCheckedChange = { hasIssueState.value = it },
                colors = SwitchDefaults.colors(checkedTrackColor = AeroColors.primary)
            )
        }
        // Turning the switch off only hides this row, and issueState keeps its last value.
        if (hasIssueState.value) {
            FormDivider()
            FieldRow(
                label = "签发日期",
                value = fmtDate(issueState.value),
                onClick = { pickingState.value = "issue" }
            )
        }
    }
}
