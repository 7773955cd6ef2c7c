/*
 * Renders the pre-trip check page for one stored trip. TripDetailScreen reads the trip and runs
 * TripCheckEngine on it with the stored passports, visas and other trips; both values are cached
 * under a refresh token that every write bumps. The results are split by status into sections of
 * CheckItemRow cards, whose action chips call performCheckAction and can open one of the
 * full-screen modals held in modalState. While a modal is set it replaces the page entirely.
 * Saving in a modal writes to storage, clears the modal and bumps the token, so the check runs
 * again on fresh data.
 */
package com.tellelin.app.ui.screens.pages

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.data.model.CheckItem
import com.tellelin.app.data.model.CheckStatus
import com.tellelin.app.ui.theme.AeroColors
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import com.tellelin.app.data.engine.TripCheckEngine
import com.tellelin.app.data.fullversion.FullVersionService
import com.tellelin.app.data.model.TripRecord
import com.tellelin.app.data.model.startOfDay
import com.tellelin.app.data.storage.StorageService
import com.tellelin.app.ui.FolderAnalytics
import com.tellelin.app.ui.fullversion.FullVersionLockedBlock
import com.tellelin.app.ui.screens.folder.AddVisaScreen
import java.text.SimpleDateFormat

// A tappable card showing one check item with its status icon, title, detail and
// an optional action chip.
@Composable
fun CheckItemRow(
    item: CheckItem,
    onAction: ((CheckActionKind) -> Unit)? = null,
) {
    // Plain remember, so the expanded flag resets whenever this row leaves composition.
    var expanded by remember { mutableStateOf(false) }
    // One colour taken from the status drives the icon tint, the border of failing and warning
    // cards, and the chip colour of those cards.
    val color = item.status.color()
    // Only failing and warning items get a visible outline; other statuses draw a transparent one.
    val border = if (item.status == CheckStatus.FAIL || item.status == CheckStatus.WARN) {
        color.copy(alpha = 0.35f)
    } else {
        Color.Transparent
    }
    // Padding comes last so the background, border and tap target all cover the padded area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AeroColors.paperElevated, RoundedCornerShape(10.dp))
            .border(1.dp, border, RoundedCornerShape(10.dp))
            // Expand/collapse on tap.
            .clickable { expanded = !expanded }
            .animateContentSize()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Top alignment keeps the 16dp icon level with the title when the detail runs to several
        // lines.
        Row(verticalAlignment = Alignment.Top) {
            // Exhaustive over CheckStatus, so a new status will not compile until it has an icon
            // here.
            Icon(
                imageVector = when (item.status) {
                    CheckStatus.FAIL -> Icons.Filled.Cancel
                    CheckStatus.WARN -> Icons.Filled.Warning
                    CheckStatus.PASS -> Icons.Filled.CheckCircle
                    CheckStatus.INFO -> Icons.Filled.Info
                },
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = color,
            )
            Column(
                modifier = Modifier
                    .padding(start = 10.dp),
            ) {
                Text(item.title, color = AeroColors.textHigh, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                // An empty detail draws nothing, so the card shows the title only.
                if (item.detail.isNotEmpty()) {
                    // Only PASS details collapse to two lines until tapped; FAIL, WARN and INFO
                    // details always show in full.
                    Text(
                        item.detail,
                        color = AeroColors.textMedium,
                        fontSize = 12.sp,
                        lineHeight = 17.sp,
                        maxLines = if (!expanded && item.status == CheckStatus.PASS) 2 else Int.MAX_VALUE,
                    )
                }
            }
        }
        // actionKind() decides whether this item offers an action at all; null means no chip.
        val kind = item.actionKind()
        // The chip appears only when the item has an action and a callback is supplied; a null
        // onAction hides it even for actionable items.
        if (kind != null && onAction != null) {
            // Info and pass items paint their action in the primary colour.
            val actionColour = if (item.status == CheckStatus.INFO || item.status == CheckStatus.PASS) {
                AeroColors.primary
            } else {
                color
            }
            // This outer row only pushes the chip to the right edge.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // This nested clickable consumes its own taps, so pressing the chip fires onAction
                // without toggling the card's expansion.
                Row(
                    modifier = Modifier
                        .background(actionColour.copy(alpha = 0.12f), RoundedCornerShape(50))
                        .clickable { onAction(kind) }
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The chip label comes from the action kind, not from the check item.
                    Text(kind.label, color = actionColour, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                        contentDescription = null,
                        modifier = Modifier.padding(start = 4.dp).size(10.dp),
                        tint = actionColour,
                    )
                }
            }
        }
    }
}

// TripDetailScreen loads one trip, runs its pre-trip check, and shows the trip summary,
// the check results and the edit, passport and delete flows.
@Composable
fun TripDetailScreen(storage: StorageService, tripId: String, onBack: () -> Unit) {
    // The context is read during composition because the chip callbacks run later, outside
    // composition, and performCheckAction needs it.
    val context = LocalContext.current
    // Bumping this token is the only way to re-read storage. Both record and result are keyed on
    // it, so every save, mark or rerun increments it to reload the trip and repeat the check.
    var refreshToken by remember { mutableIntStateOf(0) }
    // Null when no stored trip has this id, for example after it was deleted elsewhere.
    val record = remember(refreshToken) {
        // firstOrNull means that if several stored trips share the id, the first one is shown.
        storage.loadTrips().firstOrNull { it.id == tripId }
    }
    // Rules are loaded once per composition and are not keyed on the token, so a rerun reuses the
    // same rule set.
    val rules = remember { storage.loadBundledRules() }
    val result = remember(refreshToken) {
        // A missing record makes result null as well, and the page treats that as a deleted trip.
        val r = record ?: return@remember null
        // Passports and visas are read again on each token bump, so records added through the
        // passport or visa modals count in the rerun.
        val passports = storage.loadPassports()
        val visas = storage.loadVisaRecords()
        // The trip under check is passed separately as r. It is filtered out here so it is not
        // counted a second time in the stay and entry totals.
        val otherTrips = storage.loadTrips().filter { it.id != r.id }
        // The result supplies overall, items and rulesVersion, which the rest of the page reads.
        TripCheckEngine.run(r, passports, visas, otherTrips, rules)
    }
    // collectAsState recomposes the page when the full-version flag changes, switching between the
    // item sections and the locked block.
    val fullVersion by FullVersionService.hasFullVersion.collectAsState()
    // The state holder itself is kept so it can be handed to performCheckAction. modal is
    // delegated to the same holder and is used for reads and writes here, so both always see the
    // same value.
    val modalState = remember { mutableStateOf<String?>(null) }
    var modal by modalState
    // Controls whether the passed section lists full cards or one summary line; it starts
    // collapsed.
    var explainedPassed by remember { mutableStateOf(false) }
    // Set by the delete menu action and cleared by the dialog's dismiss.
    var confirmDelete by remember { mutableStateOf(false) }

    val overallStatus = result?.overall
    // This is keyed on the verdict, not on the result object. A rerun that yields the same overall
    // status is not tracked again, and nothing is tracked while the trip is missing.
    LaunchedEffect(overallStatus) {
        // The effect uses the result captured in the composition that launched it. The event name
        // carries the lowercased name of the overall status.
        if (result != null) {
            FolderAnalytics.track(
                "trip_check_result_${result.overall.name.lowercase()}",
                "trip_detail",
            )
        }
    }

    // An open modal replaces the whole page. Each branch returns early, so neither the page nor
    // the delete dialog is drawn underneath it.
    when (modal) {
        "addVisa" -> {
            // Each save callback writes to storage first, then clears modal and bumps the token,
            // so the recomposition reloads data that already includes the write. Cancel only
            // clears modal.
            AddVisaScreen(
                null,
                {
                    storage.addRecord(it)
                    modal = null
                    refreshToken++
                },
                { modal = null },
            )
            return
        }
        "addPassport" -> {
            // This branch always saves through addPassport, so it only creates passports and never
            // edits one.
            AddPassportScreen(
                storage,
                null,
                null,
                {
                    storage.addPassport(it)
                    modal = null
                    refreshToken++
                },
                { modal = null },
            )
            return
        }
        "edit" -> {
            val t = record ?: return
            // The form starts from the loaded trip t, and its result replaces the stored trip
            // through updateTrip.
            AddTripScreen(
                storage,
                t,
                {
                    storage.updateTrip(it)
                    modal = null
                    refreshToken++
                },
                { modal = null },
            )
            return
        }
        "editPassport" -> {
            // This picks the holder's own passport: not retired, with no memberId, and the latest
            // expiry wins. When none exists, the form opens empty and saving adds a new passport
            // instead of updating one.
            val active = storage.loadPassports().filter {
                !it.isRetired && (it.memberId == null)
            }.maxByOrNull { it.expiryDateMillis }
            AddPassportScreen(
                storage,
                active,
                null,
                {
                    if (active == null) storage.addPassport(it) else storage.updatePassport(it)
                    modal = null
                    refreshToken++
                },
                { modal = null },
            )
            return
        }
        "schengen" -> {
            // The Schengen overview only has a close callback. Nothing is saved, so the token is
            // not bumped.
            SchengenOverviewScreen(storage, { modal = null })
            return
        }
    }

    // When the trip is missing, the title falls back to the generic one, and the menu still offers
    // rerun, edit and delete.
    FolderPage(
        record?.let { "${it.destinationName} · 行前核查" } ?: "行前核查",
        onBack,
        listOf(
            MenuAction("重新核查") {
                // This rebuilds both the record and the check result.
                FolderAnalytics.track("trip_check_rerun", "trip_detail")
                refreshToken++
            },
            MenuAction("编辑行程") { modal = "edit" },
            MenuAction("删除行程", true) { confirmDelete = true },
        ),
    ) {
        // These are copied to locals so the null check below smart-casts them for the rest of the
        // page.
        val t = record
        val r = result
        // result is null whenever record is, but checking both lets the rest of the page use t and
        // r as non-null.
        if (t == null || r == null) {
            Text("这个行程已被删除", color = AeroColors.textMuted,
                modifier = Modifier.padding(top = 40.dp))
            // Returning here skips every card below, including the status buttons and the footer.
            return@FolderPage
        }

        // 行程概览
        Row(modifier = Modifier.aeroCard(), verticalAlignment = Alignment.CenterVertically) {
            Text(t.flagEmoji, fontSize = 34.sp)
            Column(modifier = Modifier.padding(start = 12.dp).weight(1f)) {
                Text(t.destinationName, color = AeroColors.textHigh, fontSize = 18.sp,
                    fontWeight = FontWeight.Bold)
                // The day count is added only when plannedDays is set; otherwise the line shows
                // just the two dates.
                Text("${t.printedEntryDate} → ${t.printedExitDate}" +
                    (t.plannedDays?.let { " · $it 天" } ?: ""),
                    color = AeroColors.textMedium, fontSize = 12.sp)
                // The latest-departure line appears only when mustDepartBefore is set, and it is
                // formatted through fmtDate like the other dates.
                t.mustDepartBefore?.let { cap ->
                    Text("最晚离境日 ${fmtDate(cap)}",
                        color = AeroColors.alertAmber, fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold)
                }
            }
            // The phase label sits at the right of the overview card as a small rounded tag.
            Text(t.phaseName, color = AeroColors.textMuted, fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .background(AeroColors.inkNavy.copy(alpha = 0.06f), RoundedCornerShape(50))
                    .padding(horizontal = 6.dp, vertical = 3.dp))
        }

        // 总判定横幅
        TripVerdictHeader(r)

        // Only the per-item sections depend on the full version. The overview, verdict header,
        // emergency card, status buttons and footer show either way.
        if (fullVersion) {
            // Each list keeps the item order from the result. FAIL and WARN items share one
            // section, and a section is skipped when its list is empty.
            val issues = r.items.filter { it.status == CheckStatus.FAIL || it.status == CheckStatus.WARN }
            val passed = r.items.filter { it.status == CheckStatus.PASS }
            // The emergency_contacts item is left out here because the EmergencyContactCard
            // further down covers it.
            val info = r.items.filter { it.status == CheckStatus.INFO && it.id != "emergency_contacts" }

            if (issues.isNotEmpty()) {
                Column(modifier = Modifier.aeroCard(),
                    verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    SectionTitle("需要处理", "${issues.size} 项")
                    issues.forEach {
                        // Every row in every section gets the same callback, which passes the
                        // trip, the modal holder, the context and the rules to performCheckAction.
                        CheckItemRow(it) { action -> performCheckAction(t, modalState, context, rules, action) }
                    }
                }
            }

            if (passed.isNotEmpty()) {
                Column(modifier = Modifier.aeroCard(),
                    verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Tapping the header row flips explainedPassed, and the chevron icon shows
                    // which way it will go next.
                    Row(modifier = Modifier.clickable { explainedPassed = !explainedPassed },
                        verticalAlignment = Alignment.CenterVertically) {
                        Box(modifier = Modifier.weight(1f)) {
                            SectionTitle("已通过", "${passed.size} 项")
                        }
                        Icon(if (explainedPassed) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                            contentDescription = null, tint = AeroColors.textMuted)
                    }
                    // When collapsed, only the passed titles are shown, joined on one line and
                    // capped at two lines.
                    if (explainedPassed) {
                        passed.forEach {
                            CheckItemRow(it) { action -> performCheckAction(t, modalState, context, rules, action) }
                        }
                    } else {
                        Text(passed.joinToString(" · ") { it.title },
                            color = AeroColors.safeEmerald, fontSize = 12.sp, maxLines = 2)
                    }
                }
            }

            if (info.isNotEmpty()) {
                Column(modifier = Modifier.aeroCard(),
                    verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    SectionTitle("出行说明", "${info.size} 项")
                    info.forEach {
                        CheckItemRow(it) { action -> performCheckAction(t, modalState, context, rules, action) }
                    }
                }
            }
            // AfuMainAppEntry comes after the three sections and is drawn only in the full-version
            // branch, tagged with trip_check.
            AfuMainAppEntry("trip_check")
        } else {
            // The locked block uses the same trip_check tag as the full-version entry.
            FullVersionLockedBlock(
                "逐项核查明细（护照有效期、签证次数、停留上限、申根 90/180）",
                "trip_check",
            )
        }

        // 紧急联系方式卡
        EmergencyContactCard(
            t.destinationName,
            rules.ruleFor(t.destinationId),
            r.rulesVersion,
        )

        // 行程状态快捷操作：规划 → 出发 → 回国
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top) {
            // Departed can be marked only while the trip is planned. Returned can be marked in any
            // phase except completed. Both stamp the start of the current day.
            if (t.phase() == TripRecord.Phase.PLANNED) {
                // Only entryDateMillis and updatedAtMillis change; everything else is copied from
                // t. updatedAtMillis keeps the exact current time, while the entry date is cut to
                // the start of the day.
                OutlinedButton(
                    onClick = {
                        storage.updateTrip(t.copy(
                            entryDateMillis = startOfDay(System.currentTimeMillis()),
                            updatedAtMillis = System.currentTimeMillis(),
                        ))
                        FolderAnalytics.track("trip_mark_departed", "trip_detail")
                        refreshToken++
                    },
                    content = { Text("标记已出发") },
                    modifier = Modifier.weight(1f),
                )
            }
            // For a planned trip both buttons show and, each weighted 1f, split the row evenly.
            // Otherwise the returned button fills the row alone.
            if (t.phase() != TripRecord.Phase.COMPLETED) {
                // Only the exit date and the update time change, so marking a return leaves the
                // stored entry date as it was.
                OutlinedButton(
                    onClick = {
                        storage.updateTrip(t.copy(
                            exitDateMillis = startOfDay(System.currentTimeMillis()),
                            updatedAtMillis = System.currentTimeMillis(),
                        ))
                        FolderAnalytics.track("trip_mark_returned", "trip_detail")
                        refreshToken++
                    },
                    content = { Text("标记已回国") },
                    modifier = Modifier.weight(1f),
                )
            }
        }

        // 时间戳 + 合规声明
        Column(verticalArrangement = Arrangement.Top) {
            // The time is read at composition, so it shows when the page was drawn, not when
            // TripCheckEngine ran.
            Text(
                "核查时间 ${SimpleDateFormat("yyyy/M/d HH:mm").format(System.currentTimeMillis())} · 规则版本 ${r.rulesVersion}",
                color = AeroColors.textMuted, fontSize = 11.sp)
            // A fixed disclaimer line under the check time.
            Text(
                "核查基于你录入的证件信息与公开规则，供出行前自查，不构成官方出入境许可。政策以目的地官方与航司为准。",
                color = AeroColors.textMuted, fontSize = 11.sp)
        }
    }

    // The dialog is drawn after the page so it sits on top of it. Confirming deletes by tripId and
    // leaves the screen directly, without bumping the token.
    if (confirmDelete) {
        // The dialog is drawn even while the page shows the deleted message, because only
        // confirmDelete controls it.
        ConfirmDialog(
            "删除这个行程？",
            "历史行程会影响申根 90/180 与签证入境次数统计，请谨慎删除。",
            "删除",
            {
                // ConfirmDialog calls this and then its dismiss, so confirmDelete is also reset
                // after the trip is removed and onBack has run.
                storage.deleteTrip(tripId)
                onBack()
            },
            { confirmDelete = false },
        )
    }
}
