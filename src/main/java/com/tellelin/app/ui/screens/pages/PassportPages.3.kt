package com.tellelin.app.ui.screens.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.data.model.PassportRecord
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.data.model.daysUntilSixMonthLine
import com.tellelin.app.data.storage.StorageService
import com.tellelin.app.ui.FolderAnalytics
import com.tellelin.app.ui.screens.documents.PassportCard
import com.tellelin.app.ui.theme.AeroColors

// ───────────── 护照详情 ─────────────

@Composable
fun PassportDetailScreen(storage: StorageService, passportId: String, onBack: () -> Unit) {
    // Bumping revision is the only thing that re-reads storage, because both lookups below are
    // keyed on it. Every write made from this screen must increment it, or the page keeps showing
    // the old copy.
    var revision by remember { mutableIntStateOf(0) }
    val passport = remember(revision) { storage.loadPassports().find { it.id == passportId } }
    val linkedVisas = remember(revision) { storage.loadVisaRecords().filter { it.passportId == passportId } }

    var editing by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    // This sits before the edit branch, so it stays in composition while editing. Leaving the form
    // does not log the view a second time.
    LaunchedEffect(Unit) { FolderAnalytics.track("passport_detail_view", source = "passport_detail") }

    // The edit form takes over the whole screen by returning early. Saving writes the record,
    // closes the form and bumps revision so the card shows the edited values.
    if (editing && passport != null) {
        AddPassportScreen(storage, passport, null, {
            storage.updatePassport(it); editing = false; revision++
        }, { editing = false })
        return
    }

    FolderPage(
        title = "护照",
        onBack = onBack,
        actions = listOf(
            MenuAction("编辑") { editing = true },
            MenuAction("删除", destructive = true) { confirmDelete = true },
        ),
    ) {
        // If the id no longer matches a stored passport, the page shows only this notice. The menu
        // still renders, so edit is blocked by the null check above.
        if (passport == null) {
            Text("这本护照已被删除", color = AeroColors.textMuted, modifier = Modifier.padding(top = 40.dp))
            return@FolderPage
        }

        PassportCard(passport)

        // 健康提示卡
        val health = passport.health
        Row(
            modifier = Modifier.fillMaxWidth()
                .background(health.tint().copy(alpha = 0.10f), RoundedCornerShape(12.dp))
                .border(1.dp, health.tint().copy(alpha = 0.25f), RoundedCornerShape(12.dp))
                .padding(14.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Icon(health.icon(), null, modifier = Modifier.size(18.dp), tint = health.tint())
            Text(
                when (health) {
                    PassportRecord.Health.OK -> "有效期充足。多数国家要求入境时护照剩余 6 个月以上，你还有 ${passport.daysUntilSixMonthLine} 天缓冲。"
                    PassportRecord.Health.WARNING -> "已进入 6 个月窗口。部分国家（如东南亚多国、美国）会在值机时拒绝有效期不足 6 个月的护照，近期有出行计划请先换发。"
                    PassportRecord.Health.DANGER -> "有效期不足 3 个月，绝大多数国家已无法入境，且多数使领馆不再受理签证申请。请暂停购票，先换发护照。"
                    PassportRecord.Health.EXPIRED -> "护照已过期。请携身份证到户籍地或居住地公安机关出入境管理部门换发。"
                },
                color = AeroColors.textHigh, fontSize = 13.sp, lineHeight = 19.sp,
                modifier = Modifier.padding(start = 10.dp),
            )
        }

        // 为什么是 6 个月
        Column(Modifier.aeroCard(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SectionTitle("为什么是 6 个月")
            Text(
                "很多国家要求旅客入境时护照剩余有效期不少于 6 个月，航空公司在值机时会按目的地规则检查。具体要求因国家不同（3 个月 / 6 个月 / 停留期内有效），在「出行」里添加行程后会按目的地逐条核查。",
                color = AeroColors.textMedium, fontSize = 12.sp, lineHeight = 18.sp,
            )
            Text(
                "换发新护照后号码会变化，旧护照上的有效签证多数国家仍可用（携带新旧两本），电子签国家（澳大利亚、新西兰等）需更新护照信息。",
                color = AeroColors.textMuted, fontSize = 12.sp, lineHeight = 18.sp,
            )
        }

        // 关联签证
        if (linkedVisas.isNotEmpty()) {
            Column(Modifier.aeroCard(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                SectionTitle("这本护照上的签证", "${linkedVisas.size} 张")
                linkedVisas.forEach { v ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(v.flagEmoji)
                        Text(v.countryName, color = AeroColors.textHigh, fontSize = 13.sp,
                            fontWeight = FontWeight.Medium, modifier = Modifier.padding(start = 6.dp))
                        Spacer(Modifier.weight(1f))
                        Text("至 ${v.formattedExpiryDate()}", color = visaColor(v), fontSize = 11.sp)
                    }
                }
            }
        }

        EmergencyContactCard("出行目的地", null, storage.loadBundledRules().version)

        // 到期提醒
        Column(Modifier.aeroCard(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SectionTitle("到期提醒")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // These three day counts match, in order, the three labels in the text below.
                // Change them together.
                listOf(270, 180, 90).forEach { Pill("前 $it 天") }
            }
            Text(
                "分别对应「开始安排换发」「到 6 个月线」「不足 6 个月」，只在这台设备提醒。",
                color = AeroColors.textMuted, fontSize = 11.sp,
            )
        }
    }

    // The dialog is drawn outside FolderPage so it covers the page rather than sitting inside its
    // content column.
    if (confirmDelete) {
        ConfirmDialog(
            title = "删除这本护照？",
            message = "关联的签证记录会保留，仅解除与这本护照的关联。",
            confirmLabel = "删除",
            onConfirm = { storage.deletePassport(passportId); FolderAnalytics.track("delete_passport", source = "passport_detail"); onBack() },
            onDismiss = { confirmDelete = false },
        )
    }
}

/**
 * Any status other than these two, including ones added later, falls through to the safe colour.
 */
fun visaColor(v: VisaRecord): Color = when (v.status()) {
    com.tellelin.app.data.model.VisaRecordStatus.EXPIRED -> AeroColors.dangerCrimson
    com.tellelin.app.data.model.VisaRecordStatus.EXPIRING_SOON -> AeroColors.alertAmber
    else -> AeroColors.safeEmerald
}
