package com.tellelin.app.ui.screens.pages

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.data.model.TripRecord
import com.tellelin.app.data.model.VisaCountryOption
import com.tellelin.app.data.model.SCHENGEN_IDS
import com.tellelin.app.data.model.addDays
import com.tellelin.app.data.model.dayCountBetween
import com.tellelin.app.data.storage.StorageService
import com.tellelin.app.ui.screens.folder.FolderDatePicker
import com.tellelin.app.ui.theme.AeroColors
import java.util.UUID

// ── AddTripScreen ─────────────────────────────────────────────────────────────

@Composable
fun AddTripScreen(
    storage: StorageService,
    record: TripRecord?,
    onSave: (TripRecord) -> Unit,
    onBack: () -> Unit
) {
    val visaRecords = remember { storage.loadVisaRecords() }
    val allPassports = remember { storage.loadPassports().filter { !it.isRetired } }

    // ── 国家 ──────────────────────────────────────────────────────────────────
    var selectedCountry  by remember {
        // When editing, the country is looked up by id in the catalog. If the id is no longer
        // listed, it is rebuilt from the stored name and flag with an empty region, so the card's
        // region line shows blank.
        mutableStateOf(
            record?.let { r ->
                VisaCountryOption.allCountries.firstOrNull { it.id == r.destinationId }
                    ?: VisaCountryOption(r.destinationId, r.destinationName, r.flagEmoji, "")
            }
        )
    }
    var showCountryPicker by remember { mutableStateOf(false) }

    // ── 日期 ──────────────────────────────────────────────────────────────────
    val defaultEntry = record?.entryDateMillis ?: addDays(System.currentTimeMillis(), 14)
    var entryDateMillis  by remember { mutableStateOf(defaultEntry) }
    // A new trip starts with the exit date on. An edited trip has it on only if the stored record
    // had an exit date.
    var hasExitDate      by remember { mutableStateOf(record == null || record.exitDateMillis != null) }
    // Even when the stored record has no exit date, this still gets a value (entry plus 7 days).
    // Turning the switch on then shows a date one week after entry instead of an empty field.
    var exitDateMillis   by remember {
        mutableStateOf(
            record?.exitDateMillis ?: addDays(defaultEntry, 7)
        )
    }
    var linkedVisaId     by remember { mutableStateOf(record?.linkedVisaId) }
    var linkedPassportId by remember { mutableStateOf(record?.linkedPassportId) }
    var allowedStayText  by remember { mutableStateOf(record?.allowedStayDays?.toString() ?: "") }
    var notes            by remember { mutableStateOf(record?.notes ?: "") }
    var datePickerTarget by remember { mutableStateOf<String?>(null) }

    val isEditing = record != null
    // Entry and exit on the same day is allowed. Only an exit strictly before entry blocks saving.
    val canSave   = selectedCountry != null &&
            (!hasExitDate || exitDateMillis >= entryDateMillis)
    // The count includes both ends, so if dayCountBetween gives 7, the screen shows 8 days. maxOf
    // keeps it at 1 or more while the exit date is before entry; that state is flagged as an error
    // and cannot be saved.
    val durationDays = if (hasExitDate) maxOf(1, dayCountBetween(entryDateMillis, exitDateMillis) + 1) else null

    // 关联签证：筛选目的地国家
    val dest = selectedCountry
    val relevantVisas =
        if (dest == null) emptyList()
        else {
            // A Schengen destination matches any Schengen-area visa, because one such visa covers
            // the whole area. Other destinations match only visas for that same country id.
            val isSchengen = SCHENGEN_IDS.contains(dest.id)
            visaRecords.filter { v ->
                if (isSchengen) SCHENGEN_IDS.contains(v.countryId) else v.countryId == dest.id
            }
        }

    // ── 国家选择页覆盖 ────────────────────────────────────────────────────────
    if (showCountryPicker) {
        // The picker replaces the whole form by returning early. The state above was already
        // remembered before the return, so the form's values survive opening and closing the
        // picker. The date dialog below is not shown while the picker is open.
        CountryPickerPage(
            onPick    = { selectedCountry = it; showCountryPicker = false },
            onDismiss = { showCountryPicker = false }
        )
        return
    }

    FolderPage(
        title   = if (isEditing) "编辑行程" else "添加行程",
        onBack  = onBack,
        actions = {
            IconButton(
                onClick = {
                    val country = selectedCountry ?: return@IconButton
                    onSave(
                        TripRecord(
                            id                = record?.id ?: UUID.randomUUID().toString(),
                            destinationId     = country.id,
                            destinationName   = country.name,
                            flagEmoji         = country.flag,
                            entryDateMillis   = entryDateMillis,
                            exitDateMillis    = if (hasExitDate) exitDateMillis else null,
                            linkedVisaId      = if (hasExitDate) linkedVisaId else null,
                            linkedPassportId  = linkedPassportId,
                            allowedStayDays   = if (hasExitDate) allowedStayText.toIntOrNull() else null,
                            notes             = notes.ifBlank { null },
                            createdAtMillis   = record?.createdAtMillis ?: System.currentTimeMillis()
                        )
                    )
                },
                enabled = canSave
            ) {
                Icon(
                    Icons.Filled.Check, null,
                    tint     = if (canSave) AeroColors.primary else AeroColors.textMuted,
                    modifier = Modifier.size(22.dp)
                )
            }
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
            // 入境日期始终显示
            DatePickerRow(
                label    = "入境日期",
                dateText = formatDate(entryDateMillis),
                onClick  = { datePickerTarget = "entry" }
            )
            FolderDivider(start = 16f)

            // 有出境日期开关
            Row(
                modifier        = Modifier
                    .fillMaxWidth()
                    .clickable { hasExitDate = !hasExitDate }
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "有出境日期",
                    fontSize = 15.sp,
                    color    = AeroColors.textHigh,
                    modifier = Modifier.weight(1f)
                )
                Switch(
                    checked         = hasExitDate,
                    onCheckedChange = { hasExitDate = it },
                    colors          = SwitchDefaults.colors(
                        checkedThumbColor  = AeroColors.textOnPrimary,
                        checkedTrackColor  = AeroColors.primary,
                        uncheckedThumbColor = AeroColors.textMuted,
                        uncheckedTrackColor = AeroColors.paperInner
                    )
                )
            }

            // 出境日期 + 停留时长（有出境日期才显示）
            if (hasExitDate) {
                FolderDivider(start = 16f)
                DatePickerRow(
                    label    = "出境日期",
                    dateText = formatDate(exitDateMillis),
                    onClick  = { datePickerTarget = "exit" },
                    isError  = exitDateMillis < entryDateMillis
                )
                if (durationDays != null) {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            Icons.Filled.HourglassTop, null,
                            tint     = AeroColors.accent,
                            modifier = Modifier.size(14.dp)
                        )
                        Spacer(Modifier.width(4.dp))
                        Text(
                            "停留时长：${durationDays}天",
                            fontSize = 13.sp,
                            color    = AeroColors.textMedium
                        )
                    }
                }
            }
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
                    CheckItemRow(
                        label      = "不选填",
                        subtitle   = null,
                        checked    = linkedVisaId == null,
                        onSelect   = { linkedVisaId = null }
                    )
                    FolderDivider(start = 16f)

                    relevantVisas.forEachIndexed { idx, v ->
                        CheckItemRow(
                            label      = v.fileName,
                            subtitle   = "${v.flagEmoji} ${v.visaTypeName}",
                            checked    = linkedVisaId == v.id,
                            onSelect   = { linkedVisaId = v.id }
                        )
                        // After the last visa, a divider is drawn only if the passport rows
                        // follow, so the card never ends with a trailing line.
                        if (idx < relevantVisas.lastIndex || allPassports.size > 1) {
                            FolderDivider(start = 16f)
                        }
                    }
                }

                // 关联护照
                if (allPassports.size > 1) {
                    allPassports.forEachIndexed { idx, p ->
                        CheckItemRow(
                            label    = p.fileName.ifBlank { "${p.issuingCountryName} 护照" },
                            subtitle = "${p.flagEmoji} 尾号 ${p.lastFourDigits}",
                            checked  = linkedPassportId == p.id,
                            onSelect = { linkedPassportId = p.id }
                        )
                        // There is no divider after the last passport, so nothing trails at the
                        // card's bottom edge.
                        if (idx < allPassports.lastIndex) FolderDivider(start = 16f)
                    }
                }
            }
        }

        // ── 允许停留天数卡 ─────────────────────────────────────────────────────
        // 编辑时或入境日期已到时显示
        if (isEditing || entryDateMillis <= System.currentTimeMillis()) {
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
        FolderDatePicker(
            currentMillis = current,
            onDismiss     = { datePickerTarget = null },
            onConfirm     = { ms ->
                if (target == "entry") entryDateMillis = ms else exitDateMillis = ms
                datePickerTarget = null
            }
        )
    }
}

// ── CountryPickerPage ─────────────────────────────────────────────────────────

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CountryPickerPage(
    onPick:    (VisaCountryOption) -> Unit,
    onDismiss: () -> Unit
) {
    var query   by remember { mutableStateOf("") }
    var regionTab by remember { mutableStateOf("全部") }
    // Regions appear in the order they first occur in the catalog, after the fixed "全部" tab that
    // disables region filtering.
    val regions = listOf("全部") + VisaCountryOption.allCountries.map { it.region }.distinct()

    // Cached by query and tab only, so the catalog is treated as fixed while this page is shown.
    // The query is trimmed and matched case-insensitively against the country name.
    val filtered = remember(query, regionTab) {
        VisaCountryOption.allCountries.filter { c ->
            (regionTab == "全部" || c.region == regionTab) &&
            (query.isBlank() || c.name.contains(query.trim(), ignoreCase = true))
        }
    }
    // groupBy keeps each region's first-appearance order, so the sections follow catalog order.
    val grouped = remember(filtered) { filtered.groupBy { it.region } }

    FolderPage(
        title  = "选择目的地国家",
        onBack = onDismiss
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
                    // Clearing the query brings the region tabs back, because they show only when
                    // the query is blank.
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
            // Each region gets a sticky header that stays pinned while its countries scroll.
            // stickyHeader requires the ExperimentalFoundationApi opt-in on this function.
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
                // Rows have no explicit key, so items are identified by position within their
                // section.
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
