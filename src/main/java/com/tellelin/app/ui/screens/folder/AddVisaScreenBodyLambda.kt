/*
 * Renders an add-or-edit visa form and turns its inputs into a VisaRecord handed to a callback.
 * Every input lives in a MutableState that the caller creates and passes in. The composable body
 * reads those states to draw and writes them from chip, switch and text-field callbacks, so each
 * change triggers recomposition. The save button passes the current values to onSaveClicked. That
 * method either copies the existing record or builds a new one, calls onSave, and may then raise a
 * review prompt for a first visa with a reminder.
 */
package com.tellelin.app.ui.screens.folder

import android.app.Activity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.tellelin.app.data.model.VisaCountryOption
import com.tellelin.app.data.model.TelleLinEntryType
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.data.model.VisaRecordCategory
import com.tellelin.app.data.storage.StorageService
import com.tellelin.app.ui.fullversion.ZhenggaiReviewPrompt
import java.text.SimpleDateFormat

// Body of AddVisaScreen: the visa form laid out inside the given padding.
internal class AddVisaScreenBodyLambda(
    private val existing: VisaRecord?,
    private val activity: Activity?,
    private val onSave: (VisaRecord) -> Unit,
    private val search: MutableState<String>,
    private val country: MutableState<VisaCountryOption?>,
    private val category: MutableState<VisaRecordCategory>,
    private val entryType: MutableState<TelleLinEntryType>,
    private val issueMillis: MutableState<Long>,
    private val pickingIssue: MutableState<Boolean>,
    private val expiryMillis: MutableState<Long>,
    private val pickingExpiry: MutableState<Boolean>,
    private val reminderEnabled: MutableState<Boolean>,
    private val reminderDays: MutableState<Int>,
) {
    /**
     * Takes the scaffold's padding and owns no state of its own. Everything it reads comes from
     * the MutableState fields, so the form keeps its values only as long as the caller keeps those
     * states.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The scroll state is remembered here, so scroll position survives recomposition but not
        // removal of this body from the composition.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            AddVisaFormHeader()

            OutlinedTextField(
                value = search.value,
                onValueChange = { search.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { AddVisaSearchLabel() },
                trailingIcon = { AddVisaSearchTrailing(search) },
            )
            // Regions whose countries match the search by name or (case-insensitively) by id
            for ((region, options) in VisaCountryOption.groupedByRegion.mapNotNull { (region, options) ->
                val keyword = search.value
                // A blank or whitespace-only keyword applies no filter, so every region shows all
                // of its options.
                val filtered = if (keyword.isBlank()) {
                    options
                } else {
                    options.filter {
                        // Only the id match ignores case. For a keyword "ab", an option whose id
                        // is "AB" is kept, but an option whose name contains "AB" is dropped
                        // unless its id also matches.
                        it.name.contains(keyword) || it.id.contains(keyword, ignoreCase = true)
                    }
                }
                // A region with no matching options is dropped entirely, so its heading is not
                // drawn either.
                if (filtered.isEmpty()) null else region to filtered
            }) {
                Text(region, fontWeight = FontWeight.SemiBold)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    for (option in options) {
                        // Selection is compared by id rather than by instance, so a preselected
                        // option whose id matches is still highlighted.
                        val selected = country.value?.id == option.id
                        AssistChip(
                            onClick = { country.value = option },
                            label = { Text("${option.flag} ${option.name}") },
                            colors = AssistChipDefaults.assistChipColors(
                                containerColor = if (selected) Color(0xFFE3F2FA) else Color.White,
                            ),
                        )
                    }
                }
            }

            Text("签证类型", fontWeight = FontWeight.SemiBold)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip is drawn per enum entry in declaration order; tapping a chip replaces
                // the single selected value.
                for (kind in VisaRecordCategory.entries) {
                    AssistChip(
                        onClick = { category.value = kind },
                        label = { Text(kind.displayName) },
                        colors = AssistChipDefaults.assistChipColors(
                            containerColor = if (category.value == kind) Color(0xFFD7EDF6) else Color.White,
                        ),
                    )
                }
            }

            Text("出入境次数", fontWeight = FontWeight.SemiBold)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                for (kind in TelleLinEntryType.entries) {
                    AssistChip(
                        onClick = { entryType.value = kind },
                        label = { Text(kind.displayName) },
                        colors = AssistChipDefaults.assistChipColors(
                            containerColor = if (entryType.value == kind) Color(0xFFD7EDF6) else Color.White,
                        ),
                    )
                }
            }

            // A new SimpleDateFormat is built on each recomposition and uses the device's default
            // time zone. DateFormat.format accepts the Long as epoch milliseconds.
            val issueText = "签发日：" + SimpleDateFormat("yyyy-MM-dd").format(issueMillis.value)
            // Tapping only sets pickingIssue to true; no picker is drawn inside this body.
            Text(
                issueText,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { pickingIssue.value = true }
                    .padding(vertical = 8.dp),
            )

            val expiryText = "到期日：" + SimpleDateFormat("yyyy-MM-dd").format(expiryMillis.value)
            // Works like the issue-date row, but writes pickingExpiry. No check here keeps the
            // expiry date after the issue date.
            Text(
                expiryText,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { pickingExpiry.value = true }
                    .padding(vertical = 8.dp),
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text("到期提醒")
                // Turning the switch off hides the day chips but leaves reminderDays unchanged,
                // and that value is still saved.
                Switch(
                    checked = reminderEnabled.value,
                    onCheckedChange = { reminderEnabled.value = it },
                )
            }
            if (reminderEnabled.value) {
                Text("提前天数", fontWeight = FontWeight.SemiBold)
                // The current value is merged in so a value outside the presets still gets a chip.
                // For example, 45 gives [7, 14, 30, 45, 60]. With 30, distinct removes the
                // duplicate, leaving the four presets.
                val dayOptions = (listOf(7, 14, 30, 60) + reminderDays.value).distinct().sorted()
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    for (days in dayOptions) {
                        AssistChip(
                            onClick = { reminderDays.value = days },
                            label = { Text("提前${days}天") },
                            colors = AssistChipDefaults.assistChipColors(
                                containerColor = if (reminderDays.value == days) Color(0xFFD7EDF6) else Color.White,
                            ),
                        )
                    }
                }
            }

            Spacer(Modifier.height(8.dp))
            // The state fields are passed in explicitly, so onSaveClicked reads their values at
            // tap time rather than at composition time.
            Button(
                onClick = { onSaveClicked(existing, activity, onSave, country, reminderDays, category, entryType, issueMillis, expiryMillis, reminderEnabled) },
                modifier = Modifier.fillMaxWidth(),
                enabled = country.value != null,
            ) {
                AddVisaSaveLabel()
            }
        }
    }

    /**
     * Its parameters shadow the fields of the same names and receive the same objects. record is
     * the existing record, or null when a new one is being added.
     */
    private fun onSaveClicked(
        record: VisaRecord?,
        activity: Activity?,
        onSave: (VisaRecord) -> Unit,
        country: MutableState<VisaCountryOption?>,
        reminderDays: MutableState<Int>,
        category: MutableState<VisaRecordCategory>,
        entryType: MutableState<TelleLinEntryType>,
        issueMillis: MutableState<Long>,
        expiryMillis: MutableState<Long>,
        reminderEnabled: MutableState<Boolean>,
    ) {
        // This is a guard against a null country in case the click arrives anyway; without a
        // country nothing is built or saved.
        val selected = country.value ?: return
        val days = reminderDays.value
        val now = System.currentTimeMillis()
        val saved = if (record != null) {
            // copy keeps every field not listed here, such as the record's identity, and stamps
            // updatedAtMillis with the current time.
            record.copy(
                countryId = selected.id,
                countryName = selected.name,
                flagEmoji = selected.flag,
                category = category.value,
                entryType = entryType.value,
                issueDateMillis = issueMillis.value,
                expiryDateMillis = expiryMillis.value,
                reminderEnabled = reminderEnabled.value,
                reminderDaysBefore = days,
                updatedAtMillis = now,
            )
        } else {
            // A new record relies on VisaRecord's defaults for every field not passed here.
            VisaRecord(
                countryId = selected.id,
                countryName = selected.name,
                flagEmoji = selected.flag,
                category = category.value,
                entryType = entryType.value,
                issueDateMillis = issueMillis.value,
                expiryDateMillis = expiryMillis.value,
                reminderEnabled = reminderEnabled.value,
                reminderDaysBefore = days,
            )
        }
        // A new visa with a reminder, while no real visa is stored yet
        val isFirstVisa = record == null &&
            reminderEnabled.value &&
            activity != null &&
            StorageService(activity).loadVisaRecords().none { it.isReal }
        // onSave always runs before the prompt, so the save does not depend on whether the prompt
        // is shown.
        onSave(saved)
        if (isFirstVisa) {
            // isFirstVisa is true only when activity was non-null, so the non-null assertion holds
            // here. The string names the occasion being reported.
            ZhenggaiReviewPrompt.completionMoment(activity!!, "first_visa_with_reminder")
        }
    }
}
