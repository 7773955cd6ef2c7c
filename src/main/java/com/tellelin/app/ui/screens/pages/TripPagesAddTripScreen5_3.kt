package com.tellelin.app.ui.screens.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tellelin.app.ui.theme.AeroColors

@Composable
internal fun ColumnScope.TripPagesAddTripScreen5_3(entry: MutableState<Long>, datePick: MutableState<String>, hasExit: MutableState<Boolean>, exit: MutableState<Long>, planned: Int?) {
    // datePick is set to "entry" or "exit" to name the date the picker changes.
    FieldRow("入境日期", entry.value.fmtDate(), { datePick.value = "entry" })
    FormDivider()
    FieldRow("已确定离境日期", "", trailing = { TripPagesAddTripScreen5_3_2(hasExit) })
    // Exit rows show only while the switch is on. Otherwise a hint says checks still run without
    // it.
    if (hasExit.value) {
        FormDivider()
        FieldRow("离境日期", exit.value.fmtDate(), { datePick.value = "exit" })
        FormDivider()
        Row(Modifier.fillMaxWidth().background(AeroColors.primary.copy(alpha = 0.05f)).padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.CalendarMonth, null, Modifier.size(12.dp), AeroColors.primary)
            // This compares raw stored values, not day starts. The warning replaces the day count,
            // and a null planned shows as 1 day.
            if (exit.value < entry.value) Text(" 离境日不能早于入境日", color = AeroColors.dangerCrimson, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            else Text(" 计划停留 ${planned ?: 1} 天（入境与离境当天各算 1 天）", color = AeroColors.primary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
        }
    } else Text("不填离境日也能核查护照与签证；停留天数与申根配额需要离境日。", modifier = Modifier.padding(14.dp), color = AeroColors.textMuted, fontSize = 11.sp)
}
