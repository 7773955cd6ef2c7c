/*
 * Renders the trips tab. A composable uses its own remembered flags to show exactly one of four
 * views: a trip detail, the add-trip form, the Schengen overview or the trip list. The flags are
 * checked in a fixed order (selected trip, then adding, then Schengen), and each branch returns
 * early, so the list is composed only when none of them is set. Every sub-screen is gated on the
 * full-version state: without it, a one-shot effect opens the paywall and clears the flag, which
 * drops back to the list. Trips are read from storage once, and again only through reload, after
 * leaving the detail screen or saving a new trip.
 */
package com.tellelin.app.ui.screens.trips

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.R
import com.tellelin.app.data.engine.TripCheckEngine
import com.tellelin.app.data.fullversion.FullVersionService
import com.tellelin.app.data.model.DestinationRuleSet
import com.tellelin.app.data.model.TripRecord
import com.tellelin.app.data.model.isSchengen
import com.tellelin.app.data.storage.StorageService
import com.tellelin.app.ui.components.NextTripHeroCard
import com.tellelin.app.ui.screens.pages.AddTripScreen
import com.tellelin.app.ui.screens.pages.SchengenOverviewScreen
import com.tellelin.app.ui.screens.pages.TripDetailScreen
import com.tellelin.app.ui.screens.pages.aeroCard
import com.tellelin.app.ui.screens.pages.phaseName
import com.tellelin.app.ui.theme.AeroColors
import com.tellelin.app.ui.theme.textPrimary

// ── Trip list title item ──────────────────────────────────────────────────────

internal val tripsTitleItem: @Composable LazyItemScope.() -> Unit = {
    Text(
        "出行",
        color = textPrimary,
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold
    )
}

// ── Add-trip button label ─────────────────────────────────────────────────────

internal val addTripButtonContent: @Composable RowScope.() -> Unit = {
    Text("添加行程", fontWeight = FontWeight.Bold)
}

// ─── TripsScreen ─────────────────────────────────────────────────────────────

@Composable
fun TripsScreen(storage: StorageService) {
    // The list is a snapshot from storage. Writes made by sub-screens appear only after reload()
    // replaces it.
    var trips by remember { mutableStateOf(storage.loadTrips()) }
    var selectedTrip by remember { mutableStateOf<TripRecord?>(null) }
    // Bundled rules are loaded once and reused for every verdict that CurrentTripRow computes.
    val rules = remember { storage.loadBundledRules() }
    var adding by remember { mutableStateOf(false) }
    var schengen by remember { mutableStateOf(false) }

    // Collected as state, so a change in full-version status recomposes the screen and re-runs the
    // gate checks below.
    val isPro by FullVersionService.hasFullVersion.collectAsState()

    fun reload() {
        trips = storage.loadTrips()
    }

    // Runs the action only with the full version. Otherwise it opens the paywall with the given
    // feature key and skips the action.
    fun gated(feature: String, action: () -> Unit) {
        if (isPro) {
            action()
        } else {
            FullVersionService.presentPaywall(feature)
        }
    }

    // Sub-screen navigation
    selectedTrip?.let { tripData ->
        if (!isPro) {
            // Keyed on the trip id, so the paywall opens once per selection. Clearing selectedTrip
            // afterwards lets the next recomposition show the list again.
            LaunchedEffect(tripData.id) {
                FullVersionService.presentPaywall("trip_detail")
                selectedTrip = null
            }
            // Nothing is drawn while the effect is pending.
            return
        }
        TripDetailScreen(
            storage = storage,
            tripId = tripData.id,
            onBack = {
                selectedTrip = null
                reload()
            }
        )
        // Returning here keeps the list from being composed under the detail screen.
        return
    }

    // Reached only when no trip is selected, so a selection takes precedence over the add form.
    if (adding) {
        if (!isPro) {
            LaunchedEffect(Unit) {
                FullVersionService.presentPaywall("add_trip")
                adding = false
            }
            return
        }
        // On save the trip is stored, the form is closed, the list is reloaded and the new trip is
        // selected. The next frame therefore opens its detail screen, which passes through the
        // full-version gate again.
        AddTripScreen(
            storage = storage,
            record = null,
            onSave = { saved ->
                storage.addTrip(saved)
                adding = false
                reload()
                selectedTrip = saved
            },
            onBack = { adding = false }
        )
        return
    }

    if (schengen) {
        if (!isPro) {
            LaunchedEffect(Unit) {
                FullVersionService.presentPaywall("schengen")
                schengen = false
            }
            return
        }
        // onBack only closes the overview; the trip list is not reloaded on this path.
        SchengenOverviewScreen(
            storage = storage,
            onBack = { schengen = false }
        )
        return
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // ── Current trip ──────────────────────────
        item {
            Text(
                text = stringResource(R.string.trips_current),
                fontWeight = FontWeight.Bold,
                fontSize = 14.sp,
                color = AppTheme.secondaryText,
                letterSpacing = 1.5.sp
            )
        }

        // Earliest ongoing trip, otherwise the earliest planned one
        val currentTrip = trips
            .filter { it.phase() == TripRecord.Phase.ONGOING }
            .minByOrNull { it.entryDateMillis }
            ?: trips.filter { it.phase() == TripRecord.Phase.PLANNED }
                .minByOrNull { it.entryDateMillis }

        // For example, with ongoing trips entering at millis 300 and 100, the one at 100 is
        // chosen. With none ongoing, the earliest planned trip is used. With neither, currentTrip
        // is null and no hero item is added.
        currentTrip?.let { current ->
            item {
                CurrentTripRow(
                    trip = current,
                    storage = storage,
                    rules = rules,
                    trips = trips,
                    onSelect = { selectedTrip = current }
                )
            }
        }

        // ── Schengen Overview ─────────────────────
        val schengenTrips = trips.filter { it.phase() != TripRecord.Phase.PLANNED && it.isSchengen }
        // Only trips that are not planned and are Schengen count, so a user whose Schengen trips
        // are all planned sees no overview entry.
        if (schengenTrips.isNotEmpty()) {
            item {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(
                        text = stringResource(R.string.trips_schengen_overview),
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp,
                        color = AppTheme.secondaryText,
                        letterSpacing = 1.5.sp
                    )
                    // Tapping only sets the flag; the full-version check happens on the next
                    // composition.
                    SettingsCard(
                        onClick = { schengen = true }
                    ) {
                        ActionRow(
                            label = stringResource(R.string.trips_schengen_overview),
                            icon = AppIcons.Schengen
                        )
                    }
                }
            }
        }

        // ── Add trip actions and trip list header ─
        item {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Same pattern as the Schengen card: the flag is set here and gated in the adding
                // branch.
                SettingsCard {
                    ActionRow(
                        label = stringResource(R.string.trips_plan_trip),
                        icon = AppIcons.CalendarPlus,
                        onClick = { adding = true }
                    )
                }
                Text(
                    text = stringResource(R.string.common_trips),
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    color = AppTheme.secondaryText,
                    letterSpacing = 1.5.sp
                )
            }
        }

        // Remaining trips, excluding the current one
        val otherTrips = trips.filter { it.id != currentTrip?.id }
        // Excluded by id, so the current trip appears only as the hero card. With no current trip,
        // every id is compared with null.
        items(otherTrips) { trip ->
            TripListRow(
                trip = trip,
                onClick = { selectedTrip = trip }
            )
        }
    }
}

// ─── Rows ────────────────────────────────────────────────────────────────────

// The current trip as the hero card. Its verdict chip comes from the pre-trip check against the
// stored passports, visas and the other trips.
@Composable
private fun CurrentTripRow(
    trip: TripRecord,
    storage: StorageService,
    rules: DestinationRuleSet,
    trips: List<TripRecord>,
    onSelect: () -> Unit
) {
    // Keyed on trip and trips only. Passports and visas are read from storage when a key changes,
    // so edits to them alone do not refresh the verdict. The trip is removed from the others so it
    // is not checked against itself.
    val verdict = remember(trip, trips) {
        TripCheckEngine.run(
            trip,
            storage.loadPassports(),
            storage.loadVisaRecords(),
            trips.filter { it.id != trip.id },
            rules
        ).overall
    }
    NextTripHeroCard(trip = trip, verdict = verdict, onOpen = onSelect)
}

// One trip of the list: flag, destination, dates and phase.
@Composable
private fun TripListRow(trip: TripRecord, onClick: () -> Unit) {
    Row(
        modifier = Modifier.clickable(onClick = onClick).aeroCard(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(trip.flagEmoji, fontSize = 28.sp)
        // weight(1f) gives the text column the remaining width, which pushes the phase label to
        // the row's end.
        Column(modifier = Modifier.padding(start = 12.dp).weight(1f)) {
            Text(trip.destinationName, color = AeroColors.textHigh, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // For example, plannedDays 7 appends " · 7 天" after the date range; null leaves only
            // the range.
            Text(
                "${trip.printedEntryDate} → ${trip.printedExitDate}" +
                    (trip.plannedDays?.let { " · $it 天" } ?: ""),
                color = AeroColors.textMedium,
                fontSize = 12.sp
            )
        }
        Text(trip.phaseName, color = AeroColors.textMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}
