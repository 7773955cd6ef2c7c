/*
 * Builds the trip screens and their helpers: status colours and verdict text, the mapping from
 * check items to actions, the add/edit trip form with its country picker and date fields, and a
 * Schengen 90/180 overview. AddTripScreen keeps each form field in a remembered MutableState. It
 * hands those same state objects to AddTripSaveButton and AddTripDateFields, so a child's edits
 * and the values read at save time always agree without extra callbacks. While the country picker
 * is open, AddTripScreen renders only CountryPickerPage and returns early. performCheckAction
 * turns a CheckActionKind into either a modal key written to shared state or an Android intent.
 */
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
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.tellelin.app.data.model.VisaCountryOption
import com.tellelin.app.data.model.SCHENGEN_IDS
import com.tellelin.app.data.model.dayCountBetween
import com.tellelin.app.data.storage.StorageService
import com.tellelin.app.ui.screens.folder.FolderDatePicker
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import com.tellelin.app.data.model.DestinationRuleSet
import com.tellelin.app.data.model.SchengenCalculationResult
import com.tellelin.app.data.model.SchengenCalculator
import com.tellelin.app.data.model.asSchengenLog
import com.tellelin.app.data.model.isSchengen
import com.tellelin.app.ui.FolderAnalytics
import com.tellelin.app.ui.fullversion.FullVersionGate
import java.time.format.DateTimeFormatter
import com.tellelin.app.data.model.startOfDay
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.filled.CalendarMonth

/**
 * Counts FAIL and WARN items, then picks the text by the overall status, not by the counts. For
 * example, overall FAIL with 2 fails and 1 warn gives "2 项需先处理，1 项需注意", and with 0 warns the
 * second clause is dropped. Overall WARN shows only the warn count. PASS and INFO both fall to the
 * all-passed text.
 */
val TripCheckResult.verdictSubtitle: String
    get() {
        val fails = items.count { it.status == CheckStatus.FAIL }
        val warns = items.count { it.status == CheckStatus.WARN }
        return when (overall) {
            // The if-expression is the right operand of +, so the warn clause is appended only
            // when warns > 0.
            CheckStatus.FAIL -> "$fails 项需先处理" + if (warns > 0) "，$warns 项需注意" else ""
            CheckStatus.WARN -> "$warns 项需注意，出发前逐项确认"
            else -> "证件与规则均已通过，一路顺风"
        }
    }

/**
 * This when has no else branch, so the compiler requires every CheckStatus case to be listed; a
 * new status must be given a colour here.
 */
fun CheckStatus.color(): Color = when (this) {
    CheckStatus.PASS -> AeroColors.safeEmerald
    CheckStatus.WARN -> AeroColors.alertAmber
    CheckStatus.FAIL -> AeroColors.dangerCrimson
    CheckStatus.INFO -> AeroColors.primary
}

/**
 * Turns the phase reported by TripRecord.phase() into its display label; each of the three phases
 * has its own branch.
 */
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
    // Returns null when allowedStayDays is null, zero or negative. Otherwise the entry day counts
    // as day 1, so 30 allowed days gives addDays(entry, 29).
    val n = allowedStayDays?.takeIf { it > 0 } ?: return null
    return addDays(entryDateMillis, n - 1)
}

/** 行程检查结论头部：状态图标 + 结论标题 + 摘要 */
@Composable
fun TripVerdictHeader(result: TripCheckResult) {
    // The one status colour drives the 12% background, the 45% border, the icon tint and the
    // title, so the whole header reads as a single verdict.
    val color = result.overall.color()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(color.copy(alpha = 0.12f), RoundedCornerShape(16.dp))
            .border(1.2.dp, color.copy(alpha = 0.45f), RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only FAIL and WARN get their own icons; PASS and INFO both show the verified badge.
        val icon = when (result.overall) {
            CheckStatus.FAIL -> Icons.Filled.Cancel
            CheckStatus.WARN -> Icons.Filled.Warning
            else -> Icons.Filled.Verified
        }
        // The icon is decorative (null description) because the title text beside it states the
        // verdict.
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

// ── AddTripScreen ─────────────────────────────────────────────────────────────

@Composable
fun AddTripScreen(
    storage: StorageService,
    record: TripRecord?,
    onSave: (TripRecord) -> Unit,
    onBack: () -> Unit
) {
    // remember has no keys here, so visas and passports are read from storage only when the screen
    // first enters composition; storage changes made while it is showing are not reflected.
    val visaRecords = remember { storage.loadVisaRecords() }
    // Retired passports are dropped both from the passport choices and from the "more than one
    // passport" count that decides whether those rows appear.
    val allPassports = remember { storage.loadPassports().filter { !it.isRetired } }

    // ── 国家 ──────────────────────────────────────────────────────────────────
    val destState = remember {
        // On edit, the saved destination id is looked up in the catalogue. If it is missing there,
        // an option is rebuilt from the record's own name and flag with an empty region, so the
        // old destination still shows. A new trip starts with null, which keeps saving disabled.
        mutableStateOf(
            record?.let { r ->
                VisaCountryOption.allCountries.firstOrNull { it.id == r.destinationId }
                    ?: VisaCountryOption(r.destinationId, r.destinationName, r.flagEmoji, "")
            }
        )
    }
    // The property delegates to destState, whose state object is also passed to AddTripSaveButton,
    // so both read the same value.
    var selectedCountry  by destState
    var showCountryPicker by remember { mutableStateOf(false) }

    // ── 日期 ──────────────────────────────────────────────────────────────────
    val defaultEntry = record?.entryDateMillis ?: addDays(System.currentTimeMillis(), 14)
    // defaultEntry is recomputed on every recomposition, but remember uses it only on the first
    // one, so the entry date does not drift while the form is open. For a new trip it starts 14
    // days from now.
    val entryState = remember { mutableStateOf(defaultEntry) }
    var entryDateMillis  by entryState
    // A new trip starts with the exit date switched on; an edited trip keeps it on only if the
    // record already has an exit date.
    val hasExitState = remember { mutableStateOf(record == null || record.exitDateMillis != null) }
    var hasExitDate      by hasExitState
    // The exit date keeps a value even while the switch is off, either the record's exit or entry
    // + 7 days, so switching it back on restores a date instead of showing an empty field.
    val exitState = remember {
        mutableStateOf(
            record?.exitDateMillis ?: addDays(defaultEntry, 7)
        )
    }
    var exitDateMillis   by exitState
    val visaIdState = remember { mutableStateOf(record?.linkedVisaId) }
    var linkedVisaId     by visaIdState
    val passportIdState = remember { mutableStateOf(record?.linkedPassportId) }
    var linkedPassportId by passportIdState
    // The allowed stay is held as text so the field can be empty; it becomes an Int only at save,
    // via toIntOrNull.
    val allowedState = remember { mutableStateOf(record?.allowedStayDays?.toString() ?: "") }
    var allowedStayText  by allowedState
    val notesState = remember { mutableStateOf(record?.notes ?: "") }
    var notes            by notesState
    // Holds "entry", "exit" or null. AddTripDateFields writes these exact strings and the dialog
    // at the end of this screen compares against them, so the spellings must match.
    val datePickState = remember { mutableStateOf<String?>(null) }
    var datePickerTarget by datePickState

    val isEditing = record != null
    // Saving needs a destination and, when an exit date is on, an exit not earlier than the entry;
    // a same-day trip is allowed. The raw millisecond values are compared here, while
    // AddTripSaveButton normalizes both dates with startOfDay.
    val canSave   = selectedCountry != null &&
            (!hasExitDate || exitDateMillis >= entryDateMillis)
    // Adds 1 so both the entry and exit days count, with a floor of 1. If dayCountBetween returns
    // 2, durationDays is 3; a negative result (exit before entry) is raised to 1. It is null when
    // no exit date is set.
    val durationDays = if (hasExitDate) maxOf(1, dayCountBetween(entryDateMillis, exitDateMillis) + 1) else null

    // 关联签证：筛选目的地国家
    val dest = selectedCountry
    // For a destination in SCHENGEN_IDS, any visa whose country is also in that set is offered, so
    // a visa recorded for one Schengen country can be linked to a trip to another. Other
    // destinations need an exact country id match.
    val relevantVisas =
        if (dest == null) emptyList()
        else {
            val isSchengen = SCHENGEN_IDS.contains(dest.id)
            visaRecords.filter { v ->
                if (isSchengen) SCHENGEN_IDS.contains(v.countryId) else v.countryId == dest.id
            }
        }

    // ── 国家选择页覆盖 ────────────────────────────────────────────────────────
    if (showCountryPicker) {
        // The picker replaces the whole form. Every remember call above sits before this early
        // return, so the form state survives while the picker is open; a remember placed below the
        // return would be dropped and recreated.
        CountryPickerPage(
            onPick    = { selectedCountry = it; showCountryPicker = false },
            onDismiss = { showCountryPicker = false }
        )
        return
    }

    // The bottom bar gets the state holders, not their values, so the save button reads the latest
    // field values at the moment it is tapped.
    FolderPage(
        title   = if (isEditing) "编辑行程" else "添加行程",
        onBack  = onBack,
        bottomBar = {
            AddTripSaveButton(isEditing, canSave, record, onSave, destState, allowedState, entryState, hasExitState, exitState, visaIdState, passportIdState, notesState)
        }
    ) {
        // ── 目的地选择卡 ───────────────────────────────────────────────────────
        Row(
            Modifier
                .fillMaxWidth()
                .background(AeroColors.paperCard, RoundedCornerShape(14.dp))
                .border(
                    1.dp,
                    if (selectedCountry != null)
                        AeroColors.primary.copy(alpha = 0.35f)
                    else
                        AeroColors.borderSubtle,
                    RoundedCornerShape(14.dp)
                )
                .clickable { showCountryPicker = true }
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Shows the chosen country's flag, or a globe icon while no destination is chosen.
            Box(
                Modifier
                    .size(44.dp)
                    .background(AeroColors.primary.copy(alpha = 0.12f), RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.Center
            ) {
                val sc = selectedCountry
                if (sc != null) Text(sc.flag, fontSize = 28.sp)
                else Icon(Icons.Filled.Public, null, tint = AeroColors.primary)
            }
            // A destination rebuilt from an old record has an empty region, so its second line is
            // blank.
            Column(
                Modifier
                    .padding(start = 12.dp)
                    .weight(1f)
            ) {
                val sc = selectedCountry
                if (sc != null) {
                    Text(sc.name,   fontSize = 16.sp, fontWeight = FontWeight.Bold,   color = AeroColors.textHigh)
                    Text(sc.region, fontSize = 12.sp, color = AeroColors.textMedium)
                } else {
                    Text("选择目的地", fontSize = 15.sp, color = AeroColors.textMedium, fontWeight = FontWeight.Medium)
                }
            }
            Icon(Icons.Filled.ChevronRight, null, tint = AeroColors.textMuted)
        }

        // ── 日期卡 ────────────────────────────────────────────────────────────
        FormCard {
            // The date fields write straight into the shared entry, exit and switch states and set
            // datePickState to open the dialog rendered at the end of this screen.
            AddTripDateFields(entryState, datePickState, hasExitState, exitState, durationDays)
        }

        // ── 关联签证行程组卡 ───────────────────────────────────────────────────
        if (relevantVisas.isNotEmpty() || allPassports.size > 1) {
            FormCard {
                // 标题行
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        Icons.Filled.Link, null,
                        tint     = AeroColors.primary,
                        modifier = Modifier.size(14.dp)
                    )
                    Spacer(Modifier.width(6.dp))
                    Text("行程组", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = AeroColors.textHigh)
                }
                FolderDivider(start = 0f)

                // 关联签证
                if (relevantVisas.isNotEmpty()) {
                    // "不选填"行
                    TripGroupOptionRow(
                        label      = "不选填",
                        subtitle   = null,
                        checked    = linkedVisaId == null,
                        onSelect   = { linkedVisaId = null }
                    )
                    FolderDivider(start = 16f)

                    // Each visa row gets a divider except the last, unless passport rows follow,
                    // in which case the last visa row needs one too.
                    relevantVisas.forEachIndexed { idx, v ->
                        TripGroupOptionRow(
                            label      = v.countryName,
                            subtitle   = "${v.flagEmoji} ${v.category.displayName}",
                            checked    = linkedVisaId == v.id,
                            onSelect   = { linkedVisaId = v.id }
                        )
                        if (idx < relevantVisas.lastIndex || allPassports.size > 1) {
                            FolderDivider(start = 16f)
                        }
                    }
                }

                // 关联护照
                if (allPassports.size > 1) {
                    // There is no "none" row for passports, so once one is picked it cannot be
                    // cleared here. A blank holder name falls back to a fixed label, and
                    // takeLast(4) returns the whole number when it is shorter than four
                    // characters.
                    allPassports.forEachIndexed { idx, p ->
                        TripGroupOptionRow(
                            label    = p.holderName.ifBlank { "中国护照" },
                            subtitle = "尾号 ${p.passportNumber.takeLast(4)}",
                            checked  = linkedPassportId == p.id,
                            onSelect = { linkedPassportId = p.id }
                        )
                        if (idx < allPassports.lastIndex) FolderDivider(start = 16f)
                    }
                }
            }
        }

        // ── 允许停留天数卡 ─────────────────────────────────────────────────────
        // 编辑时或入境日期已到时显示
        if (isEditing || entryDateMillis <= System.currentTimeMillis()) {
            // The stay field appears when editing or once the entry date has been reached,
            // comparing the raw entry millis with the current time on each recomposition.
            FormCard {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                ) {
                    Text("允许停留天数", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = AeroColors.textMedium)
                    Spacer(Modifier.height(4.dp))
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            Icons.Filled.HourglassTop, null,
                            tint     = AeroColors.textMuted,
                            modifier = Modifier.size(14.dp)
                        )
                        Spacer(Modifier.width(4.dp))
                        // Any edit that brings in a non-digit is rejected, so the text stays
                        // digits only. An empty string passes because all() is true for it. A
                        // number too large for Int still passes here and becomes null at save
                        // through toIntOrNull.
                        OutlinedTextField(
                            value         = allowedStayText,
                            onValueChange = { if (it.all(Char::isDigit)) allowedStayText = it },
                            placeholder   = { Text("如 90", fontSize = 15.sp, color = AeroColors.textPlaceholder) },
                            modifier      = Modifier.width(120.dp),
                            singleLine    = true,
                            shape         = RoundedCornerShape(10.dp),
                            colors        = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor      = AeroColors.primary,
                                unfocusedBorderColor    = AeroColors.borderSubtle,
                                focusedContainerColor   = AeroColors.paperCard,
                                unfocusedContainerColor = AeroColors.paperCard
                            )
                        )
                        Spacer(Modifier.width(6.dp))
                        Text("天", fontSize = 14.sp, color = AeroColors.textMedium)
                    }
                    Text(
                        "用于超停监控，不填则系统自动计算",
                        fontSize = 11.sp,
                        color    = AeroColors.textPlaceholder,
                        modifier = Modifier.padding(top = 6.dp)
                    )
                }
            }
        }

        // ── 备注卡 ─────────────────────────────────────────────────────────────
        FormCard {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                Text("备注", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = AeroColors.textMedium)
                Spacer(Modifier.height(6.dp))
                // Free text up to four visible lines; AddTripSaveButton trims it before storing.
                OutlinedTextField(
                    value         = notes,
                    onValueChange = { notes = it },
                    placeholder   = { Text("可选备注", fontSize = 15.sp, color = AeroColors.textPlaceholder) },
                    modifier      = Modifier.fillMaxWidth().heightIn(min = 80.dp),
                    maxLines      = 4,
                    shape         = RoundedCornerShape(10.dp),
                    colors        = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor      = AeroColors.primary,
                        unfocusedBorderColor    = AeroColors.borderSubtle,
                        focusedContainerColor   = AeroColors.paperCard,
                        unfocusedContainerColor = AeroColors.paperCard
                    )
                )
            }
        }
    }

    // ── 日期选择弹窗 ───────────────────────────────────────────────────────────
    datePickerTarget?.let { target ->
        val current = if (target == "entry") entryDateMillis else exitDateMillis
        // The dialog is layered over the form while a target is set. Confirming writes the chosen
        // millis to entry or exit and clears the target, and any target other than "entry" is
        // treated as exit.
        FolderDatePicker(
            initialMillis = current,
            onDismiss     = { datePickerTarget = null },
            onConfirm     = { ms ->
                if (target == "entry") entryDateMillis = ms else exitDateMillis = ms
                datePickerTarget = null
            }
        )
    }
}

// One selectable row of the trip-group card: a check mark shows on the chosen entry.
@Composable
private fun TripGroupOptionRow(
    label: String,
    subtitle: String?,
    checked: Boolean,
    onSelect: () -> Unit
) {
    // The whole row is the tap target; `checked` only controls whether the trailing check mark is
    // drawn.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onSelect)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(label, fontSize = 15.sp, color = AeroColors.textHigh)
            if (subtitle != null) Text(subtitle, fontSize = 12.sp, color = AeroColors.textMedium)
        }
        // Nothing is drawn in the trailing slot when unchecked, so the text column's weight fills
        // the row.
        if (checked) Icon(Icons.Filled.Check, null, tint = AeroColors.primary, modifier = Modifier.size(18.dp))
    }
}

// ── CountryPickerPage ─────────────────────────────────────────────────────────

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CountryPickerPage(
    onPick:    (VisaCountryOption) -> Unit,
    onDismiss: () -> Unit
) {
    // The query and region tab live inside the picker. They reset each time it opens, because
    // AddTripScreen stops calling this composable when the picker closes.
    var query   by remember { mutableStateOf("") }
    var regionTab by remember { mutableStateOf("全部") }
    // "全部" comes first, then each region once, in the order it first appears in the catalogue.
    val regions = listOf("全部") + VisaCountryOption.allCountries.map { it.region }.distinct()

    // Recomputed only when the query or tab changes. A country must match the region tab and must
    // also contain the trimmed query in its name, ignoring case. The tab still filters while
    // searching, even though the tab row is hidden then.
    val filtered = remember(query, regionTab) {
        VisaCountryOption.allCountries.filter { c ->
            (regionTab == "全部" || c.region == regionTab) &&
            (query.isBlank() || c.name.contains(query.trim(), ignoreCase = true))
        }
    }
    // groupBy keeps the order in which regions first appear in the filtered list, so the sections
    // follow catalogue order.
    val grouped = remember(filtered) { filtered.groupBy { it.region } }

    FolderPage(
        title  = "选择目的地国家",
        onBack = onDismiss,
        // The country list below is a LazyColumn, which cannot sit inside a scrolling column.
        scrollable = false
    ) {
        // 搜索条
        OutlinedTextField(
            value         = query,
            onValueChange = { query = it },
            modifier      = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 12.dp),
            singleLine    = true,
            placeholder   = { Text("搜索国家", fontSize = 14.sp, color = AeroColors.textPlaceholder) },
            leadingIcon   = { Icon(Icons.Filled.Search, null, tint = AeroColors.textMedium, modifier = Modifier.size(18.dp)) },
            trailingIcon  = {
                if (query.isNotBlank()) {
                    IconButton(onClick = { query = "" }) {
                        Icon(Icons.Filled.Close, "清除", tint = AeroColors.textMuted, modifier = Modifier.size(16.dp))
                    }
                }
            },
            shape  = RoundedCornerShape(10.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor      = AeroColors.primary,
                unfocusedBorderColor    = AeroColors.borderSubtle,
                focusedContainerColor   = AeroColors.paperCard,
                unfocusedContainerColor = AeroColors.paperCard
            )
        )

        // 地区标签行（搜索为空时显示）
        if (query.isBlank()) {
            // The tab row appears only while the search box is blank.
            LazyRow(
                contentPadding        = PaddingValues(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                modifier              = Modifier.fillMaxWidth().padding(bottom = 8.dp)
            ) {
                items(regions) { r ->
                    val sel = r == regionTab
                    Box(
                        Modifier
                            .background(
                                if (sel) AeroColors.primaryLight else AeroColors.paperInner,
                                RoundedCornerShape(20.dp)
                            )
                            .clickable { regionTab = r }
                            .padding(horizontal = 12.dp, vertical = 5.dp)
                    ) {
                        Text(
                            r,
                            fontSize   = 12.sp,
                            fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal,
                            color      = if (sel) AeroColors.primary  else AeroColors.textMedium
                        )
                    }
                }
            }
        }

        // 国家列表（按地区分组）
        LazyColumn(
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)
        ) {
            // Each region emits a sticky header followed by its countries, so the header stays
            // pinned while that region's rows scroll.
            grouped.forEach { (region, countries) ->
                stickyHeader {
                    Text(
                        region,
                        fontSize   = 11.sp,
                        fontWeight = FontWeight.Bold,
                        color      = AeroColors.textMuted,
                        modifier   = Modifier
                            .background(AeroColors.paper)
                            .padding(horizontal = 4.dp, vertical = 4.dp)
                    )
                }
                // Tapping a row hands the country to onPick; AddTripScreen then stores it and
                // closes the picker.
                items(countries) { country ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .background(AeroColors.paperCard)
                            .clickable { onPick(country) }
                            .padding(horizontal = 16.dp, vertical = 13.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(country.flag, fontSize = 26.sp)
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(country.name,   fontSize = 15.sp, fontWeight = FontWeight.Medium, color = AeroColors.textHigh)
                            Text(country.region, fontSize = 11.sp, color = AeroColors.textMuted)
                        }
                    }
                    FolderDivider()
                }
            }
        }
    }
}

/**
 * Shows the label and the current option's name, and opens a dropdown on tap. options must be
 * non-empty: when the selected key is not found, options.first() throws on an empty list.
 */
@Composable
private fun MenuField(label: String, options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    var open by remember { mutableStateOf(false) }
    Box {
        // Falls back to the first option's label when the selected key is not listed
        val text = options.firstOrNull { it.first == selected }?.second ?: options.first().second
        FieldRow(label, text, { open = true })
        // Choosing an item reports its key, not its display name, through onSelect and closes the
        // menu; dismissing closes it without a change.
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            options.forEach { (value, name) ->
                DropdownMenuItem(
                    text = { Text(name) },
                    onClick = { onSelect(value); open = false },
                )
            }
        }
    }
}

/**
 * Loads the finished and ongoing Schengen trips, computes the 90/180 result once, and shows the
 * content behind FullVersionGate.
 */
@Composable
fun SchengenOverviewScreen(storage: StorageService, onBack: () -> Unit) {
    // Past and current Schengen trips, newest entry first
    val trips = remember {
        storage.loadTrips()
            .filter { it.phase() != TripRecord.Phase.PLANNED && it.isSchengen }
            .sortedByDescending { it.entryDateMillis }
    }
    // Computed once from the same remembered trip list shown below, so the totals and the listed
    // trips always come from the same data.
    val result = remember { SchengenCalculator.calculate(trips.map { it.asSchengenLog() }) }
    // earliestResetDate is formatted as yyyy.MM.dd; a null date shows a dash in the content below.
    val formatter = DateTimeFormatter.ofPattern("yyyy.MM.dd")

    // Keyed on Unit, so the view is tracked once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { FolderAnalytics.track("schengen_overview_view", "schengen") }

    FolderPage("申根 90/180", onBack) {
        FullVersionGate("申根 90/180 天停留核查", "schengen") {
            schengenOverviewContent(result, formatter, trips)
        }
    }
}

/**
 * Shows a small value-over-label tile. Callers pass a weight modifier so three tiles split a row
 * equally.
 */
@Composable
private fun Stat(modifier: Modifier, label: String, value: String) {
    Column(
        modifier = modifier
            .background(AeroColors.paperElevated, RoundedCornerShape(10.dp))
            .padding(horizontal = 0.dp, vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(value, fontSize = 14.sp, fontWeight = FontWeight.Bold, color = AeroColors.textHigh)
        Text(label, fontSize = 10.sp, color = AeroColors.textMuted)
    }
}

// Days used in the 180-day window, days left from today and the earliest reset date, then the
// Schengen trips they are counted from.
@Composable
private fun schengenOverviewContent(result: SchengenCalculationResult, formatter: DateTimeFormatter, trips: List<TripRecord>) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The three figures come straight from the calculator result: days used in the 180-day
            // window, days still allowed today, and the earliest reset date.
            Stat(Modifier.weight(1f), "180 天内已用", "${result.usedDaysIn180} 天")
            Stat(Modifier.weight(1f), "剩余可停留", "${result.remainingDaysToday} 天")
            Stat(Modifier.weight(1f), "最早重置日", result.earliestResetDate?.format(formatter) ?: "—")
        }
        // Each row's day count comes from the same asSchengenLog conversion that was fed to the
        // calculator, so the per-trip figures match what was summed.
        trips.forEach { t ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(AeroColors.paperCard, RoundedCornerShape(10.dp))
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(t.flagEmoji, fontSize = 22.sp)
                Column(Modifier.padding(start = 10.dp).weight(1f)) {
                    Text(t.destinationName, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = AeroColors.textHigh)
                    Text("${t.printedEntryDate} → ${t.printedExitDate}", fontSize = 11.sp, color = AeroColors.textMedium)
                }
                Text("${t.asSchengenLog().stayDays} 天", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = AeroColors.textHigh)
            }
        }
    }
}

/**
 * Only CALL and OPEN_URL use ctx. The other kinds pass a fixed key string with modal to
 * openTripDetailModal, so those keys must match the ones TripDetailScreen switches on.
 */
internal fun performCheckAction(record: TripRecord?, modal: MutableState<String?>, ctx: Context, rules: DestinationRuleSet, kind: CheckActionKind) {
    when (kind) {
        CheckActionKind.ADD_PASSPORT -> openTripDetailModal(modal, "addPassport")
        CheckActionKind.EDIT_PASSPORT -> openTripDetailModal(modal, "editPassport")
        CheckActionKind.ADD_VISA -> openTripDetailModal(modal, "addVisa")
        CheckActionKind.ADJUST_DATES -> openTripDetailModal(modal, "edit")
        CheckActionKind.SCHENGEN -> openTripDetailModal(modal, "schengen")
        // runCatching keeps a failed startActivity, for example on a device with no dialer, from
        // crashing the screen; the failure is silently discarded.
        CheckActionKind.CALL -> runCatching {
            ctx.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:+861012308")))
        }
        // Does nothing when there is no record, no rule for the destination, or no
        // arrival-registration URL. A failed view intent is swallowed the same way as the dial
        // intent.
        CheckActionKind.OPEN_URL -> record?.let { r ->
            rules.ruleFor(r.destinationId)?.arrivalRegistration?.url?.let { url ->
                runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
            }
        }
    }
}

// Opens a modal of the trip detail screen by writing its key into the modal state.
private fun openTripDetailModal(modal: MutableState<String?>, value: String) {
    modal.value = value
}

/**
 * Builds the TripRecord from the shared form states at tap time and hands it to onSave. The label
 * and the analytics action differ between editing and adding.
 */
@Composable
internal fun AddTripSaveButton(editing: Boolean, canSave: Boolean, existing: TripRecord?, onSave: (TripRecord) -> Unit, dest: MutableState<VisaCountryOption?>, allowed: MutableState<String>, entry: MutableState<Long>, hasExit: MutableState<Boolean>, exit: MutableState<Long>, visaId: MutableState<String?>, passportId: MutableState<String?>, notes: MutableState<String>) {
    // The click lambda is remembered on existing, editing and onSave only. It still sees current
    // field values because it reads each MutableState's value when invoked. The null check on the
    // destination backs up canSave, which already disables the button without one.
    PrimaryBottomButton(if (editing) "保存并重新核查" else "开始核查", canSave, remember(existing, editing, onSave) { save@{
            val option = dest.value ?: return@save
            // Editing keeps the existing id and creation time; a new trip leaves them and updatedAt at their defaults.
            val record = existing?.copy(
                destinationId = option.id,
                destinationName = option.name,
                flagEmoji = option.flag,
                entryDateMillis = startOfDay(entry.value),
                exitDateMillis = if (hasExit.value) startOfDay(exit.value) else null,
                linkedVisaId = visaId.value,
                linkedPassportId = passportId.value,
                allowedStayDays = allowed.value.trim().toIntOrNull(),
                notes = notes.value.trim(),
                updatedAtMillis = System.currentTimeMillis()
            ) ?: TripRecord(
                destinationId = option.id,
                destinationName = option.name,
                flagEmoji = option.flag,
                entryDateMillis = startOfDay(entry.value),
                exitDateMillis = if (hasExit.value) startOfDay(exit.value) else null,
                linkedVisaId = visaId.value,
                linkedPassportId = passportId.value,
                allowedStayDays = allowed.value.trim().toIntOrNull(),
                notes = notes.value.trim()
            )
            // Tracking runs before onSave, so the event is recorded even if the caller navigates
            // away in onSave.
            FolderAnalytics.track(action = if (editing) "edit_trip" else "add_trip", page = if (editing) "edit_trip" else "add_trip")
            onSave(record)
        } })
}

/**
 * Renders the entry row, the exit-date switch and, when it is on, the exit row and a summary line.
 * Tapping a date row sets datePick to "entry" or "exit", and AddTripScreen opens its picker for
 * that value.
 */
@Composable
internal fun ColumnScope.AddTripDateFields(entry: MutableState<Long>, datePick: MutableState<String?>, hasExit: MutableState<Boolean>, exit: MutableState<Long>, planned: Int?) {
    FieldRow("入境日期", entry.value.fmtDate(), { datePick.value = "entry" })
    FormDivider()
    // The row has no value text; its trailing switch writes directly to the shared hasExit state.
    FieldRow("已确定离境日期", "", trailing = { AddTripExitDateSwitch(hasExit) })
    if (hasExit.value) {
        FormDivider()
        FieldRow("离境日期", exit.value.fmtDate(), { datePick.value = "exit" })
        FormDivider()
        Row(Modifier.fillMaxWidth().background(AeroColors.primary.copy(alpha = 0.05f)).padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.CalendarMonth, null, Modifier.size(12.dp), AeroColors.primary)
            // The error takes the place of the duration while exit is before entry, matching the
            // condition that disables saving. Otherwise the inclusive day count is shown, with 1
            // as a fallback when planned is null.
            if (exit.value < entry.value) Text(" 离境日不能早于入境日", color = AeroColors.dangerCrimson, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            else Text(" 计划停留 ${planned ?: 1} 天（入境与离境当天各算 1 天）", color = AeroColors.primary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
        }
    } else Text("不填离境日也能核查护照与签证；停留天数与申根配额需要离境日。", modifier = Modifier.padding(14.dp), color = AeroColors.textMuted, fontSize = 11.sp)
}

/**
 * The switch only flips the flag; the exit date value is kept, so turning it off and on again
 * brings back the previous date.
 */
@Composable
internal fun AddTripExitDateSwitch(hasExit: MutableState<Boolean>) {
    Switch(hasExit.value, { hasExit.value = it }, colors = SwitchDefaults.colors(checkedTrackColor = AeroColors.primary))
}
