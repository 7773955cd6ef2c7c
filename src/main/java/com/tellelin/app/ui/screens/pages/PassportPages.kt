package com.tellelin.app.ui.screens.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.data.model.PassportRecord
import com.tellelin.app.data.model.daysUntil
import com.tellelin.app.data.model.passportHealthFor
import com.tellelin.app.data.model.title
import com.tellelin.app.data.storage.StorageService
import com.tellelin.app.ui.screens.folder.FolderDatePicker
import com.tellelin.app.ui.theme.AeroColors
import java.util.Calendar
import java.util.UUID

/** 护照健康度 → 对应的 Aero 色（绿 / 琥珀 / 红）。 */
fun PassportRecord.Health.tint(): Color = when (this) {
    // Every health other than OK and WARNING is shown in the danger colour.
    PassportRecord.Health.OK -> AeroColors.safeEmerald
    PassportRecord.Health.WARNING -> AeroColors.alertAmber
    else -> AeroColors.dangerCrimson
}

fun PassportRecord.Health.icon(): ImageVector = when (this) {
    PassportRecord.Health.OK -> Icons.Filled.CheckCircle
    PassportRecord.Health.WARNING -> Icons.Filled.Warning
    else -> Icons.Filled.Error
}

// ═══════════════════════════════════════════
// 添加 / 编辑护照
// ═══════════════════════════════════════════
@Composable
fun AddPassportScreen(
    storage: StorageService,
    existing: PassportRecord?,
    defaultMemberId: String?,
    onSave: (PassportRecord) -> Unit,
    onBack: () -> Unit
) {
    // This can be null for a new passport with no default member, and then the record is saved
    // without a member.
    val memberId = existing?.memberId ?: defaultMemberId
    // 持有人：已有记录的姓名，否则取对应家庭成员的名字，都没有则为「本人」。
    val initialHolder = existing?.holderName
        ?: memberId?.let { id -> storage.loadFamilyMembers().firstOrNull { it.id == id }?.name }
        ?: "本人"

    // remember has no keys, so these fields take their initial values once. Later changes to
    // existing or defaultMemberId do not reset them.
    var holderName by remember { mutableStateOf(initialHolder) }
    var passportNumber by remember { mutableStateOf(existing?.passportNumber ?: "") }
    // 新建默认 5 年后；编辑回填。
    var expiryDateMillis by remember {
        // A new passport's expiry starts five years from now in the device's default calendar.
        mutableStateOf(existing?.expiryDateMillis ?: Calendar.getInstance().apply { add(Calendar.YEAR, 5) }.timeInMillis)
    }
    // 签发日可选：编辑时已有则开启；新建默认不开。
    var hasIssueDate by remember { mutableStateOf(existing?.issueDateMillis != null) }
    var issueDateMillis by remember {
        // This value is kept while the toggle is off, so turning it back on restores the earlier
        // date. It is saved only when hasIssueDate is true; otherwise the record gets null.
        mutableStateOf(existing?.issueDateMillis ?: Calendar.getInstance().apply { add(Calendar.YEAR, -5) }.timeInMillis)
    }
    var isRetired by remember { mutableStateOf(existing?.isRetired ?: false) }
    var notes by remember { mutableStateOf(existing?.notes ?: "") }
    var pickingFor by remember { mutableStateOf<String?>(null) }

    val isEdit = existing != null

    // Save stays disabled until the trimmed passport number is non-empty. On save, a blank holder
    // name falls back to "本人", an edit keeps its id and createdAt, and updatedAt is always set to
    // now.
    FolderPage(
        title = if (isEdit) "编辑护照" else "添加护照",
        onBack = onBack,
        formActions = {
            BrandButton(
                text = "保存护照信息",
                enabled = passportNumber.trim().isNotEmpty(),
                full = true,
                onClick = {
                    onSave(PassportRecord(
                        id = if (isEdit) existing!!.id else UUID.randomUUID().toString(),
                        memberId = memberId,
                        holderName = holderName.trim().ifEmpty { "本人" },
                        passportNumber = passportNumber.trim(),
                        expiryDateMillis = expiryDateMillis,
                        issueDateMillis = if (hasIssueDate) issueDateMillis else null,
                        isRetired = isRetired,
                        notes = notes.trim(),
                        createdAt = existing?.createdAt ?: System.currentTimeMillis(),
                        updatedAt = System.currentTimeMillis()
                    ))
                }
            )
        }
    ) {
        FormCard {
            FolderTextField(holderName, { holderName = it }, "持有人姓名", placeholder = "请输入")
            FolderTextField(passportNumber, { passportNumber = it }, "护照号码", placeholder = "请输入护照号码", mono = true)
        }

        FormCard {
            FolderDateRow("到期日期", expiryDateMillis) { pickingFor = "expiry" }
            hint("护照到期日用于申请 90/180 签证；学生签等还会要求签证覆盖整段留学期（有效期通常要长于签证自始 6 个月以上）。")

            // 签发日（可选）
            Spacer(Modifier.height(4.dp))
            FolderToggleRow("记录签发日期（可选）", "填了就能在停留日历里标注到最晚可返程日；不填照常使用", hasIssueDate) { on ->
                hasIssueDate = on
                // The picker opens automatically only when the stored issue date is not positive.
                // The five-years-back default is positive, so normally turning the toggle on just
                // shows the row.
                if (on && issueDateMillis <= 0) pickingFor = "issue"
            }
            if (hasIssueDate) FolderDateRow("签发日期", issueDateMillis) { pickingFor = "issue" }
        }

        // Both values come from the unsaved expiryDateMillis, so the card updates as soon as a new
        // date is picked, before saving.
        val health = passportHealthFor(expiryDateMillis)
        val daysLeft = daysUntil(expiryDateMillis)

        // 健康度卡：按到期日的健康度着色。
        Row(
            Modifier
                .fillMaxWidth()
                .background(health.tint().copy(alpha = .10f), RoundedCornerShape(10.dp))
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(health.icon(), null, Modifier.size(18.dp), tint = health.tint())
            Column(Modifier.padding(start = 10.dp)) {
                Text(health.title, fontSize = 14.sp, color = health.tint(), fontWeight = FontWeight.SemiBold)
                Text(
                    when {
                        // 183 days serves as the six-month line. For example, 200 days left shows
                        // 17 days to spare, and 0 to 182 days shows the past-the-line warning.
                        daysLeft >= 183 -> "距 6 个月安全线还有 ${daysLeft - 183} 天"
                        daysLeft >= 0 -> "已过 6 个月安全线，多数国家会拒绝入境"
                        else -> "护照已过期"
                    },
                    fontSize = 12.sp, color = AeroColors.textMedium
                )
            }
        }

        FormCard {
            FolderToggleRow("标记为旧护照", "已换发或作废的护照", isRetired) { isRetired = it }
            FolderTextField(notes, { notes = it }, "备注", placeholder = "如：学生签申请主护照 / 挂失补领说明…", singleLine = false)
        }

        // 说明护照号只存本机、列表中脱敏显示。
        Row(verticalAlignment = Alignment.Top) {
            Icon(Icons.Filled.Lock, null, Modifier.size(12.dp).padding(top = 2.dp), tint = AeroColors.textMuted)
            Text(
                "护照号与日期只保存在这台手机，不上传服务器；列表中护照号脱敏显示。",
                fontSize = 11.sp,
                color = AeroColors.textMuted,
                modifier = Modifier.padding(start = 6.dp)
            )
        }
    }

    // Any value other than "expiry" edits the issue date. Dismissing or confirming clears
    // pickingFor, which closes the dialog.
    pickingFor?.let { kind ->
        val isExpiry = kind == "expiry"
        FolderDatePicker(
            initialMillis = if (isExpiry) expiryDateMillis else issueDateMillis,
            onDismiss = { pickingFor = null },
            onConfirm = { millis ->
                if (isExpiry) expiryDateMillis = millis else issueDateMillis = millis
                pickingFor = null
            }
        )
    }
}
