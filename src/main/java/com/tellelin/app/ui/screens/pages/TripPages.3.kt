package com.tellelin.app.ui.screens.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.data.model.VisaCountryOption
import com.tellelin.app.ui.theme.AeroColors
import kotlin.text.contains
import kotlin.text.isBlank

/**
 * options must not be empty; the fallback below calls first(), which throws NoSuchElementException
 * on an empty list.
 */
@Composable
private fun MenuField(label: String, options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    var open by remember { mutableStateOf(false) }
    Box {
        // Falls back to the first option's label when the selected key is not listed
        val text = options.firstOrNull { it.first == selected }?.second ?: options.first().second
        FieldRow(label, text, { open = true })
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Choosing an item reports its key, not its display name, and then closes the menu.
            options.forEach { (value, name) ->
                DropdownMenuItem(
                    text = { Text(name) },
                    onClick = { onSelect(value); open = false },
                )
            }
        }
    }
}

@Composable
private fun CountryPickerPage(onPick: (VisaCountryOption?) -> Unit, onBack: () -> Unit) {
    // The query is kept with remember, so it starts empty each time the page enters composition.
    var query by remember { mutableStateOf("") }
    FolderPage("选择目的地", onBack) {
        OutlinedTextField(
            query,
            { query = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("搜索国家") },
            singleLine = true,
        )
        VisaCountryOption.groupedByRegion.forEach { (region, options) ->
            // Matches the name case-sensitively and the id ignoring case
            val filtered = options.filter { query.isBlank() || it.name.contains(query) || it.id.contains(query, ignoreCase = true) }
            // Regions with no matching country are skipped entirely, heading included, so an
            // unmatched query shows only the search field.
            if (filtered.isNotEmpty()) {
                Text(region, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, color = AeroColors.textMedium)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Chips are always shown unselected; a tap hands that option to onPick, so
                    // this page never passes null.
                    filtered.forEach { option ->
                        FilterChip(
                            selected = false,
                            onClick = { onPick(option) },
                            label = { Text(option.name) },
                        )
                    }
                }
            }
        }
    }
}
