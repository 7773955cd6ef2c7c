/*
 * Shows how much travel-document data is kept locally: a heading, a line counting the passports,
 * visas and trips passed in, and a notice that the data stays on the device and should be exported
 * before changing phones.
 */
package com.tellelin.app.ui.screens.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.data.model.PassportRecord
import com.tellelin.app.data.model.TripRecord
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.ui.theme.textPrimary
import com.tellelin.app.ui.theme.textSecondary

/**
 * Needs a ColumnScope receiver, so callers place it inside an outer Column such as a card body.
 */
@Composable
fun ColumnScope.ProfileDataColumn(
    passports: List<PassportRecord>,
    visas: List<VisaRecord>,
    trips: List<TripRecord>,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(text = "本机数据与备份", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        // The counts are plain list sizes, so 2 passports, no visas and 3 trips read "2 本护照 · 0
        // 张签证 · 3 个行程".
        Text(
            "${passports.size} 本护照 · ${visas.size} 张签证 · ${trips.size} 个行程",
            color = textPrimary,
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 6.dp),
        )
        Text(
            "证件信息只保存在这台设备上，不上传云端。换机或卸载前请先在设置里导出备份。",
            color = textSecondary,
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}
