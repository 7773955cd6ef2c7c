package com.tellelin.app.ui.screens.pages

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.data.model.DestinationRuleSet
import com.tellelin.app.data.model.SchengenCalculator
import com.tellelin.app.data.model.TripRecord
import com.tellelin.app.data.model.VisaCountryOption
import com.tellelin.app.data.model.asSchengenLog
import com.tellelin.app.data.model.isSchengen
import com.tellelin.app.data.storage.StorageService
import com.tellelin.app.ui.FolderAnalytics
import com.tellelin.app.ui.fullversion.FullVersionGate
import com.tellelin.app.ui.theme.AeroColors
import java.time.format.DateTimeFormatter

@Composable
fun SchengenOverviewScreen(storage: StorageService, onBack: () -> Unit) {
    // Past and current Schengen trips, newest entry first
    val trips = remember {
        storage.loadTrips()
            .filter { it.phase() != TripRecord.Phase.PLANNED && isSchengen(it) }
            .sortedByDescending { it.entryDateMillis }
    }
    // Both trips and result are remembered once per entry into composition, so trips saved while
    // this screen is shown appear only after it is reopened.
    val result = remember { SchengenCalculator.calculate(trips.map { it.asSchengenLog() }) }
    val formatter = DateTimeFormatter.ofPattern("yyyy.MM.dd")

    // Keyed on Unit, this fires once per entry into composition, outside the gate, so it is
    // tracked even when the content stays locked.
    LaunchedEffect(Unit) { FolderAnalytics.track("schengen_overview_view", "schengen") }

    FolderPage("申根 90/180", onBack) {
        FullVersionGate("申根 90/180 天停留核查", "schengen") {
            schengenOverviewContent(result, formatter, trips)
        }
    }
}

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

/**
 * Plain state setters and getters passed in place of inline lambdas. Each writes or reads only the
 * holder it is given.
 */
private fun addTripScreenLambda27(state: MutableState<VisaCountryOption>, v: VisaCountryOption) { state.value = v }

private fun addTripScreenLambda43(state: MutableState<String>, v: String) { state.value = v }

private fun addTripScreenLambda46(state: MutableState<String>, v: String) { state.value = v }

private fun addTripScreenLambda49(state: MutableState<String>, v: String) { state.value = v }

private fun addTripScreenLambda52(state: MutableState<String>, v: String) { state.value = v }

private fun addTripScreenLambda55(state: MutableState<String>, v: String) { state.value = v }

private fun tripDetailScreenLambda84(state: MutableIntState): Int = state.intValue

private fun tripDetailScreenLambda85(state: MutableIntState, v: Int) { state.intValue = v }

private fun tripDetailScreenLambda92(state: State<Boolean>): Boolean = state.value

private fun tripDetailScreenLambda94(state: MutableState<String>): String = state.value

private fun countryPickerPageLambda81(state: MutableState<String>, v: String) { state.value = v }

private fun tripDetailScreenLambda97(state: MutableState<Boolean>): Boolean = state.value

private fun tripDetailScreenLambda98(state: MutableState<Boolean>, v: Boolean) { state.value = v }

private fun tripDetailScreenLambda100(state: MutableState<Boolean>): Boolean = state.value

private fun tripDetailScreenLambda101(state: MutableState<Boolean>, v: Boolean) { state.value = v }

/**
 * Only CALL and OPEN_URL use ctx. The other kinds pass a fixed key string with state to
 * tripDetailScreenLambda95, so those keys must match whatever reads state.
 */
internal fun tripDetailScreenPerform(record: TripRecord?, state: MutableState<String>, ctx: Context, set: DestinationRuleSet, kind: CheckActionKind) {
    when (kind) {
        CheckActionKind.ADD_PASSPORT -> tripDetailScreenLambda95(state, "addPassport")
        CheckActionKind.EDIT_PASSPORT -> tripDetailScreenLambda95(state, "editPassport")
        CheckActionKind.ADD_VISA -> tripDetailScreenLambda95(state, "addVisa")
        CheckActionKind.ADJUST_DATES -> tripDetailScreenLambda95(state, "edit")
        CheckActionKind.SCHENGEN -> tripDetailScreenLambda95(state, "schengen")
        // runCatching absorbs a failed launch, such as a device with no dialer app, so the tap
        // does nothing instead of crashing.
        CheckActionKind.CALL -> runCatching {
            ctx.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:+861012308")))
        }
        // Opens nothing when the record is null, the destination has no rule, or the rule has no
        // arrival-registration URL. A failed browser launch is absorbed the same way as CALL.
        CheckActionKind.OPEN_URL -> record?.let { r ->
            set.ruleFor(r.destinationId)?.arrivalRegistration?.url?.let { url ->
                runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
            }
        }
    }
}
