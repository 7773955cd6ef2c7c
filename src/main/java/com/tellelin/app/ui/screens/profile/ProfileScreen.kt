/*
 * ProfileScreen works as a one-level router. dest holds a route key. When it is null, the
 * scrolling profile list shows. The keys "power", "deduction" and "family" replace the list with a
 * sub-page, and that sub-page's back callbacks reset dest to null. The cards get hasFull and dest
 * by reference, and paid cards navigate through requireFull, which sets dest only when the
 * full-version flag is true.
 */
package com.tellelin.app.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.tellelin.app.data.fullversion.FullVersionService
import com.tellelin.app.data.storage.StorageService
import com.tellelin.app.ui.fullversion.FullVersionStatusCard
import com.tellelin.app.ui.screens.documents.PassportPowerRoute
import com.tellelin.app.ui.screens.pages.FamilyVaultScreen
import com.tellelin.app.ui.screens.pages.ServiceDeductionScreen

@Composable
fun ProfileScreen(storage: StorageService) {
    // The route state is owned here, and the child cards write to it directly through the
    // MutableState they receive.
    val dest = remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    // The cards receive this State rather than its Boolean, so each one reads the flag when it
    // needs it.
    val hasFull = FullVersionService.hasFullVersion.collectAsState()
    // dest 非空时整屏切到对应子页面，返回时清空。
    when (dest.value) {
        "power" -> storage.loadVisaRecords().filter { it.memberId == null }.let { own ->
            PassportPowerRoute(own, { dest.value = null }, { dest.value = null })
        }
        "deduction" -> ServiceDeductionScreen({ dest.value = null })
        "family" -> FamilyVaultScreen(storage, onBack = { dest.value = null })
        else -> {
            // Passports, real records and trips are reloaded on every recomposition of this
            // branch, so returning from a sub-page shows fresh data.
            val passports = storage.loadPassports()
            // Only records with isReal set are shown in the data summary.
            val records = storage.loadVisaRecords().filter { it.isReal }
            val trips = storage.loadTrips()
            // The remembered rules live inside this branch, so they are loaded once while the list
            // stays visible. They are dropped when a sub-page opens and loaded again on return.
            val rules = remember { storage.loadBundledRules() }
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item {
                    ProfileHeader()
                }
                item {
                    ProfileNotice()
                }
                item {
                    Card {
                        ProfileFamilyVaultContent(hasFull, dest)
                    }
                }
                item {
                    ProfilePowerItem(hasFull, dest)
                }
                item {
                    ProfileServiceDeductionCard(hasFull, dest)
                }
                item {
                    ProfileSupportItem(context)
                }
                item {
                    FullVersionStatusCard()
                }
                item {
                    Card { ProfileDataColumn(passports, records, trips) }
                }
                item {
                    ProfileRuleLibraryCard(rules)
                }
            }
        }
    }
}

/** 付费能力卡：有权能→进；未有→唤锁卡。 */
internal fun requireFull(hasFull: State<Boolean>, dest: MutableState<String?>, featureLabel: String, target: String) {
    // For example, with the flag false, requireFull(hasFull, dest, "family", "family") calls
    // presentPaywall("family") and dest stays null. With the flag true, dest becomes "family" and
    // the screen switches.
    if (hasFull.value) dest.value = target else FullVersionService.presentPaywall(featureLabel)
}
