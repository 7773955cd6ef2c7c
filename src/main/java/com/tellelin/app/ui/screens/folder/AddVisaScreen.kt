/*
 * Holds the state and frame of the add/edit visa form. AddVisaScreen creates each field as
 * remembered MutableState, seeded from initial or from defaults. It passes those states to
 * AddVisaScreenBodyLambda, whose returned function is called with the Scaffold padding. Two
 * picking flags open FolderDatePicker dialogs. A confirmed date is written back into issueMillis
 * or expiryMillis, and the body reads those same states. The smaller composables supply the
 * header, search label, clear button and save label.
 */
package com.tellelin.app.ui.screens.folder

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.data.model.TelleLinEntryType
import com.tellelin.app.data.model.VisaCountryOption
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.data.model.VisaRecordCategory
import com.tellelin.app.data.model.addMonths
import com.tellelin.app.data.model.startOfDay
import com.tellelin.app.ui.theme.AeroColors

/** 添加 / 编辑签证：initial 为 null 时新建。表单见 AddVisaScreenBodyLambda，日期用 FolderDatePicker 选。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddVisaScreen(initial: VisaRecord?, onSave: (VisaRecord) -> Unit, onBack: () -> Unit) {
    // as? yields null when the composition's context is not an Activity, so the body receives a
    // nullable activity.
    val activity = LocalContext.current as? Activity
    // remember has no keys here. If initial changes while the screen stays composed, these fields
    // keep their first values.
    val search = remember { mutableStateOf("") }
    // When editing, the country option is rebuilt from the record's id, name and flag, with an
    // empty fourth argument.
    val country = remember { mutableStateOf(initial?.let { VisaCountryOption(it.countryId, it.countryName, it.flagEmoji, "") }) }
    val category = remember { mutableStateOf(initial?.category ?: VisaRecordCategory.TOURIST) }
    val entryType = remember { mutableStateOf(initial?.entryType ?: TelleLinEntryType.SINGLE) }
    // A new record's issue date starts at today's local midnight via startOfDay.
    val issueMillis = remember { mutableStateOf(initial?.issueDateMillis ?: startOfDay(System.currentTimeMillis())) }
    val pickingIssue = remember { mutableStateOf(false) }
    // A new record's expiry defaults to addMonths of the current time plus 12 months, without the
    // startOfDay step used for the issue date.
    val expiryMillis = remember { mutableStateOf(initial?.expiryDateMillis ?: addMonths(System.currentTimeMillis(), 12)) }
    val pickingExpiry = remember { mutableStateOf(false) }
    val reminderEnabled = remember { mutableStateOf(initial?.reminderEnabled ?: true) }
    // Reminders default to on, 30 days before expiry.
    val reminderDays = remember { mutableStateOf(initial?.reminderDaysBefore ?: 30) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (initial == null) "添加签证" else "编辑签证") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
            )
        },
        containerColor = AeroColors.paperBase,
    ) { padding ->
        AddVisaScreenBodyLambda(
            initial, activity, onSave, search, country, category, entryType,
            issueMillis, pickingIssue, expiryMillis, pickingExpiry, reminderEnabled, reminderDays,
        )(padding)
    }

    // The dialogs are composed after the Scaffold and only while their flag is true. Dismiss and
    // confirm both clear the flag, but only confirm writes the date.
    if (pickingIssue.value) {
        FolderDatePicker(initialMillis = issueMillis.value, onDismiss = { pickingIssue.value = false }, onConfirm = {
            issueMillis.value = it
            pickingIssue.value = false
        })
    }
    if (pickingExpiry.value) {
        FolderDatePicker(initialMillis = expiryMillis.value, onDismiss = { pickingExpiry.value = false }, onConfirm = {
            expiryMillis.value = it
            pickingExpiry.value = false
        })
    }
}

/** 表单顶部的说明条。 */
@Composable
fun AddVisaFormHeader() {
    Column(
        Modifier
            .fillMaxWidth()
            .background(AeroColors.primary.copy(alpha = 0.08f), RoundedCornerShape(12.dp))
            .padding(14.dp),
    ) {
        Text("选择签证国家", color = AeroColors.textHigh, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text("填好到期日即可按时提醒，数据只保存在这台手机", color = AeroColors.textMedium, fontSize = 12.sp)
    }
}

@Composable
fun AddVisaSearchLabel() {
    Text("搜索国家或地区")
}

/** 有输入时显示清空按钮。 */
@Composable
fun AddVisaSearchTrailing(search: MutableState<String>) {
    // The clear button appears only once the query is non-empty. Tapping it resets the same search
    // state that the body's text field reads.
    if (search.value.isNotEmpty()) {
        IconButton(onClick = { search.value = "" }) { Icon(Icons.Filled.Clear, "清空") }
    }
}

@Composable
fun AddVisaSaveLabel() {
    Text("保存签证")
}
