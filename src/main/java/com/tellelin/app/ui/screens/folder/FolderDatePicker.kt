/*
 * Wraps Material3's DatePickerDialog so callers work only with local-midnight millis. The incoming
 * value is moved to the same calendar date at UTC midnight for the picker state. A confirmed
 * selection is moved back to local midnight before onConfirm. sameDay does both moves by copying
 * year, month and day from one calendar to the other.
 */
package com.tellelin.app.ui.screens.folder

import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import com.tellelin.app.ui.theme.AeroColors
import java.util.Calendar
import java.util.TimeZone

/** 日期选择弹窗；确定时交回所选日期（本地零点的毫秒）。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FolderDatePicker(initialMillis: Long, onDismiss: () -> Unit, onConfirm: (Long) -> Unit) {
    val utc = TimeZone.getTimeZone("UTC")
    val state = rememberDatePickerState(initialSelectedDateMillis = sameDay(initialMillis, TimeZone.getDefault(), utc))
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { state.selectedDateMillis?.let { onConfirm(sameDay(it, utc, TimeZone.getDefault())) } }) {
                Text("确定", color = AeroColors.primary)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消", color = AeroColors.textMedium) } },
    ) { DatePicker(state) }
}

// DatePicker counts days at UTC midnight, the app at local time: carry the calendar date across.
private fun sameDay(millis: Long, from: TimeZone, to: TimeZone): Long {
    val src = Calendar.getInstance(from).apply { timeInMillis = millis }
    return Calendar.getInstance(to).apply {
        // clear() then set() keeps only year, month and day, giving 00:00 of that date in the
        // target zone. For example, 02:00 local in UTC+8 is 18:00 of the previous day in UTC, yet
        // the picker still receives the local date.
        clear()
        set(src.get(Calendar.YEAR), src.get(Calendar.MONTH), src.get(Calendar.DAY_OF_MONTH))
    }.timeInMillis
}
