/*
 * Builds three document screens on top of StorageService: one visa's detail page, a family vault
 * that groups real passports and visas by member, and a sample preview that runs the trip check on
 * built-in demo data. Each screen loads its data into remembered values keyed on a refresh
 * counter, and every write through storage increments that counter so the next composition
 * reloads. Editors are shown by returning early from the screen composable while an editing flag
 * or target member is set, so they replace the page instead of sitting beside it. Confirmation and
 * add dialogs are composed after the page and are driven by nullable or boolean state.
 */
package com.tellelin.app.ui.screens.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tellelin.app.data.engine.TripCheckEngine
import com.tellelin.app.data.fullversion.FullVersionService
import com.tellelin.app.data.model.CheckStatus
import com.tellelin.app.data.model.CountryAccessType
import com.tellelin.app.data.model.FamilyMember
import com.tellelin.app.data.model.FamilyRelation
import com.tellelin.app.data.model.PassportPowerCalculator
import com.tellelin.app.data.model.PassportRecord
import com.tellelin.app.data.model.TripRecord
import com.tellelin.app.data.model.TelleLinEntryType
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.data.model.VisaRecordStatus
import com.tellelin.app.data.model.maskedNumber
import com.tellelin.app.data.model.title
import com.tellelin.app.data.storage.StorageService
import com.tellelin.app.ui.FolderAnalytics
import com.tellelin.app.ui.components.FolioTicketCard
import com.tellelin.app.ui.screens.documents.PassportCard
import com.tellelin.app.ui.screens.folder.AddVisaScreen
import com.tellelin.app.ui.theme.AeroColors

import java.util.Calendar

/**
 * Maps a lowercase country id to a fixed note about travelling with old and new passports. The
 * Schengen id and four member ids share one note, and any other id gets the generic advice to
 * carry both passports. VisaDetailScreen uses it only when the visa is not flagged as being on an
 * expired passport.
 */
private fun oldPassportNote(countryId: String): String = when (countryId) {
    "gb" -> "英国支持新旧护照同时携带出入境。"
    "us" -> "美国支持新旧护照同行。新旧两本护照上的姓名、生肖、性别必须完全一致，且新护照必须有效。"
    "ca" -> "加拿大支持新旧护照同行（亦可通过 IRCC 网上办理移签转移）。"
    "sg" -> "新加坡多为电子签证（e-Visa），换发新护照后必须去官方申请签证关联新护照。"
    "jp" -> "日本贴纸签支持新旧护照同行。"
    "schengen", "fr", "de", "it", "es" -> "申根区绝大多数国家支持新旧护照同行（德国、法国、意大利、瑞士等均允许）。"
    else -> "出境时建议同时携带新旧两本护照，并保持旧护照上的签证页完整无破损。"
}

/**
 * Shows one visa, looked up by visaId, with its usage notes, extra destinations, reminder settings
 * and notes. Editing and deleting go through StorageService, and the page reloads or leaves
 * afterwards.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun VisaDetailScreen(storage: StorageService, visaId: String, onBack: () -> Unit) {
    // The editor's save callback bumps this counter, and the keyed remember below then drops the
    // cached record and reads it from storage again.
    var refresh by remember { mutableIntStateOf(0) }
    // This is null when no stored visa has this id, for example after deletion, and the page then
    // shows only the deleted message. Each reload scans every visa record.
    val record = remember(refresh) { storage.loadVisaRecords().firstOrNull { it.id == visaId } }
    // Bundled rules are read once while the screen stays in composition and are not reloaded after
    // edits.
    val rules = remember { storage.loadBundledRules() }
    var editing by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    // Keyed on Unit, so the view event is sent once when the screen enters composition and not on
    // every recomposition.
    LaunchedEffect(Unit) { FolderAnalytics.track("visa_detail_view", "visa_detail") }

    // Both conditions are needed. If the record is missing, the edit action sets the flag but no
    // editor opens, and the page stays in place.
    if (editing && record != null) {
        // On save the edited record is written, the editor closes and refresh++ reloads the
        // record, so the page shows the new values.
        AddVisaScreen(
            initial = record,
            onSave = {
                storage.updateRecord(it)
                editing = false
                refresh++
            },
            onBack = { editing = false },
        )
        // The early return keeps FolderPage and the delete dialog out of composition while the
        // editor is open.
        return
    }

    // Trips that used this visa: linked directly, or unlinked trips to the same country since issue; planned trips excluded
    val entriesUsed = if (record != null) {
        // Worked example: a jp visa was issued on 1 March. An unlinked completed trip to jp
        // entering on 10 March counts, and one entering on 20 February does not. A trip linked to
        // this visa's id counts whatever its destination. Trips are loaded and counted again on
        // every composition.
        storage.loadTrips().count { t ->
            (t.linkedVisaId == record.id ||
                (t.linkedVisaId == null && t.destinationId == record.countryId && t.entryDateMillis >= record.issueDateMillis)) &&
                t.phase() != TripRecord.Phase.PLANNED
        }
    } else 0
    // This is null when there is no record or ruleFor gives nothing. The rule-based rows below are
    // then skipped or use their fallback text.
    val rule = if (record != null) rules.ruleFor(record.countryId) else null

    // The title falls back to the generic label when the record is gone. Both menu actions are
    // listed either way.
    FolderPage(
        title = record?.let { "${it.countryName}签证" } ?: "签证",
        onBack = onBack,
        actions = listOf(
            MenuAction("编辑", onClick = { editing = true }),
            MenuAction("删除", destructive = true, onClick = { confirmDelete = true }),
        ),
    ) {
        if (record != null) {
            // The ticket card comes first and the info cards follow it in a fixed order.
            FolioTicketCard(record)

            // Usage notes
            Column(modifier = Modifier.aeroCard(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                SectionTitle("使用须知")
                InfoRow("签发 / 到期", "${record.formattedIssueDate()} → ${record.formattedExpiryDate()}")
                // The text depends on the entry type and the counted trips. SINGLE reports at most
                // one trip. DOUBLE shows minOf(count, 2), so three counted trips read as 2.
                // MULTIPLE shows the raw count, or a plain label when the count is zero.
                val entryText = when (record.entryType) {
                    TelleLinEntryType.SINGLE -> if (entriesUsed >= 1) "单次 · 已录入 1 次出行" else "单次 · 尚无出行记录"
                    TelleLinEntryType.DOUBLE -> "两次 · 已录入 ${minOf(entriesUsed, 2)} 次出行"
                    TelleLinEntryType.MULTIPLE -> if (entriesUsed > 0) "多次 · 已录入 $entriesUsed 次出行" else "多次入境"
                }
                InfoRow("入境次数", entryText)
                // A missing stay length is drawn in amber, with a prompt to add it through the
                // editor.
                val durDays = record.durationOfStayDays
                InfoRow(
                    "每次停留上限",
                    if (durDays != null) "$durDays 天" else "未填写（编辑签证补充）",
                    color = if (durDays == null) AeroColors.alertAmber else AeroColors.textHigh,
                )
                // The row appears only when the rule says whether the visa must stay valid through
                // exit. A null flag or a missing rule hides it.
                rule?.visaMustCoverExit?.let {
                    InfoRow("有效期要求", if (it) "需覆盖离境日" else "入境日有效即可")
                }
                // An empty visa number hides the row instead of showing a blank value.
                if (record.visaNumber.isNotEmpty()) InfoRow("签证号", record.visaNumber)

                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 4.dp),
                    color = AeroColors.borderSubtle,
                )
                Row(verticalAlignment = Alignment.Top) {
                    Icon(
                        Icons.Filled.Book,
                        null,
                        modifier = Modifier.size(14.dp),
                        tint = AeroColors.textMuted,
                    )
                    // For a visa on an expired passport, the note follows
                    // acceptsVisaOnRetiredPassport. True, false and null each give their own text,
                    // and a missing rule also lands on null. Otherwise the per-country text from
                    // oldPassportNote is used.
                    val oldTravelNote = when {
                        record.isOnExpiredPassport -> when (rule?.acceptsVisaOnRetiredPassport) {
                            true -> "这张签证贴在旧护照上。${rule.name}接受旧护照签证，出行携带新旧两本护照。"
                            false -> "这张签证贴在旧护照上。${rule.name}不接受旧护照签证，需先办理移签或更新护照信息。"
                            null -> "这张签证贴在旧护照上。请携带新旧两本护照，并向航司确认是否接受。"
                        }
                        else -> oldPassportNote(record.countryId)
                    }
                    Text(
                        oldTravelNote,
                        modifier = Modifier.padding(start = 8.dp),
                        color = AeroColors.textMedium,
                        fontSize = 12.sp,
                    )
                }
                // This row is drawn only when the rule carries arrival registration data. Only
                // required == true is worded as mandatory before entry, while false or null read
                // as optional. The lead-days suffix is appended only when leadDays is set.
                rule?.arrivalRegistration?.let { reg ->
                    Row(verticalAlignment = Alignment.Top) {
                        Icon(
                            Icons.Filled.Description,
                            null,
                            modifier = Modifier.size(14.dp),
                            tint = AeroColors.textMuted,
                        )
                        Text(
                            "${if (reg.required == true) "入境前需在线登记" else "可选在线登记"}：${reg.name}" +
                                (reg.leadDays?.let { "（出发前 $it 天内）" } ?: ""),
                            modifier = Modifier.padding(start = 8.dp),
                            color = AeroColors.textMedium,
                            fontSize = 12.sp,
                        )
                    }
                }
            }

            // Your visa's extra reach: passport-power bonus countries
            // Expired visas never list bonus countries. An empty result hides the whole card.
            val bonus = if (record.status() != VisaRecordStatus.EXPIRED) {
                // The list is derived from this record alone on every composition. Each country
                // supplies the flag, name and access type for its row.
                PassportPowerCalculator.bonusCountries(record)
            } else emptyList()
            if (bonus.isNotEmpty()) {
                Column(modifier = Modifier.aeroCard(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The subtitle shows the number of listed destinations, for example 3
                    // countries read as 3 destinations.
                    SectionTitle("凭这张签证还可去", "${bonus.size} 个目的地")
                    bonus.forEach { country ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(AeroColors.paperElevated, RoundedCornerShape(10.dp))
                                .padding(10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(country.flag, fontSize = 20.sp)
                            Column(modifier = Modifier.padding(start = 10.dp).weight(1f)) {
                                Text(
                                    country.name,
                                    color = AeroColors.textHigh,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold,
                                )
                                // HELD_VISA gets the direct-entry text. Every other access type
                                // gets the conditional visa-free wording.
                                Text(
                                    if (country.accessType == CountryAccessType.HELD_VISA) "凭该签证可直接入境"
                                    else "有条件免签，通常要求签证有效且为多次入境",
                                    color = AeroColors.textMedium,
                                    fontSize = 11.sp,
                                    maxLines = 2,
                                )
                            }
                            // The pill repeats the access type's display name, so both kinds are
                            // labelled.
                            Pill(country.accessType.displayName)
                        }
                    }
                    Text(
                        "第三国政策变化频繁，出行前请以对方使领馆公告为准。",
                        color = AeroColors.textMuted,
                        fontSize = 11.sp,
                    )
                }
            }

            // Reminder (expiry alerts)
            Column(modifier = Modifier.aeroCard(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The subtitle mirrors reminderEnabled. The chips and the device-only note appear
                // only when it is on, and otherwise a hint points to the edit action.
                SectionTitle("到期提醒", if (record.reminderEnabled) "已开启" else "已关闭")
                if (record.reminderEnabled) {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        DetailReminderChips(record)
                    }
                    Text(
                        "提醒只在这台设备上发送，当天上午 10 点。",
                        color = AeroColors.textMuted,
                        fontSize = 11.sp,
                    )
                } else {
                    Text(
                        "在「编辑」中开启到期提醒。",
                        color = AeroColors.textMedium,
                        fontSize = 12.sp,
                    )
                }
            }

            // The notes card is omitted entirely when the notes are empty.
            if (record.notes.isNotEmpty()) {
                Column(modifier = Modifier.aeroCard(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    SectionTitle("备注")
                    Text(record.notes, color = AeroColors.textMedium, fontSize = 13.sp)
                }
            }

            Text(
                "签证与入境政策以签发国官方为准，本应用仅做提醒与整理。",
                color = AeroColors.textMuted,
                fontSize = 11.sp,
            )
        } else {
            // Reached when no stored visa matches visaId, for example after it was removed from
            // another screen.
            Text("这张签证已被删除", color = AeroColors.textMuted)
        }
    }

    // On confirm, the record is deleted by the screen's visaId rather than by the loaded record,
    // the event is logged and onBack leaves the page. confirmDelete is not reset on this path.
    if (confirmDelete) {
        ConfirmDialog(
            title = "删除这张签证？",
            message = "删除后不可恢复。",
            confirmTitle = "删除",
            onConfirm = {
                storage.deleteRecord(visaId)
                FolderAnalytics.track("delete_visa", "visa_detail")
                onBack()
            },
            onDismiss = { confirmDelete = false },
        )
    }
}

/** 提醒时间点：与到期提醒的排期一致，到期前 reminderDaysBefore 天。 */
@Composable
private fun DetailReminderChips(record: VisaRecord) {
    // Renders exactly one pill. For example, reminderDaysBefore = 30 reads as 30 days before, and
    // the FlowRow around it holds only this chip.
    Pill("前 ${record.reminderDaysBefore} 天")
}

// region Family Vault
@Composable
fun FamilyVaultScreen(storage: StorageService, onBack: () -> Unit) {
    // Lists every family member with the passports and visas that belong to them. This one counter
    // is the reload key for members, passports and visas, so every add or remove path reloads all
    // three together.
    var refresh by remember { mutableIntStateOf(0) }
    val members = remember(refresh) { storage.loadFamilyMembers() }
    // Only real (non-sample) documents are listed
    val passports = remember(refresh) { storage.loadPassports().filter { it.isReal } }
    val visas = remember(refresh) { storage.loadVisaRecords().filter { it.isReal } }
    // Collected as state, so buying the full version while the screen is open switches requestAdd
    // from the paywall to the dialog without leaving the screen.
    val hasFull by FullVersionService.hasFullVersion.collectAsState()
    var addMemberOpen by remember { mutableStateOf(false) }
    // These three hold the member targeted by a pending remove, passport add or visa add. Null
    // means that dialog or editor is closed.
    var removing by remember { mutableStateOf<FamilyMember?>(null) }
    var passportFor by remember { mutableStateOf<FamilyMember?>(null) }
    var visaFor by remember { mutableStateOf<FamilyMember?>(null) }
    LaunchedEffect(Unit) { FolderAnalytics.track("family_vault_view", "family") }

    // Documents without a member belong to the primary member
    fun passportsOf(m: FamilyMember) = passports.filter { it.memberId == m.id || (m.id == FamilyMember.PRIMARY_ID && it.memberId == null) }
    // Example: a visa whose memberId is null is listed under the primary member only, and one
    // carrying a member's id is listed only under that member.
    fun visasOf(m: FamilyMember) = visas.filter { it.memberId == m.id || (m.id == FamilyMember.PRIMARY_ID && it.memberId == null) }

    // Adding members needs the full version; otherwise show the paywall
    fun requestAdd() {
        if (hasFull) {
            addMemberOpen = true
        } else {
            // The "family" tag is passed to the paywall so it knows where the request came from.
            FullVersionService.presentPaywall("family")
        }
    }

    // Copied into a local val because a delegated var can't be smart cast. While a member is
    // targeted, the passport editor replaces the whole vault.
    val pf = passportFor
    if (pf != null) {
        // Arguments are positional. The third one is the owning member id, with the primary member
        // mapped to null, so its passports stay unowned and fall back to the primary by the rule
        // above. Save adds the passport, clears the target and reloads.
        AddPassportScreen(
            storage,
            null,
            pf.id.takeIf { it != FamilyMember.PRIMARY_ID },
            { rec ->
                storage.addPassport(rec)
                passportFor = null
                refresh++
            },
            { passportFor = null },
        )
        return
    }
    val vf = visaFor
    if (vf != null) {
        // The visa editor has no member parameter, so the member id is stamped on by copy at save
        // time. For the primary member this stores null, as the passport save does.
        AddVisaScreen(
            initial = null,
            onSave = { rec ->
                storage.addRecord(rec.copy(memberId = vf.id.takeIf { it != FamilyMember.PRIMARY_ID }))
                visaFor = null
                refresh++
            },
            onBack = { visaFor = null },
        )
        return
    }

    // A local composable, so its early return for an empty member list skips only the member
    // cards. The page frame and the dialogs still compose.
    @Composable
    fun Content() {
        // With no members, the empty card offers the same gated add path as the menu action.
        if (members.isEmpty()) {
            EmptyCard(
                message = "还没有家庭成员，添加后按成员整理护照与签证。",
                actionTitle = "添加家庭成员",
                onAction = { requestAdd() },
            )
            return
        }
        // One card per member, in the order storage returns them. Each card has a header, a
        // passport section and a visa section.
        members.forEach { m ->
            Column(modifier = Modifier.aeroCard(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(m.name, color = AeroColors.textHigh, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        Text(
                            m.relation.displayName + if (m.notes.isNotEmpty()) " · ${m.notes}" else "",
                            color = AeroColors.textMuted,
                            fontSize = 11.sp,
                        )
                    }
                    // The primary member gets no remove button, so it can't be deleted from this
                    // screen.
                    if (m.id != FamilyMember.PRIMARY_ID) {
                        TextButton(onClick = { removing = m }) {
                            Icon(Icons.Filled.PersonRemove, null, tint = AeroColors.alertRed, modifier = Modifier.size(16.dp))
                            Text("移除", color = AeroColors.alertRed, fontSize = 12.sp)
                        }
                    }
                }

                // Passports row
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // passportsOf runs separately for the count, the rows and the empty check,
                        // and each call filters the full passport list again.
                        SectionTitle("护照", "${passportsOf(m).size} 本")
                        Spacer(modifier = Modifier.weight(1f))
                        SmallAction("添加", Icons.Filled.Add) { passportFor = m }
                    }
                    passportsOf(m).forEach { p ->
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(AeroColors.paperElevated, RoundedCornerShape(10.dp))
                                .padding(10.dp),
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Any health other than OK is drawn in red.
                                Text(
                                    p.health.title,
                                    modifier = Modifier
                                        .background(
                                            if (p.health == PassportRecord.Health.OK) AeroColors.primary else AeroColors.alertRed,
                                            RoundedCornerShape(999.dp),
                                        )
                                        .padding(horizontal = 7.dp, vertical = 3.dp),
                                    color = Color.White,
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                                // The primary-passport badge is added next to the health label
                                // only for passports flagged isPrimary.
                                if (p.isPrimary) {
                                    Text(
                                        "主护照",
                                        modifier = Modifier
                                            .padding(start = 4.dp)
                                            .background(AeroColors.primary.copy(alpha = 0.12f), RoundedCornerShape(999.dp))
                                            .padding(horizontal = 7.dp, vertical = 3.dp),
                                        color = AeroColors.primary,
                                        fontSize = 9.sp,
                                        fontWeight = FontWeight.Bold,
                                    )
                                }
                                Spacer(modifier = Modifier.weight(1f))
                                // The number is shown in its masked form, in monospace, so the
                                // characters line up.
                                Text(
                                    p.maskedNumber,
                                    color = AeroColors.textHigh,
                                    fontSize = 12.sp,
                                    fontFamily = FontFamily.Monospace,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                    }
                    // Shown only when the member has no real passports. Sample passports were
                    // filtered out earlier, so they never count here.
                    if (passportsOf(m).isEmpty()) Text("暂无护照", color = AeroColors.textMuted, fontSize = 11.sp)
                }

                // Visas row
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        SectionTitle("签证", "${visasOf(m).size} 张")
                        Spacer(modifier = Modifier.weight(1f))
                        SmallAction("添加", Icons.Filled.Add) { visaFor = m }
                    }
                    visasOf(m).forEach { v ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The flag emoji stands in for an icon in front of the country name.
                            Text(v.flagEmoji, color = Color.White)
                            Column(modifier = Modifier.padding(start = 6.dp)) {
                                Text(v.countryName, color = AeroColors.textHigh, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                Text(v.formattedExpiryDate(), color = AeroColors.textMuted, fontSize = 10.sp)
                            }
                            Spacer(modifier = Modifier.weight(1f))
                            // The status is computed from the visa itself on each composition, so
                            // a visa can change label without any storage write.
                            Pill(v.status().displayName)
                        }
                    }
                    if (visasOf(m).isEmpty()) Text("暂无签证", color = AeroColors.textMuted, fontSize = 11.sp)
                }
            }
        }
    }

    // The menu action uses the same full-version gate as the empty card.
    FolderPage(
        title = "家庭档案",
        onBack = onBack,
        actions = listOf(
            MenuAction("添加家庭成员", onClick = { requestAdd() }),
        ),
    ) { Content() }

    // onSave stores the member and reloads. The dialog calls onDismiss itself after saving, which
    // closes it here.
    if (addMemberOpen) {
        AddFamilyMemberDialog(
            onSave = { m -> storage.addFamilyMember(m); refresh++ },
            onDismiss = { addMemberOpen = false },
        )
    }
    // Confirm deletes the member's passports and visas whose memberId exactly equals the member's
    // id, using the real lists loaded above. It then deletes the member and reloads. Records with
    // a null memberId are not touched.
    removing?.let { m ->
        ConfirmDialog(
            title = "移除该成员？",
            message = "该成员的护照与签证记录也会一并删除，且不可恢复。",
            confirmTitle = "移除",
            onConfirm = {
                passports.filter { it.memberId == m.id }.forEach { storage.deletePassport(it.id) }
                visas.filter { it.memberId == m.id }.forEach { storage.deleteRecord(it.id) }
                storage.deleteFamilyMember(m.id)
                refresh++
            },
            onDismiss = { removing = null },
        )
    }
}

/**
 * Collects a name, a relation and notes in local state. That state starts empty with SPOUSE
 * selected each time the dialog enters composition. Save builds a FamilyMember from just these
 * fields, and a blank name falls back to the relation's display name, so an empty name with SPOUSE
 * selected stores that label. Save then calls onDismiss, so the caller only has to persist the
 * member.
 */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
private fun AddFamilyMemberDialog(onSave: (FamilyMember) -> Unit, onDismiss: () -> Unit) {
    var name by remember { mutableStateOf("") }
    var relation by remember { mutableStateOf(FamilyRelation.SPOUSE) }
    var notes by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                onSave(FamilyMember(name = name.ifBlank { relation.displayName }, relation = relation, notes = notes))
                onDismiss()
            }) { Text("保存") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
        title = { Text("添加家庭成员") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // singleLine keeps the name on one line. Whitespace-only input still counts as
                // blank at save time.
                OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("姓名") }, singleLine = true)
                Text("关系", color = AeroColors.textMedium, fontSize = 13.sp)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // One chip per FamilyRelation entry, acting as a single-select group: tapping
                    // a chip replaces relation, so exactly one chip is selected.
                    FamilyRelation.entries.forEach { FilterChip(selected = relation == it, onClick = { relation = it }, label = { Text(it.displayName) }) }
                }
                OutlinedTextField(value = notes, onValueChange = { notes = it }, label = { Text("备注（可选）") }, singleLine = true)
                Text("保存后可在成员卡片下添加护照与签证。", color = AeroColors.textMuted, fontSize = 11.sp)
            }
        },
    )
}
// endregion

// region Sample preview
@Composable
fun SamplePreviewScreen(storage: StorageService, onBack: () -> Unit, onAddReal: () -> Unit) {
    // Static sample: one passport, US + JP visas.
    val now = System.currentTimeMillis()
    // remember keeps each sample object, and so its id, across recompositions, and the visas and
    // the trip point at those ids. The passport expires two years from the first composition and
    // is marked with the sample origin.
    val passport = remember {
        PassportRecord(
            holderName = "本人",
            passportNumber = "E12345678",
            expiryDateMillis = plus(Calendar.YEAR, 2),
            dataOrigin = "sample",
        )
    }
    val us = remember {
        // US sample: multiple entry, issued one year ago and expiring in eight years, with a
        // 180-day stay, tied to the sample passport.
        VisaRecord(
            countryId = "us",
            countryName = "美国",
            flagEmoji = "🇺🇸",
            entryType = TelleLinEntryType.MULTIPLE,
            issueDateMillis = plus(Calendar.YEAR, -1),
            expiryDateMillis = plus(Calendar.YEAR, 8),
            durationOfStayDays = 180,
            dataOrigin = "sample",
            passportId = passport.id,
        )
    }
    val jp = remember {
        // Japan sample: issued two months ago and expiring in four, with a 90-day stay. The demo
        // trip from day 30 to day 37 falls inside that window.
        VisaRecord(
            countryId = "jp",
            countryName = "日本",
            flagEmoji = "🇯🇵",
            entryType = TelleLinEntryType.MULTIPLE,
            issueDateMillis = plus(Calendar.MONTH, -2),
            expiryDateMillis = plus(Calendar.MONTH, 4),
            durationOfStayDays = 90,
            dataOrigin = "sample",
            passportId = passport.id,
        )
    }
    // Sample trip to Japan in 30 days for 7 days, linked to the JP visa
    val trip = remember {
        // Dates come from plus by calendar day, so the seven-day stay spans day 30 to day 37 from
        // now. It links to both the Japan visa and the passport by id.
        TripRecord(
            destinationId = "jp",
            destinationName = "日本",
            flagEmoji = "🇯🇵",
            entryDateMillis = plus(Calendar.DAY_OF_YEAR, 30),
            exitDateMillis = plus(Calendar.DAY_OF_YEAR, 37),
            linkedVisaId = jp.id,
            linkedPassportId = passport.id,
        )
    }
    // The engine gets copies with dataOrigin "real", while the cards shown keep "sample". copy keeps
    // each id, so the trip's links still resolve. The result is computed once and uses no other
    // trips.
    val demoResult = remember {
        // now is read on every composition, but because of remember only the first value reaches
        // the engine. pastTrips is empty, so the engine sees no travel history.
        TripCheckEngine.run(
            trip = trip,
            passports = listOf(passport.copy(dataOrigin = "real")),
            visas = listOf(us.copy(dataOrigin = "real"), jp.copy(dataOrigin = "real")),
            pastTrips = emptyList(),
            rules = storage.loadBundledRules(),
            todayMillis = now,
        )
    }

    // The bottom button hands off to onAddReal. Nothing on this screen writes to storage.
    FolderPage("演示样例", onBack, bottomBar = {
        PrimaryBottomButton("开始录入我的证件", onClick = onAddReal)
    }) {
        // Clearly labeled sample banner
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(AeroColors.alertAmber.copy(alpha = 0.12f), RoundedCornerShape(10.dp))
                .padding(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The amber banner sits above every card, so the demo is labelled before any document
            // shows.
            Icon(Icons.Filled.Visibility, null, modifier = Modifier.size(14.dp), tint = AeroColors.alertAmber)
            Text(
                "演示数据 · 非真实证件",
                modifier = Modifier.padding(start = 6.dp),
                color = AeroColors.alertAmber,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // The cards get the original objects, which still carry the sample origin, not the copies
        // given to the engine.
        PassportCard(passport)
        FolioTicketCard(us)
        FolioTicketCard(jp)

        Column(modifier = Modifier.aeroCard(), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                SectionTitle("示例行程：30 天后去日本 7 天")
            }
            // The header summarises the engine's overall verdict for the demo trip, and the
            // filtered item rows follow below it.
            TripVerdictHeader(demoResult)
            // INFO items are left out so the demo shows only pass, warning and failure results.
            demoResult.items.filter { it.status != CheckStatus.INFO }.forEach { CheckItemRow(it, null) }

            // The closing text states that the demo data is neither saved nor scheduled for
            // reminders.
            Text(
                "这里演示的是：出发前把护照、签证和行程放在一起，10 秒看出能不能走。这些数据不会保存，也不会发提醒。",
                color = AeroColors.textMedium,
                fontSize = 12.sp,
                lineHeight = 18.sp,
            )
        }
    }
}

/**
 * Returns the current time shifted by amount units of a Calendar field, in the default time zone.
 * Calendar.add carries into larger fields, so DAY_OF_YEAR +30 in late December lands in the next
 * year. Negative amounts move backwards, as the issue dates do.
 */
private fun plus(field: Int, amount: Int): Long {
    val cal = Calendar.getInstance()
    cal.add(field, amount)
    return cal.timeInMillis
}
// endregion

// region Shared small primitives
@Composable
private fun SmallAction(label: String, icon: ImageVector, onClick: () -> Unit) {
    // A tinted, pill-like action. clickable comes before padding, so the padded area around the
    // icon and label is part of the tap target.
    Row(
        modifier = Modifier
            .background(AeroColors.primary.copy(alpha = 0.1f), RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description. The text label next to it carries the meaning.
        Icon(icon, null, modifier = Modifier.size(12.dp), tint = AeroColors.primary)
        Text(label, modifier = Modifier.padding(start = 5.dp), color = AeroColors.primary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }
}
// endregion
