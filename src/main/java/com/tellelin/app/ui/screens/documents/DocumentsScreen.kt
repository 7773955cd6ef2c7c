/*
 * Drives the documents tab. It loads passports, visa records and family members from storage into
 * Compose state. It then either gives the whole screen to a sub-page picked by a route pair, or
 * draws a scrolling list: header, risk banner, member filter, passport-power card, main passport
 * card and filtered visa list. Add actions pass through requireFull, which runs them only when the
 * full-version flag is set and shows the paywall otherwise. The selected member becomes a stored
 * member id, with the primary id turned into null, and that id scopes the passport lookup, the
 * visa filter and newly added visas.
 */
package com.tellelin.app.ui.screens.documents

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.BookmarkAdd
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.data.fullversion.FullVersionService
import com.tellelin.app.data.model.FamilyMember
import com.tellelin.app.data.model.PassportPowerCalculator
import com.tellelin.app.data.model.PassportRecord
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.data.model.VisaRecordStatus
import com.tellelin.app.data.model.daysUntil
import com.tellelin.app.data.storage.StorageService
import com.tellelin.app.ui.screens.folder.AddVisaScreen
import com.tellelin.app.ui.screens.pages.AddPassportScreen
import com.tellelin.app.ui.screens.pages.FolderPage
import com.tellelin.app.ui.screens.pages.PassportDetailScreen
import com.tellelin.app.ui.screens.pages.SamplePreviewScreen
import com.tellelin.app.ui.screens.pages.VisaDetailScreen
import com.tellelin.app.ui.screens.power.PassportPowerScreen
import com.tellelin.app.ui.theme.AeroColors
import com.tellelin.app.ui.theme.cream
import com.tellelin.app.ui.theme.ink
import com.tellelin.app.ui.theme.textPrimary
import com.tellelin.app.ui.theme.textSecondary
import kotlin.math.abs

@Composable
fun DocumentsScreen(storage: StorageService) {
    // These lists are read from storage once, when the composable first enters composition. After
    // that only reload replaces them, so edits made by sub-pages appear only once reload runs.
    var passports by remember { mutableStateOf(storage.loadPassports()) }
    var visaRecords by remember { mutableStateOf(storage.loadVisaRecords()) }
    var familyMembers by remember { mutableStateOf(storage.loadFamilyMembers()) }
    // The first element is the screen key and the second an optional id, and null means the main
    // list is shown. The keys "visa" and "passport" need a non-null id, which only the list's
    // click handlers supply.
    var route by remember { mutableStateOf<Pair<String, String?>?>(null) } // screen to id
    // Null selects the "全部" pill. Any other value is the id of a tapped family member pill.
    var selectedMemberId by remember { mutableStateOf<String?>(null) }
    // The owner's documents (本人) are stored without a member id.
    val storedMemberId = selectedMemberId?.takeIf { it != FamilyMember.PRIMARY_ID }
    // Null means no status filter. The two status pills set this value or clear it.
    var selectedStatus by remember { mutableStateOf<VisaRecordStatus?>(null) }
    var showAddMenu by remember { mutableStateOf(false) }
    // Read as state from the service's flow, so a change in the full-version flag recomposes the
    // screen.
    val hasFull by FullVersionService.hasFullVersion.collectAsState()
    val context = LocalContext.current

    // Re-reads all three lists and then checks the selected member. If that member is no longer
    // among the family members, the selection goes back to null, so the filters never point at a
    // missing id.
    fun reload() {
        passports = storage.loadPassports()
        visaRecords = storage.loadVisaRecords()
        familyMembers = storage.loadFamilyMembers()
        if (selectedMemberId != null && familyMembers.none { it.id == selectedMemberId }) {
            selectedMemberId = null
        }
    }

    // Reads hasFull when called, not when the lambda was built. The feature string is passed on to
    // the paywall only when the action is refused.
    fun requireFull(feature: String, action: () -> Unit) {
        if (hasFull) action() else FullVersionService.presentPaywall(feature)
    }

    fun requestAddVisa() = requireFull("add_visa") {
        route = "addVisa" to null
    }

    fun requestAddPassport() = requireFull("add_passport") {
        route = "addPassport" to null
    }

    // Each matched branch draws its sub-page and returns from the composable, so the main list is
    // not composed under it. A null route or an unknown key falls through to the list.
    when (route?.first) {
        "sample" -> {
            SamplePreviewScreen(
                storage,
                onBack = { route = null },
                onAddReal = { route = "addPassport" to null },
            )
            return
        }
        "visa" -> {
            // Safe only because the "visa" route is set together with a record id by a list row's
            // click handler.
            val id = route!!.second!!
            VisaDetailScreen(
                storage,
                visaId = id,
                onBack = { route = null; reload() },
            )
            return
        }
        "power" -> {
            // Only the owner's records (null memberId) feed the power screen; other members'
            // records are left out.
            val records = visaRecords.filter { it.memberId == null }
            // The power route shows the full analysis or the paywall, based on the full-version
            // flag.
            PassportPowerRoute(
                records = records,
                onBack = { route = null },
                onAddVisa = { route = "addVisa" to null },
            )
            return
        }
        "addVisa" -> {
            AddVisaScreen(
                initial = null,
                onSave = { newRec ->
                    storage.addRecord(newRec.copy(memberId = storedMemberId))
                    route = null
                    reload()
                },
                onBack = { route = null },
            )
            return
        }
        "passport" -> {
            val id = route!!.second!!
            PassportDetailScreen(
                storage,
                passportId = id,
                onBack = { route = null; reload() },
            )
            return
        }
        "addPassport" -> {
            // The selected member is offered only as a default. The saved passport is stored
            // exactly as the add screen returns it.
            AddPassportScreen(
                storage,
                existing = null,
                defaultMemberId = storedMemberId,
                onSave = { p ->
                    storage.addPassport(p)
                    route = null
                    reload()
                },
                onBack = { route = null },
            )
            return
        }
    }

    // Records whose isReal is false are left out of the empty check, the visa list and the risk
    // banner. The power calculation below still receives them.
    val realRecords = visaRecords.filter { it.isReal }
    // Passports from every member count here. So any passport at all, or any real record, hides
    // the empty card.
    val isEmpty = passports.isEmpty() && realRecords.isEmpty()

    // Keyed on the list instance. It is recalculated only when reload assigns a new visaRecords
    // list, and it uses the owner's records only.
    val powerResult = remember(visaRecords) {
        PassportPowerCalculator.calculate(visaRecords.filter { it.memberId == null })
    }

    // Picks the selected member's non-retired passport with the latest expiry. For example, with
    // expiries of 1000 and 2000 ms the one at 2000 wins. If no passport matches, the result is
    // null and the no-passport card is shown.
    val mainPassport = passports
        .filter { it.memberId == storedMemberId && !it.isRetired }
        .maxByOrNull { it.expiryDateMillis }

    // Without a selected member, records of the account owner are shown.
    val memberRecords = realRecords.filter {
        // With no selection, memberId null and PRIMARY_ID both count as the owner. With a
        // selection, the comparison uses storedMemberId, so choosing the primary member matches
        // only records whose memberId is null.
        if (selectedMemberId == null) it.memberId == null || it.memberId == FamilyMember.PRIMARY_ID
        else it.memberId == storedMemberId
    }

    // Applies the optional status filter first, then sorts by expiry ascending so the
    // soonest-expiring record comes first.
    fun sheetItems(): List<VisaRecord> {
        var items = memberRecords
        selectedStatus?.let { status ->
            items = items.filter { it.status() == status }
        }
        return items.sortedBy { it.expiryDateMillis }
    }

    val items = sheetItems()
    // Always built from the owner's passport and real records from every member, whatever member
    // is selected. The keys cover both sources, since realRecords comes from visaRecords.
    val risk = remember(passports, visaRecords) {
        val ownPassport = passports.filter { it.memberId == null && !it.isRetired }
            .maxByOrNull { it.expiryDateMillis }
        topRisk(ownPassport, realRecords)
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item {
            // Header
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "证件",
                    fontSize = 28.sp,
                    color = ink,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                // The Box anchors the dropdown menu to the add button.
                Box {
                    IconButton(
                        { showAddMenu = true },
                        modifier = Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .background(ink),
                    ) {
                        Icon(Icons.Default.Add, contentDescription = null, tint = cream)
                    }
                    DropdownMenu(expanded = showAddMenu, onDismissRequest = { showAddMenu = false }) {
                        DropdownMenuItem(text = { Text("添加护照") }, onClick = { showAddMenu = false; requestAddPassport() })
                        DropdownMenuItem(text = { Text("添加签证") }, onClick = { showAddMenu = false; requestAddVisa() })
                        // The sample preview is offered only while the list would show the empty
                        // state.
                        if (isEmpty) {
                            DropdownMenuItem(text = { Text("看看示例") }, onClick = { showAddMenu = false; route = "sample" to null })
                        }
                    }
                }
                // The trial pill appears only while the full version is not active.
                if (!hasFull) {
                    Spacer(modifier = Modifier.width(8.dp))
                    CreamPill("免费试用中")
                }
            }
        }

        // Destructures topRisk's pair into level 0 or 1 and a message. The banner is omitted when
        // topRisk returns null.
        risk?.let { (level, message) -> item { RiskBanner(level = level, message = message) } }

        // The member filter row appears only when there are at least two family members.
        if (familyMembers.size > 1) {
            item {
                PlainCard {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Choosing "全部" clears the status filter as well as the member, just as
                        // picking a member does.
                        item { CreamPill("全部", selectedMemberId == null, { selectedMemberId = null; selectedStatus = null }) }
                        items(familyMembers, key = { it.id }) { member ->
                            CreamPill(member.name, selectedMemberId == member.id, {
                                selectedMemberId = member.id
                                selectedStatus = null
                            })
                        }
                    }
                }
            }
        }

        if (isEmpty) {
            item {
                PlainCard {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 20.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Icon(Icons.Default.BookmarkAdd, contentDescription = null, tint = textSecondary, modifier = Modifier.size(52.dp))
                        Text("暂无证件", fontSize = 18.sp, fontWeight = FontWeight.Medium, color = ink)
                        Text("先添加护照，系统会自动计算最危险到期日", fontSize = 14.sp, color = textSecondary)
                        PrimaryButton("添加护照", { requestAddPassport() })
                        GhostButton("添加签证", { requestAddVisa() })
                        GhostButton("看看示例", { route = "sample" to null })
                    }
                }
            }
        } else {
            // The power card appears only in the unfiltered view, since its result is computed
            // from the owner's records alone.
            if (selectedMemberId == null) {
                item {
                    PowerCard(
                        result = powerResult,
                        context = context,
                        records = visaRecords,
                        onOpenPower = {
                            requireFull("passport_power") { route = "power" to null }
                        },
                    )
                }
            }

            item {
                if (mainPassport != null) {
                    // The passport id travels in the route pair so the detail screen can load that
                    // passport.
                    Box(modifier = Modifier.clickable { route = "passport" to mainPassport.id }) {
                        PassportCard(mainPassport)
                    }
                } else {
                    NoPassportCard { requestAddPassport() }
                }
            }

            item {
                PlainCard {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("签证与入境卡", fontSize = 17.sp, fontWeight = FontWeight.SemiBold, color = ink)
                            Spacer(modifier = Modifier.weight(1f))
                            Icon(Icons.Default.Add, contentDescription = null, tint = textSecondary, modifier = Modifier.size(20.dp).clickable { requestAddVisa() })
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Tapping the active pill clears the filter and tapping the other pill
                            // switches to it. For example, with EXPIRING_SOON selected, tapping it
                            // again sets null.
                            CreamPill("即将到期", selectedStatus == VisaRecordStatus.EXPIRING_SOON, {
                                selectedStatus = if (selectedStatus == VisaRecordStatus.EXPIRING_SOON) null else VisaRecordStatus.EXPIRING_SOON
                            })
                            CreamPill("有效", selectedStatus == VisaRecordStatus.ACTIVE, {
                                selectedStatus = if (selectedStatus == VisaRecordStatus.ACTIVE) null else VisaRecordStatus.ACTIVE
                            })
                        }
                        if (items.isEmpty()) {
                            // If a status filter is active, the button clears it so hidden records
                            // show again. Otherwise it starts the add-visa flow.
                            GhostButton("没有签证或入境卡", { if (selectedStatus != null) selectedStatus = null else requestAddVisa() })
                        } else {
                            for (r in items) {
                                Row(
                                    modifier = Modifier.fillMaxWidth().clickable { route = "visa" to r.id },
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    VisaCard(record = r, modifier = Modifier.weight(1f))
                                    StatusPill(r.status())
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** 护照通行力页面路由。专业版直接展示完整护照通行力分析，免费版 → 付费墙灰态。 */
@Composable
fun PassportPowerRoute(
    records: List<VisaRecord>,
    onBack: () -> Unit,
    onAddVisa: () -> Unit,
) {
    // Collected separately from DocumentsScreen, so losing the flag while on this page switches it
    // to the paywall card.
    val hasFull by FullVersionService.hasFullVersion.collectAsState()
    if (hasFull) {
        PassportPowerScreen(records = records, onBack = onBack, onAddVisa = onAddVisa)
    } else {
        FolderPage(title = "护照通行力", onBack = onBack, scrollable = false) {
            PowerPaywallCard()
        }
    }
}

@Composable
fun PassportCard(p: PassportRecord) {
    // Maps each passport health value to a strip colour and label. EXPIRED and DANGER share the
    // crimson colour and differ only in label.
    val (stripColor, stripLabel) = when (p.health) {
        PassportRecord.Health.EXPIRED -> AeroColors.dangerCrimson to "已过期"
        PassportRecord.Health.DANGER -> AeroColors.dangerCrimson to "不足 3 个月"
        PassportRecord.Health.WARNING -> AeroColors.alertAmber to "不足 6 个月"
        PassportRecord.Health.OK -> AeroColors.safeEmerald to "有效期充足"
    }
    // Counts days past a 183-day line. For example, 200 days left gives 17 "距 6 个月安全线", and 150
    // days gives -33, shown as 33 with the "已过" label.
    val sixMonth = p.daysUntilExpiry - 183
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = cream),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier.size(40.dp).clip(RoundedCornerShape(10.dp)).background(ink.copy(alpha = 0.1f)),
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Default.Badge, contentDescription = null, tint = ink) }
                Spacer(modifier = Modifier.size(10.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text("${p.holderName} · 护照", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = textPrimary)
                    Text(maskPassport(p.passportNumber), fontSize = 12.sp, color = textSecondary)
                }
                Row(
                    modifier = Modifier.clip(CircleShape).background(stripColor.copy(alpha = 0.12f)).padding(horizontal = 8.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(modifier = Modifier.size(6.dp).clip(CircleShape).background(stripColor))
                    Spacer(modifier = Modifier.size(4.dp))
                    Text(
                        stripLabel,
                        color = stripColor,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            Row(verticalAlignment = Alignment.Bottom) {
                Column {
                    Text("有效期至", fontSize = 10.sp, color = textSecondary)
                    Text(
                        p.printedExpiryDate,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        color = textPrimary,
                    )
                }
                Spacer(modifier = Modifier.weight(1f))
                Column(horizontalAlignment = Alignment.End) {
                    // The sign picks the label and abs below shows the magnitude, so the number
                    // shown is never negative.
                    Text(if (sixMonth >= 0) "距 6 个月安全线" else "已过 6 个月安全线", fontSize = 10.sp, color = textSecondary)
                    Text(
                        "${abs(sixMonth)} 天",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = stripColor,
                    )
                }
            }
        }
    }
}

@Composable
private fun StatusPill(status: VisaRecordStatus) {
    // Every status other than the two named ones, including ACTIVE, falls to the green "有效" pill.
    val (color, label) = when (status) {
        VisaRecordStatus.EXPIRED -> AeroColors.dangerCrimson to "已过期"
        VisaRecordStatus.EXPIRING_SOON -> AeroColors.alertAmber to "即将到期"
        else -> AeroColors.safeEmerald to "有效"
    }
    Text(
        label,
        modifier = Modifier.background(color.copy(alpha = 0.12f), CircleShape).padding(horizontal = 8.dp, vertical = 4.dp),
        color = color,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * A blank number returns a placeholder text, and numbers of up to four characters are shown whole.
 * Longer ones keep the first two and last two characters, with one star for each character
 * between. For example, a nine-character number becomes two characters, five stars and two
 * characters.
 */
private fun maskPassport(number: String): String {
    if (number.isBlank()) return "未填号码"
    return if (number.length <= 4) number
    else number.take(2) + "*".repeat(number.length - 4) + number.takeLast(2)
}

/**
 * The passport is checked first. EXPIRED and DANGER return level 0 and WARNING returns level 1. A
 * null passport or OK falls through to the visa check. Among EXPIRING_SOON visas the one with the
 * earliest expiry gives a level-1 message with its country and day count. With neither, the result
 * is null and no banner is shown.
 */
private fun topRisk(passport: PassportRecord?, visas: List<VisaRecord>): Pair<Int, String>? {
    when (passport?.health) {
        PassportRecord.Health.EXPIRED ->
            return 0 to "护照已过期，无法出境"
        PassportRecord.Health.DANGER ->
            return 0 to "护照有效期不足 3 个月，多数目的地会拒绝入境"
        PassportRecord.Health.WARNING ->
            return 1 to "护照有效期不足 6 个月，出行前请先换发"
        else -> Unit
    }
    visas.filter { it.status() == VisaRecordStatus.EXPIRING_SOON }
        .minByOrNull { it.expiryDateMillis }
        ?.let {
            // Returns from topRisk out of the let lambda, so the null return below is reached only
            // when no visa is expiring soon.
            return 1 to "${it.countryName}签证 ${daysUntil(it.expiryDateMillis)} 天后到期"
        }
    return null
}
