/*
 * Builds the pieces of the profile screen: a title header, a reference-only notice, and cards for
 * passport power, the service deduction and the bundled rule library. The button cards do not open
 * pages themselves. They share a dest MutableState<String?> with their caller, and a tap leads to
 * a page key being written there; the power card leaves that step to requireFull together with
 * hasFull. The rule library card only reads a DestinationRuleSet and shows what it holds.
 */
package com.tellelin.app.ui.screens.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.data.model.DestinationRuleSet
import com.tellelin.app.ui.theme.cream
import com.tellelin.app.ui.theme.ink
import com.tellelin.app.ui.theme.textPrimary
import com.tellelin.app.ui.theme.textSecondary

@Composable
fun ProfileHeader() {
    // Only the top gets padding, so the header sits level with the caller's side margins.
    Column(modifier = Modifier.padding(top = 8.dp)) {
        Text("我的", color = textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text("家庭证件、完整版与本机数据", color = textSecondary, fontSize = 12.sp)
    }
}

@Composable
fun ProfileNotice() {
    // A plain Text with no container or modifier, so its width and spacing come from the caller's
    // layout.
    Text(
        "签证与入境规则仅供参考，出行前请以目的地使领馆和航空公司的最新要求为准。",
        color = textSecondary,
        fontSize = 11.sp,
    )
}

/** Content of [ProfilePowerItem]: passport power, a full-version feature. */
@Composable
fun ColumnScope.ProfilePowerCardContent(hasFull: State<Boolean>, dest: MutableState<String?>) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text("护照通行力", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Text("按本人已持签证估算可前往的国家与地区", color = textSecondary, fontSize = 11.sp)
        // The tap does not write dest directly; it passes hasFull, dest and the two keys
        // "passport_power" and "power" to requireFull, which decides what happens.
        Button(
            onClick = { requireFull(hasFull, dest, "passport_power", "power") },
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = ink),
            modifier = Modifier
                .padding(top = 10.dp)
                .fillMaxWidth(),
        ) { Text("查看护照通行力") }
    }
}

/** The service deduction card; the page it opens is information, not a full-version feature. */
@Composable
fun ProfileServiceDeductionCard(@Suppress("UNUSED_PARAMETER") hasFull: State<Boolean>, dest: MutableState<String?>) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = cream),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("代办服务抵扣", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Text("签证管家实付 ¥268 可抵扣旅游签证代办服务费", color = textSecondary, fontSize = 11.sp)
            // The card writes the fixed key "deduction" into the shared dest state and does
            // nothing more; the page is opened by whatever observes dest.
            Button(
                onClick = { dest.value = "deduction" },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ink),
                modifier = Modifier
                    .padding(top = 10.dp)
                    .fillMaxWidth(),
            ) { Text("查看抵扣说明") }
        }
    }
}

@Composable
fun ProfileFamilyButtonLabel() {
    Text("打开家庭档案")
}

/** Version of the bundled destination rules. */
@Composable
fun ProfileRuleLibraryCard(rules: DestinationRuleSet) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = cream),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("入境规则库", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            // The line is built from three fields of the rule set; destinations.size counts the
            // entries, so a set with 42 destinations shows "42 个目的地".
            Text(
                "版本 ${rules.version} · 更新于 ${rules.updatedAt} · ${rules.destinations.size} 个目的地",
                color = textSecondary,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}
