/*
 * Provides stateless pieces for the documents tab: pills, a risk banner, cards and two button
 * styles. They share the cream and ink palette and rounded shapes. NoPassportCard and
 * PowerPaywallCard are built from PlainCard plus CreamPill or PrimaryButton. Most actions go out
 * through lambdas. PowerCard's share calls FolderShare directly. The paywall card's button asks
 * FullVersionService for the paywall with the passport_power key.
 */
package com.tellelin.app.ui.screens.documents

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.data.fullversion.FullVersionService
import com.tellelin.app.data.model.PassportPowerResult
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.ui.components.FolderShare
import com.tellelin.app.ui.components.PassportPowerHeroCard
import com.tellelin.app.ui.theme.AeroColors
import com.tellelin.app.ui.theme.cream
import com.tellelin.app.ui.theme.ink
import com.tellelin.app.ui.theme.textPrimary
import com.tellelin.app.ui.theme.textSecondary

// Small building blocks of the documents tab.

/** 胶囊标签；给了 onClick 就可点，selected 时反色。 */
@Composable
fun CreamPill(text: String, selected: Boolean = false, onClick: (() -> Unit)? = null) {
    Text(
        text,
        modifier = Modifier
            .clip(CircleShape)
            .background(if (selected) ink else cream)
            .border(1.dp, if (selected) ink else AeroColors.borderSubtle, CircleShape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = if (selected) cream else textPrimary,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/** 风险横幅：level 0 为红色（已过期 / 不足 3 个月），其余为琥珀色。 */
@Composable
fun RiskBanner(level: Int, message: String) {
    // The check is exact equality, so 1, 2 or -1 all get amber.
    val color = if (level == 0) AeroColors.dangerCrimson else AeroColors.alertAmber
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(color.copy(alpha = 0.12f), RoundedCornerShape(12.dp))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description, so screen readers read only the message text next to it.
        Icon(Icons.Default.Warning, contentDescription = null, tint = color, modifier = Modifier.size(18.dp))
        Text(message, color = color, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 8.dp))
    }
}

@Composable
fun PlainCard(content: @Composable () -> Unit) {
    // Only the container colour is overridden; other Card defaults stay, and the 16dp inner
    // padding wraps any content.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = cream),
    ) {
        Box(modifier = Modifier.padding(16.dp)) { content() }
    }
}

@Composable
fun PrimaryButton(text: String, onClick: () -> Unit) {
    // The 12dp top padding is part of the button's own modifier, so every PrimaryButton sits 12dp
    // below whatever precedes it.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = ink),
        shape = RoundedCornerShape(12.dp),
    ) { Text(text, fontWeight = FontWeight.Bold) }
}

@Composable
fun GhostButton(text: String, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
    ) { Text(text, color = ink) }
}

/** 所选成员还没有护照时代替护照卡。 */
@Composable
fun NoPassportCard(onAdd: () -> Unit) {
    PlainCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Badge, contentDescription = null, tint = textSecondary, modifier = Modifier.size(32.dp))
            Column(modifier = Modifier.weight(1f).padding(start = 10.dp)) {
                Text("还没有护照", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = textPrimary)
                Text("添加后自动计算 6 个月安全线", fontSize = 12.sp, color = textSecondary)
            }
            // A selected pill serves as the add button, so it shows the ink-filled style.
            CreamPill("添加", selected = true, onClick = onAdd)
        }
    }
}

/** 签证列表的一行：国旗、国家与类型、到期日。 */
@Composable
fun VisaCard(record: VisaRecord, modifier: Modifier = Modifier) {
    // Padding is appended after the caller's modifier, so the caller's modifiers wrap outside this
    // 6dp vertical padding.
    Row(modifier = modifier.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(record.flagEmoji, fontSize = 24.sp)
        Column(modifier = Modifier.padding(start = 10.dp)) {
            Text("${record.countryName} · ${record.category.displayName}", fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = textPrimary)
            Text("${record.entryType.displayName}入境 · 至 ${record.formattedExpiryDate()}", fontSize = 12.sp, color = textSecondary)
        }
        Spacer(modifier = Modifier.weight(1f))
    }
}

/** 护照通行力卡：点开进入通行力页，分享按钮生成分享图。 */
@Composable
fun PowerCard(result: PassportPowerResult, context: Context, records: List<VisaRecord>, onOpenPower: () -> Unit) {
    PassportPowerHeroCard(
        result = result,
        onOpen = onOpenPower,
        onShare = { FolderShare.sharePowerCard(context, result, records) },
    )
}

/** 免费版打开护照通行力时的灰态卡片。 */
@Composable
fun PowerPaywallCard() {
    PlainCard {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Icon(Icons.Default.Lock, contentDescription = null, tint = textSecondary, modifier = Modifier.size(40.dp))
            Text("护照通行力是完整版功能", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = textPrimary)
            Text("按已录入的签证估算可通行的国家和地区", fontSize = 13.sp, color = textSecondary)
            // Only sets FullVersionService.paywallSource; whatever collects that flow shows the
            // sheet.
            PrimaryButton("解锁完整版") { FullVersionService.presentPaywall("passport_power") }
        }
    }
}
