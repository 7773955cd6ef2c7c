/*
 * Shows how many countries and regions the user's visa records give access to, on one scrolling
 * screen. The records are turned into a result by the calculator, and that result is kept until
 * the records list changes. The result feeds a headline total, counts for each access type, a row
 * of region chips and a list of countries. The screen alone holds the selected region: the chips
 * set it through a callback, and the list filter reads it, where null means every region.
 * Analytics events are logged once when the screen opens and again on each share tap.
 */
package com.tellelin.app.ui.screens.power

import androidx.compose.foundation.background
import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.ui.unit.dp
import com.tellelin.app.data.model.AccessibleCountry
import com.tellelin.app.data.model.CountryAccessType
import com.tellelin.app.data.model.PassportPowerResult
import com.tellelin.app.ui.components.FolderShare
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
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

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PassportPowerScreen(
    records: List<VisaRecord>,
    onBack: () -> Unit,
    onAddVisa: () -> Unit
) {
    // The calculation reruns only when a different records list is passed in. Ordinary
    // recompositions reuse the cached result.
    val result = remember(records) { PassportPowerCalculator.calculate(records) }
    // This uses plain remember, not rememberSaveable, so the selection resets after a
    // configuration change. It is not cleared when the records change, so a region with no
    // countries left shows an empty list and no chip appears selected.
    var selectedRegion by remember { mutableStateOf<PassportPowerRegion?>(null) }
    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { FolderAnalytics.track("open_power", "power") }
    val context = LocalContext.current

    // The filter reruns only when the result or the selection changes. The null case returns the
    // result's list unchanged.
    val displayedCountries = remember(result, selectedRegion) {
        if (selectedRegion == null) result.countries
        else result.countries.filter { it.region == selectedRegion }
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
                // Passing a region narrows the list to that region, and passing null shows every
                // country again.
                PassportPowerRegions(result, selectedRegion) { region -> selectedRegion = region }
            }

            // Compose rejects duplicate keys in one lazy list, so each country id must be unique.
            // Stable keys also keep item state tied to its country when the filter changes.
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

/**
 * The caller supplies the modifier, so the summary row can give each stat an equal weight.
 */
@Composable
private fun PowerStat(modifier: Modifier, num: String, label: String) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        Text(num, color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.SansSerif)
        Text(label, color = textSecondary, fontSize = 10.sp)
    }
}

@Composable
private fun PassportPowerTitle() {
    Text("护照通行力", color = textPrimary, fontWeight = FontWeight.Bold)
}

@Composable
private fun BackButtonIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = textPrimary)
}

/** 顶栏分享：生成通行力分享图并打开系统分享。 */
@Composable
private fun PassportPowerTopBarActions(context: Context, result: PassportPowerResult, records: List<VisaRecord>) {
    // The event is logged before the share call, so it is recorded even if the share fails
    // afterwards.
    IconButton(onClick = {
        FolderAnalytics.track("share_power", "power")
        FolderShare.sharePowerCard(context, result, records)
    }) {
        Icon(Icons.Default.Share, contentDescription = "分享", tint = textPrimary)
    }
}

/** 总数、段位与估算排名。 */
@Composable
private fun PassportPowerHeader(result: PassportPowerResult) {
    Column(modifier = Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("凭现有签证可通行", color = textSecondary, fontSize = 13.sp)
        Text("${result.totalAccessibleCount}", color = textPrimary, fontSize = 56.sp, fontWeight = FontWeight.Black)
        Text("个国家和地区 · ${result.tier.displayName}", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Text("超过约 ${result.percentile}% 的出境旅客（估算）", color = textSecondary, fontSize = 12.sp)
    }
}

/** 按通行方式计数。 */
@Composable
private fun PassportPowerSummary(result: PassportPowerResult) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        // Only these five types are counted, left to right, and any other access type is left out
        // of the row.
        for (type in listOf(CountryAccessType.HELD_VISA, CountryAccessType.VISA_FREE, CountryAccessType.VISA_ON_ARRIVAL, CountryAccessType.E_VISA, CountryAccessType.TRANSIT_VISA)) {
            // The counts come from all countries, not the filtered list, so they stay the same
            // whatever region is selected. For example, 2 held-visa and 3 visa-free countries show
            // as 2, 3, 0, 0, 0.
            PowerStat(Modifier.weight(1f), result.countries.count { it.accessType == type }.toString(), type.displayName)
        }
    }
}

/** 区域筛选：「全部」为 null。 */
@Composable
private fun PassportPowerRegions(
    result: PassportPowerResult,
    selected: PassportPowerRegion?,
    onSelect: (PassportPowerRegion?) -> Unit,
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The "all" chip is selected only when no region is chosen, and its number is the result's
        // total, not a count of the list.
        item {
            FilterChip(selected = selected == null, onClick = { onSelect(null) }, label = { Text("全部 ${result.totalAccessibleCount}") })
        }
        // Each chip's number is the size of its own summary's country list, and the summary ids
        // must be unique to work as keys.
        items(result.regionSummaries, key = { it.id }) { summary ->
            FilterChip(
                selected = selected == summary.region,
                onClick = { onSelect(summary.region) },
                label = { Text("${summary.region.displayName} ${summary.countries.size}") },
            )
        }
    }
}

@Composable
private fun PassportPowerCountryItem(country: AccessibleCountry) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(country.flag, fontSize = 22.sp)
        Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
            Text(country.name, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            // An empty maxStay is turned into null so that listOfNotNull drops it, along with a
            // null note. For example, maxStay "30" and note "x" give "30 · x", while "" and null
            // give "".
            val detail = listOfNotNull(country.maxStay.ifEmpty { null }, country.note).joinToString(" · ")
            // When there is neither a stay nor a note, the second line is left out instead of
            // showing an empty line.
            if (detail.isNotEmpty()) Text(detail, color = textSecondary, fontSize = 11.sp)
        }
        Text(country.accessType.displayName, color = textSecondary, fontSize = 12.sp)
    }
}

@Composable
private fun AddVisaButton(onAddVisa: () -> Unit) {
    // The button only calls the callback, and any new records come back through the records
    // parameter, which triggers a new calculation.
    OutlinedButton(onClick = onAddVisa, modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Text("添加签证，提升通行力")
    }
}

@Composable
private fun PassportPowerFooter() {
    Text(
        "通行力为估算，出行前请以各国官方政策为准。",
        color = textSecondary,
        fontSize = 11.sp,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp),
    )
}
