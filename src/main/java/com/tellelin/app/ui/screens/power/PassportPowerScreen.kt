package com.tellelin.app.ui.screens.power

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.tellelin.app.data.model.PassportPowerCalculator
import com.tellelin.app.data.model.PassportPowerRegion
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.ui.FolderAnalytics
import com.tellelin.app.ui.theme.bg
import com.tellelin.app.ui.theme.textPrimary
import com.tellelin.app.ui.theme.textSecondary

@Composable
fun PassportPowerScreen(
    records: List<VisaRecord>,
    onBack: () -> Unit,
    onAddVisa: () -> Unit
) {
    // Recalculated only when records changes, so recompositions from region taps reuse the same
    // result.
    val result = remember(records) { PassportPowerCalculator.calculate(records) }
    // Null means no filter and shows every country; plain remember, so the choice resets when the
    // screen leaves composition.
    var selectedRegion by remember { mutableStateOf<PassportPowerRegion?>(null) }
    // Keyed on Unit, so the event is tracked once each time the screen enters composition, not on
    // recomposition or when records change.
    LaunchedEffect(Unit) { FolderAnalytics.track("open_power", "power") }
    val context = LocalContext.current

    // Rebuilt when either the result or the selected region changes.
    val displayedCountries = remember(result, selectedRegion) {
        val filtered = if (selectedRegion == null) result.countries
        else result.countries.filter { it.region == selectedRegion }
        filtered
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { PassportPowerTitle() },
                navigationIcon = { IconButton(onClick = onBack) { BackButtonIcon() } },
                actions = { PassportPowerTopBarActions(context, result, records) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = bg)
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(bg)
                .padding(padding)
        ) {
            item { PassportPowerHeader(result) }
            item { PassportPowerSummary(result) }
            item {
                PassportPowerRegions(result, selectedRegion) { region -> selectedRegion = region }
            }

            // Each id must be unique among the displayed countries, since LazyColumn rejects
            // duplicate keys; keying by id also keeps each row's state tied to its country when
            // the filter changes.
            items(
                displayedCountries,
                key = { it.id }
            ) { country ->
                PassportPowerCountryItem(country)
            }

            item { AddVisaButton(onAddVisa) }
            item { PassportPowerFooter() }
        }
    }
}

@Composable
private fun PowerStat(modifier: Modifier, num: String, label: String) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        Text(num, color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.SansSerif)
        Text(label, color = textSecondary, fontSize = 10.sp)
    }
}
