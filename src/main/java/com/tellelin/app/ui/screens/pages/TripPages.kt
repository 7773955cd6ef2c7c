package com.tellelin.app.ui.screens.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.data.model.CheckItem
import com.tellelin.app.data.model.CheckStatus
import com.tellelin.app.data.model.TripCheckResult
import com.tellelin.app.data.model.TripRecord
import com.tellelin.app.data.model.addDays
import com.tellelin.app.ui.theme.AeroColors

val TripCheckResult.verdictSubtitle: String
    get() {
        val fails = items.count { it.status == CheckStatus.FAIL }
        val warns = items.count { it.status == CheckStatus.WARN }
        // The else branch covers both PASS and INFO, so an INFO overall gets the all-passed
        // subtitle.
        return when (overall) {
            // Only the FAIL count leads here; the WARN clause is added only when warns is above
            // zero, so no "0 项需注意" appears.
            CheckStatus.FAIL -> "$fails 项需先处理" + if (warns > 0) "，$warns 项需注意" else ""
            CheckStatus.WARN -> "$warns 项需注意，出发前逐项确认"
            else -> "证件与规则均已通过，一路顺风"
        }
    }

fun CheckStatus.color(): Color = when (this) {
    CheckStatus.PASS -> AeroColors.safeEmerald
    CheckStatus.WARN -> AeroColors.alertAmber
    CheckStatus.FAIL -> AeroColors.dangerCrimson
    // INFO takes the theme's primary color rather than one of the pass, warning or danger colors.
    CheckStatus.INFO -> AeroColors.primary
}

val TripRecord.phaseName: String
    get() = when (phase()) {
        TripRecord.Phase.PLANNED -> "计划中"
        TripRecord.Phase.ONGOING -> "进行中"
        TripRecord.Phase.COMPLETED -> "已结束"
    }

/**
 * 把勾选项映射到可执行按钮（null = 纯提示，无动作）。按 id 精确匹配。
 */
fun CheckItem.actionKind(): CheckActionKind? = when (id) {
    "visa_requirement" -> if (status == CheckStatus.FAIL || status == CheckStatus.WARN) CheckActionKind.ADD_VISA else null
    "passport_validity" -> if (status != CheckStatus.PASS) CheckActionKind.EDIT_PASSPORT else null
    "passport_missing" -> CheckActionKind.ADD_PASSPORT
    "schengen_90_180" -> CheckActionKind.SCHENGEN
    "stay_duration" -> if (status != CheckStatus.PASS) CheckActionKind.ADJUST_DATES else null
    "emergency_contacts" -> CheckActionKind.CALL
    "arrival_registration" -> CheckActionKind.OPEN_URL
    else -> null
}

/** 最晚出境日（入境 + 允许天数 - 1） */
val TripRecord.mustDepartBefore: Long? get() {
    // Returns null when allowedStayDays is null, zero or negative, so no departure limit is shown.
    // The entry day counts as day one, so the last day is entry plus (n - 1) days; an allowance of
    // 30 days gives addDays(entry, 29).
    val n = allowedStayDays?.takeIf { it > 0 } ?: return null
    return addDays(entryDateMillis, n - 1)
}

/** 行程检查结论头部：状态图标 + 结论标题 + 摘要 */
@Composable
fun TripVerdictHeader(result: TripCheckResult) {
    val color = result.overall.color()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(color.copy(alpha = 0.12f), RoundedCornerShape(16.dp))
            .border(1.2.dp, color.copy(alpha = 0.45f), RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The same grouping as the subtitle applies: PASS and INFO both get the Verified icon.
        val icon = when (result.overall) {
            CheckStatus.FAIL -> Icons.Filled.Cancel
            CheckStatus.WARN -> Icons.Filled.Warning
            else -> Icons.Filled.Verified
        }
        Icon(icon, contentDescription = null, modifier = Modifier.size(34.dp), tint = color)
        Column(modifier = Modifier.padding(start = 14.dp)) {
            Text(
                result.verdictTitle,
                color = color,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Text(
                result.verdictSubtitle,
                color = AeroColors.textMedium,
                fontSize = 12.sp
            )
        }
    }
}
