/*
 * Provides the passport add/edit form, the passport detail page and an emergency-contact card,
 * plus mappings from passport health and visa status to colours and icons. AddPassportScreen keeps
 * each field in its own remembered MutableState and passes those state objects to savePassport,
 * which builds a PassportRecord and hands it to the caller's onSave. PassportDetailScreen reads
 * passports and visa records from StorageService, switches into the form for editing, and reloads
 * by bumping a revision key after an update. EmergencyContactCard stores a tapped number as a
 * pending call and opens the dialer only after the user confirms in a dialog. A separate entry row
 * launches another app by package name and falls back to its store page.
 */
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
import androidx.compose.runtime.MutableState
import com.tellelin.app.data.model.startOfDay
import com.tellelin.app.ui.FolderAnalytics
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.data.model.daysUntilSixMonthLine
import com.tellelin.app.ui.screens.documents.PassportCard
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.TextButton
import androidx.compose.ui.platform.LocalContext
import com.tellelin.app.data.model.DestinationRule
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Phone
import androidx.compose.ui.text.font.FontFamily
import com.tellelin.app.data.model.EmbassyContact
import androidx.compose.material.icons.filled.FlightTakeoff
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.material3.AlertDialog
import com.tellelin.app.data.model.VisaRecordStatus

/** 护照健康度 → 对应的 Aero 色（绿 / 琥珀 / 红）。 */
fun PassportRecord.Health.tint(): Color = when (this) {
    // OK maps to green and WARNING to amber. Every other health value falls to the crimson else
    // branch; the exhaustive when in PassportDetailScreen shows those are DANGER and EXPIRED.
    PassportRecord.Health.OK -> AeroColors.safeEmerald
    PassportRecord.Health.WARNING -> AeroColors.alertAmber
    else -> AeroColors.dangerCrimson
}

/**
 * Icon counterpart of tint(), with the same three-way split, so DANGER and EXPIRED share the error
 * icon.
 */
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
    // For an edit, the record's own memberId wins over defaultMemberId, so editing never moves a
    // passport to another family member.
    val memberId = existing?.memberId ?: defaultMemberId
    // 持有人：已有记录的姓名，否则取对应家庭成员的名字，都没有则为「本人」。
    val initialHolder = existing?.holderName
        ?: memberId?.let { id -> storage.loadFamilyMembers().firstOrNull { it.id == id }?.name }
        ?: "本人"

    // Each field keeps a named MutableState plus a delegated var. The var drives the UI, while
    // savePassport reads the raw state object at save time, so both must point to the same
    // remembered instance.
    val holderState = remember { mutableStateOf(initialHolder) }
    var holderName by holderState
    // The number starts empty for a new record, which keeps the save button disabled until
    // something is typed.
    val numberState = remember { mutableStateOf(existing?.passportNumber ?: "") }
    var passportNumber by numberState
    // 新建默认 5 年后；编辑回填。
    val expiryState = remember {
        // A new passport preselects an expiry exactly five years from now. The picked value is cut
        // to the start of the day only when it is saved.
        mutableStateOf(existing?.expiryDateMillis ?: Calendar.getInstance().apply { add(Calendar.YEAR, 5) }.timeInMillis)
    }
    var expiryDateMillis by expiryState
    // 签发日可选：编辑时已有则开启；新建默认不开。
    val hasIssueState = remember { mutableStateOf(existing?.issueDateMillis != null) }
    var hasIssueDate by hasIssueState
    val issueState = remember {
        // The fallback issue date of five years ago is held even while the toggle is off, so
        // turning the toggle on shows a plausible date. savePassport ignores this value unless
        // hasIssueDate is true.
        mutableStateOf(existing?.issueDateMillis ?: Calendar.getInstance().apply { add(Calendar.YEAR, -5) }.timeInMillis)
    }
    var issueDateMillis by issueState
    // The retired flag also sets isPrimary for a new record in savePassport, so a passport first
    // saved as retired is never primary.
    val retiredState = remember { mutableStateOf(existing?.isRetired ?: false) }
    var isRetired by retiredState
    val notesState = remember { mutableStateOf(existing?.notes ?: "") }
    var notes by notesState
    // Names the date the picker edits: "expiry", "issue", or null when no picker is shown. The
    // picker block at the end compares against the "expiry" string.
    var pickingFor by remember { mutableStateOf<String?>(null) }

    // isEdit only changes the title and the analytics event name; savePassport decides between
    // copy and new record by checking existing itself.
    val isEdit = existing != null

    // The save button stays disabled until the trimmed passport number is non-empty, so a number
    // made only of spaces cannot be saved.
    FolderPage(
        title = if (isEdit) "编辑护照" else "添加护照",
        onBack = onBack,
        formActions = {
            BrandButton(
                text = "保存护照信息",
                enabled = passportNumber.trim().isNotEmpty(),
                full = true,
                onClick = {
                    savePassport(existing, memberId, isEdit, onSave, holderState, numberState, expiryState, hasIssueState, issueState, retiredState, notesState)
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
            // Turning the toggle on opens the issue-date picker at once only when the held issue
            // date is not positive. Otherwise the held date is kept and shown in the row below.
            FolderToggleRow("记录签发日期（可选）", "填了就能在停留日历里标注到最晚可返程日；不填照常使用", hasIssueDate) { on ->
                hasIssueDate = on
                if (on && issueDateMillis <= 0) pickingFor = "issue"
            }
            if (hasIssueDate) FolderDateRow("签发日期", issueDateMillis) { pickingFor = "issue" }
        }

        // Health and remaining days are recomputed on every recomposition from the currently
        // picked expiry, so the card updates live before saving.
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
                        // 183 days serves as the six-month line. With 200 days left the text reads
                        // 17 days to the line; 0 to 182 days gives the past-the-line warning, and
                        // negative days give the expired text.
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

    // The picker is drawn outside FolderPage as an overlay. Confirming writes the millis into
    // whichever state pickingFor named and then clears pickingFor; dismissing only clears it.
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

/** 表单卡片里的灰色说明文字。 */
@Composable
private fun hint(text: String) {
    // Muted, indented caption used inside a FormCard, for example under the expiry row.
    Text(text, color = AeroColors.textMuted, fontSize = 11.sp, lineHeight = 16.sp, modifier = Modifier.padding(horizontal = 14.dp, vertical = 4.dp))
}

// Reads and writes the compose state values used by the add-passport screen and saves a passport
// record, either as an edit of an existing record or as a new one.
internal fun nameValue(state: MutableState<String>) = state.value

internal fun numberValue(state: MutableState<String>) = state.value

internal fun expiryDateValue(state: MutableState<Long>) = state.value

private fun setExpiryDateValue(state: MutableState<Long>, value: Long) {
    state.value = value
}

internal fun hasIssueDateValue(state: MutableState<Boolean>) = state.value

internal fun setHasIssueDateValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun issueDateValue(state: MutableState<Long>) = state.value

private fun setIssueDateValue(state: MutableState<Long>, value: Long) {
    state.value = value
}

internal fun flagValue(state: MutableState<Boolean>) = state.value

internal fun setFlagValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun noteValue(state: MutableState<String>) = state.value

private fun textValue(state: MutableState<String>) = state.value

internal fun savePassport(
    existing: PassportRecord?,
    memberId: String?,
    editing: Boolean,
    onSave: (PassportRecord) -> Unit,
    holderName: MutableState<String>,
    passportNumber: MutableState<String>,
    expiryDate: MutableState<Long>,
    hasIssueDate: MutableState<Boolean>,
    issueDate: MutableState<Long>,
    isRetired: MutableState<Boolean>,
    notes: MutableState<String>
) {
    // A holder name that is blank after trimming is saved as 「本人」, matching the form's default.
    // Expiry is cut to the start of the day, while the issue date is stored exactly as picked and
    // is null whenever the toggle is off.
    val name = nameValue(holderName).trim().ifEmpty { "本人" }
    // When existing is non-null it is copied, so its memberId and isPrimary are kept and
    // updatedAtMillis is stamped. Only a new record sets isPrimary, as the inverse of isRetired.
    val record = existing?.copy(
        holderName = name,
        passportNumber = numberValue(passportNumber).trim(),
        issueDateMillis = if (hasIssueDateValue(hasIssueDate)) issueDateValue(issueDate) else null,
        expiryDateMillis = startOfDay(expiryDateValue(expiryDate)),
        isRetired = flagValue(isRetired),
        notes = noteValue(notes).trim(),
        updatedAtMillis = System.currentTimeMillis()
    ) ?: PassportRecord(
        memberId = memberId,
        holderName = name,
        passportNumber = numberValue(passportNumber).trim(),
        issueDateMillis = if (hasIssueDateValue(hasIssueDate)) issueDateValue(issueDate) else null,
        expiryDateMillis = startOfDay(expiryDateValue(expiryDate)),
        isPrimary = !flagValue(isRetired),
        isRetired = flagValue(isRetired),
        notes = noteValue(notes).trim()
    )
    // The event name depends on editing. The record is not written to storage here; persisting it
    // is left to the caller's onSave.
    FolderAnalytics.track(if (editing) "edit_passport" else "add_passport", if (!editing) "add_passport" else "edit_passport")
    onSave(record)
}

// ───────────── 护照详情 ─────────────

@Composable
fun PassportDetailScreen(storage: StorageService, passportId: String, onBack: () -> Unit) {
    // revision is the key for both loads below. Each increment makes remember run again,
    // re-reading the passport and its linked visas from storage after an edit.
    var revision by remember { mutableIntStateOf(0) }
    // null when no passport has this id, for example after deletion; the page body then shows the
    // deleted notice.
    val passport = remember(revision) { storage.loadPassports().find { it.id == passportId } }
    // Visas are linked by passportId only, so a retired passport still lists its visas.
    val linkedVisas = remember(revision) { storage.loadVisaRecords().filter { it.passportId == passportId } }

    var editing by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    // LaunchedEffect(Unit) fires once while this screen stays in composition. Because it sits
    // before the edit early return, switching into the form and back does not send the view event
    // again.
    LaunchedEffect(Unit) { FolderAnalytics.track("passport_detail_view", page = "passport_detail") }

    // While editing, the form replaces the whole detail page and the function returns early.
    // Saving goes through storage.updatePassport, leaves edit mode and bumps revision so the fresh
    // record is loaded; back only leaves edit mode. null is passed as defaultMemberId because the
    // existing record carries its own.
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
        // return@FolderPage only ends the page content; the delete dialog below is still composed.
        if (passport == null) {
            Text("这本护照已被删除", color = AeroColors.textMuted, modifier = Modifier.padding(top = 40.dp))
            return@FolderPage
        }

        PassportCard(passport)

        // 健康提示卡
        val health = passport.health
        // Each health value gets its own advice text. Only OK interpolates a number,
        // daysUntilSixMonthLine, as the remaining buffer.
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
                // The visa count shows as the section's trailing badge.
                SectionTitle("这本护照上的签证", "${linkedVisas.size} 张")
                linkedVisas.forEach { v ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(v.flagEmoji)
                        Text(v.countryName, color = AeroColors.textHigh, fontSize = 13.sp,
                            fontWeight = FontWeight.Medium, modifier = Modifier.padding(start = 6.dp))
                        Spacer(Modifier.weight(1f))
                        // The expiry text is coloured by visaColor, so expired and soon-expiring
                        // visas stand out in the list.
                        Text("至 ${v.formattedExpiryDate()}", color = visaColor(v), fontSize = 11.sp)
                    }
                }
            }
        }

        // No destination rule is passed here, so the card shows only the two hotline rows and the
        // consular link. Its footer is dated with the bundled rules' version.
        EmergencyContactCard("出行目的地", null, storage.loadBundledRules().version)

        // 到期提醒
        Column(Modifier.aeroCard(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SectionTitle("到期提醒")
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The reminder offsets appear as fixed pills; this block only displays them.
                listOf(270, 180, 90).forEach { Pill("前 $it 天") }
            }
            Text(
                "分别对应「开始安排换发」「到 6 个月线」「不足 6 个月」，只在这台设备提醒。",
                color = AeroColors.textMuted, fontSize = 11.sp,
            )
        }
    }

    // Confirming deletes through storage, records the event, then leaves the page through onBack.
    // Dismissing only hides the dialog.
    if (confirmDelete) {
        ConfirmDialog(
            title = "删除这本护照？",
            message = "关联的签证记录会保留，仅解除与这本护照的关联。",
            confirmTitle = "删除",
            onConfirm = { storage.deletePassport(passportId); FolderAnalytics.track("delete_passport", page = "passport_detail"); onBack() },
            onDismiss = { confirmDelete = false },
        )
    }
}

/**
 * Expired visas are crimson and soon-expiring ones amber; every other status is green.
 */
fun visaColor(v: VisaRecord): Color = when (v.status()) {
    VisaRecordStatus.EXPIRED -> AeroColors.dangerCrimson
    VisaRecordStatus.EXPIRING_SOON -> AeroColors.alertAmber
    else -> AeroColors.safeEmerald
}

// Emergency contact card: consular hotline, local police / ambulance and embassy
// numbers, each confirmed in a dialog before dialing.
@Composable
fun EmergencyContactCard(
    destinationName: String,
    rule: DestinationRule?,
    rulesVersion: String,
) {
    // ctx serves both the consular link and the dial intent.
    val ctx = LocalContext.current
    // Pending call as (dialog title, number as shown, dial string). A non-null value means the
    // confirm dialog is open; every row sets it instead of dialing directly.
    var pendingCall by remember { mutableStateOf<Triple<String, String, String>?>(null) }

    Column(
        modifier = Modifier.aeroCard(accent = true),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // 标题行（含离线徽标）
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Shield, null, tint = AeroColors.primary, modifier = Modifier.size(18.dp))
            Text(
                "祖国在你身后",
                color = AeroColors.textHigh,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 8.dp),
            )
            Spacer(Modifier.weight(1f))
            Text("离线可用", color = AeroColors.textMuted, fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold)
        }

        Text(
            "无论走到世界的哪个角落，祖国始终在你身后。",
            color = AeroColors.textMedium, fontSize = 12.sp,
        )

        // 12308 主卡片
        ContactRow(
            title = "拨打 12308 领保热线",
            phone = "+86-10-12308",
            primary = true,
            onClick = {
                pendingCall = Triple("拨打 12308 领保热线", "+86-10-12308", "+861012308")
            },
        )
        // 12308 备用号
        ContactRow(
            title = "短号打不通？备用号",
            phone = "+86-10-65612308",
            primary = false,
            onClick = {
                pendingCall = Triple(
                    "短号打不通？备用号",
                    "+86-10-65612308",
                    "+861065612308",
                )
            },
        )

        // The local section appears when the rule has at least one of police or ambulance. Each
        // pill appears only for a non-null number, so a single pill can show alone.
        val emergency = rule?.emergency
        if (emergency?.police != null || emergency?.ambulance != null) {
            HorizontalDivider(color = AeroColors.borderSubtle)
            Text(
                "${destinationName}当地",
                color = AeroColors.textMedium,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The dial string keeps only '+' and digits, so "(01) 234-5" becomes "012345",
                // while the shown label keeps the original formatting.
                emergency?.police?.let { p ->
                    LocalPill(
                        label = "报警", number = p,
                        onClick = {
                            pendingCall = Triple("拨打报警", p, p.filter { it in "+0123456789" })
                        },
                    )
                }
                emergency?.ambulance?.let { a ->
                    LocalPill(
                        label = "急救", number = a,
                        onClick = {
                            pendingCall = Triple("拨打急救", a, a.filter { it in "+0123456789" })
                        },
                    )
                }
            }
        }

        // Embassy rows appear only for a non-empty list. Each title joins the contact name with
        // its region when one is present, as "name · region", and the same title is reused in the
        // dialog.
        rule?.embassy?.takeIf { it.isNotEmpty() }?.let { contacts ->
            HorizontalDivider(color = AeroColors.borderSubtle)
            Text(
                "中国驻外使领馆",
                color = AeroColors.textMedium, fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
            contacts.forEach { c ->
                val title = c.name + (c.region?.let { " · $it" } ?: "")
                ContactRow(
                    title = title, phone = c.phone, primary = false,
                    onClick = {
                        pendingCall = Triple(title, c.phone, c.phone.filter { it in "+0123456789" })
                    },
                )
            }
        }

        // 中国领事服务网入口
        Row(
            modifier = Modifier.clickable {
                // Opens the consular service site in whichever app handles the view intent.
                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://cs.mfa.gov.cn/")))
            },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.Public, null, tint = AeroColors.primary,
                modifier = Modifier.size(14.dp))
            Text(
                "中国领事服务网 · 中国领事 App 出行前登记",
                color = AeroColors.primary,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(start = 6.dp),
            )
        }

        // The footer date prefers the rule's verifiedAt and falls back to rulesVersion, so the
        // detail page, which passes no rule, always shows the version.
        Text(
            "号码来源：外交部领事服务网 · 更新于 ${rule?.verifiedAt ?: rulesVersion}。" +
                "拨打前请注意当地时差与国际长途费用。",
            color = AeroColors.textMuted,
            fontSize = 10.sp,
        )
    }

    // ACTION_DIAL only opens the dialer with the number filled in; the user still places the call
    // there. runCatching swallows a failure to start it, such as no dialer app, and pendingCall is
    // cleared either way.
    pendingCall?.let { (title, showLabel, rawDial) ->
        AlertDialog(
            onDismissRequest = { pendingCall = null },
            title = { Text(title) },
            text = { Text("即将拨打 $showLabel（国际长途，境外拨打需加国际区号）。") },
            confirmButton = {
                TextButton(onClick = {
                    runCatching {
                        ctx.startActivity(
                            Intent(
                                Intent.ACTION_DIAL,
                                Uri.parse("tel:$rawDial"),
                            )
                        )
                    }
                    pendingCall = null
                }) { Text("拨打 $showLabel") }
            },
            dismissButton = {
                TextButton(onClick = { pendingCall = null }) { Text("取消") }
            },
        )
    }
}

private fun contactValue(state: MutableState<Triple<String, String, String>>): Triple<String, String, String> {
    return state.value
}

private fun copyEmergencyPhone(
    label: String,
    contact: EmbassyContact,
    state: MutableState<Triple<String, String, String>>
) {
    // Stores the label, the phone as shown and a dialable form keeping only '+' and digits
    state.value = Triple(
        label,
        contact.phone,
        contact.phone.filter { it in "+0123456789" }
    )
}

@Composable
private fun ContactRow(
    title: String,
    phone: String,
    primary: Boolean,
    onClick: () -> Unit
) {
    // The whole row is the click target. Primary rows get a tinted primary background, and other
    // rows the elevated paper colour.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (primary) AeroColors.primary.copy(alpha = 0.1f)
                else AeroColors.paperElevated,
                RoundedCornerShape(10.dp)
            )
            .clickable(onClick = onClick)
            .padding(10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When primary, the colours invert: a solid primary circle with a white icon replaces
        // a faint circle with a primary icon.
        Box(
            modifier = Modifier
                .size(30.dp)
                .background(
                    if (primary) AeroColors.primary else AeroColors.primary.copy(alpha = 0.15f),
                    CircleShape
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Filled.Phone,
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = if (primary) Color.White else AeroColors.primary
            )
        }
        // weight(1f) gives the title and number the remaining width, which pushes the chevron to
        // the right edge.
        Column(
            modifier = Modifier
                .padding(start = 10.dp)
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = AeroColors.textMedium,
                fontSize = 12.sp
            )
            Text(
                text = phone,
                color = AeroColors.textHigh,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace
            )
        }
        Icon(
            imageVector = Icons.Filled.ChevronRight,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = AeroColors.textMuted
        )
    }
}

@Composable
private fun LocalPill(label: String, number: String, onClick: () -> Unit) {
    // Compact tap target for a local number: the label, then the number in monospace, with a
    // leading space in the number text as separator.
    Row(
        modifier = Modifier
            .background(AeroColors.paperElevated, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            color = AeroColors.textMedium,
            fontSize = 12.sp
        )
        Text(
            text = " $number",
            color = AeroColors.textHigh,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace
        )
    }
}

/**
 * 阿福出境管家主应用包名（引流入口使用）
 */
private const val AFU_MAIN_PACKAGE = "com.visaai.app"

@Composable
fun AfuMainAppEntry(source: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                AeroColors.primary.copy(alpha = 0.06f),
                RoundedCornerShape(14.dp)
            )
            .border(
                1.dp,
                AeroColors.primary.copy(alpha = 0.2f),
                RoundedCornerShape(14.dp)
            )
            .clickable {
                // Each tap is tracked with the caller's source before anything is launched.
                FolderAnalytics.track("afu_main_app_entry_tap", source)
                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity available, for example when it is not installed. A store details view
                // for the same package id is then opened instead, from a coroutine in the
                // remembered scope.
                val launchIntent = context.packageManager
                    .getLaunchIntentForPackage(AFU_MAIN_PACKAGE)
                if (launchIntent != null) {
                    context.startActivity(launchIntent)
                } else {
                    // 未安装主应用时转到应用商店
                    scope.launch {
                        context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=$AFU_MAIN_PACKAGE")
                            )
                        )
                    }
                }
            }
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(
            Icons.Filled.FlightTakeoff,
            contentDescription = null,
            tint = AeroColors.primary,
            modifier = Modifier.size(28.dp)
        )
        // The text column takes the remaining width, so the trailing chevron stays at the end of
        // the row.
        Column(
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "想办新签证？",
                color = AeroColors.textHigh,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Text("用阿福出境管家测一下通过率", color = AeroColors.textMedium, fontSize = 12.sp)
        }
        Icon(
            Icons.Filled.ChevronRight,
            contentDescription = null,
            tint = AeroColors.primary
        )
    }
}
