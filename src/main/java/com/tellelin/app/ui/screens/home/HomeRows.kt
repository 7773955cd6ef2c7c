/*
 * Holds the rows of the home visa list and the sample-data loader. VisaRow and StatusFilterCell
 * only draw and forward taps. injectSampleVisaData writes two records through StorageService and
 * reloads the stored list into the caller's MutableState. It then reschedules reminders from that
 * reloaded list, so anything reading records recomposes with what storage now holds.
 */
package com.tellelin.app.ui.screens.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.data.model.TelleLinEntryType
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.data.model.addMonths
import com.tellelin.app.data.service.VisaExpiryNotificationService
import com.tellelin.app.data.storage.StorageService
import com.tellelin.app.ui.theme.ink
import com.tellelin.app.ui.theme.textPrimary
import com.tellelin.app.ui.theme.textSecondary

// Rows of the home visa list.

@Composable
fun VisaRow(record: VisaRecord, onEdit: () -> Unit, onDelete: () -> Unit) {
    // weight(1f) on the text column pushes the edit and delete buttons to the row's end; the
    // caller decides what each does.
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(record.flagEmoji, fontSize = 24.sp)
        Column(modifier = Modifier.weight(1f).padding(start = 10.dp)) {
            Text(record.countryName, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Text("至 ${record.formattedExpiryDate()} · ${record.status().displayName}", color = textSecondary, fontSize = 12.sp)
        }
        IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, contentDescription = "编辑", tint = textSecondary) }
        IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "删除", tint = textSecondary) }
    }
}

@Composable
fun StatusFilterCell(label: String, count: Int, isSelected: Boolean, onClick: () -> Unit) {
    Column(modifier = Modifier.clickable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        // Selection changes only colour: both texts turn ink, otherwise they use textPrimary and
        // textSecondary.
        Text("$count", color = if (isSelected) ink else textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(label, color = if (isSelected) ink else textSecondary, fontSize = 12.sp)
    }
}

/** Stores two sample visas (dataOrigin "sample"), reschedules the reminders and reloads [records]. */
internal fun injectSampleVisaData(
    storage: StorageService,
    expiry: VisaExpiryNotificationService,
    records: MutableState<List<VisaRecord>>,
) {
    // The time is read once, so both samples are dated from the same instant.
    val now = System.currentTimeMillis()
    // First sample: issued 12 months before now, expiring 96 months after now.
    storage.addRecord(VisaRecord(countryId = "us", countryName = "美国", flagEmoji = "🇺🇸", entryType = TelleLinEntryType.MULTIPLE,
        issueDateMillis = addMonths(now, -12), expiryDateMillis = addMonths(now, 96), dataOrigin = "sample"))
    // Second sample: issued 2 months ago, expiring in 4 months.
    storage.addRecord(VisaRecord(countryId = "jp", countryName = "日本", flagEmoji = "🇯🇵", entryType = TelleLinEntryType.MULTIPLE,
        issueDateMillis = addMonths(now, -2), expiryDateMillis = addMonths(now, 4), dataOrigin = "sample"))
    // The list is reloaded from storage before rescheduling, so reminders are rebuilt for every
    // stored record, not only the two samples.
    records.value = storage.loadVisaRecords()
    expiry.rescheduleAll(records.value)
}
