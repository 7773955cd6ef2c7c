/*
 * Compose UI that gates paid features behind a one-time full-version purchase. All of its state
 * comes from the FullVersionService singleton's flows (paywallSource, hasFullVersion,
 * isPurchasing), which each composable collects so that it recomposes when a value changes.
 * FullVersionGate, FullVersionLockedBlock and FullVersionStatusCard pass a source string to
 * presentPaywall. FullVersionPaywallHost is the only code here that renders the bottom sheet: it
 * shows FullVersionPurchaseContent while paywallSource is non-null and removes it again by setting
 * that flow back to null. Purchase and restore results come back as text, which each screen keeps
 * in its own local message state.
 */
package com.tellelin.app.ui.fullversion

import android.app.Activity
import android.content.ContextWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.data.fullversion.FullVersionService
import com.tellelin.app.ui.theme.AeroColors
import kotlinx.coroutines.launch

/**
 * Bottom sheet showing the full-version purchase content while a paywall source is set
 * in [FullVersionService]; dismissing it clears the source.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FullVersionPaywallHost() {
    // Collecting the flow as state makes the host recompose whenever the paywall source is set or
    // cleared.
    val source by FullVersionService.paywallSource.collectAsState()
    // Returning early when the source is null composes nothing, so the sheet leaves the
    // composition. Copying the value into a local is needed because Kotlin cannot smart-cast a
    // delegated property.
    val src = source ?: return
    ModalBottomSheet(
        onDismissRequest = { FullVersionService.paywallSource.value = null },
        containerColor = AeroColors.paperBase,
    ) {
        // onDone clears the source exactly as dismissal does, so whenever purchaseFullVersion
        // invokes it, the host returns early on its next recomposition and the sheet closes.
        FullVersionPurchaseContent(src, onDone = { FullVersionService.paywallSource.value = null })
    }
}

/**
 * Purchase sheet body. source is passed to purchaseFullVersion and onDone is handed to it too; owners
 * see a status notice instead of the buy button.
 */
@Composable
fun FullVersionPurchaseContent(source: String, onDone: () -> Unit) {
    // hasFullVersion picks between the owner notice and the buy button. isPurchasing disables that
    // button and swaps its label for a spinner.
    val hasFullVersion by FullVersionService.hasFullVersion.collectAsState()
    val isPurchasing by FullVersionService.isPurchasing.collectAsState()
    // The sheet's context wraps the activity, so the wrappers are unwound to reach it. Without
    // an activity the purchase button does nothing.
    val activity = generateSequence(LocalContext.current) { (it as? ContextWrapper)?.baseContext }.firstOrNull { it is Activity } as? Activity
    // This scope is cancelled when the content leaves the composition, so dismissing the sheet
    // also cancels a purchase or restore coroutine launched from it.
    val scope = rememberCoroutineScope()
    // Both helpers receive the current message and replace it with their result. Null means no
    // status line is shown at the bottom.
    var message by remember { mutableStateOf<String?>(null) }

    val benefits = listOf(
        "管理全家证件（配偶 / 子女 / 父母）",
        "出发前核查：护照有效期、签证次数、停留上限、申根 90/180 天",
        "护照通行力估算",
    )

    // Scrolling is applied before the padding, so the 28dp bottom padding sits inside the
    // scrollable content and scrolls along with it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .padding(bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(Icons.Filled.Verified, contentDescription = null, tint = AeroColors.primary, modifier = Modifier.size(44.dp))
            Text(
                "签证夹 · 完整版",
                color = AeroColors.textHigh,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 8.dp),
            )
            Text("一次购买，永久使用", color = AeroColors.textMedium, fontSize = 13.sp)
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(AeroColors.paperCard, RoundedCornerShape(14.dp))
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Each benefit gets one row. Top alignment keeps the check icon level with the first
            // line when the text wraps.
            for (item in benefits) {
                Row(verticalAlignment = Alignment.Top) {
                    Icon(
                        Icons.Filled.CheckCircle,
                        contentDescription = null,
                        tint = AeroColors.safeEmerald,
                        modifier = Modifier.size(18.dp),
                    )
                    Text(item, color = AeroColors.textHigh, fontSize = 14.sp, modifier = Modifier.padding(start = 8.dp))
                }
            }
        }

        Text(
            "录入和管理本人护照、签证，\u5230期本地提醒，签证状态（有效 / 将到期 / 已过期）全部免费\u4f7f用。",
            color = AeroColors.textMedium,
            fontSize = 12.sp,
        )

        // Owners see a confirmation instead of the buy button. The restore button below still
        // appears in both branches.
        if (hasFullVersion) {
            Text(
                "你已拥有完整版",
                color = AeroColors.safeEmerald,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
            // The extra note appears only when limitedFreeNote returns non-null.
            FullVersionService.limitedFreeNote()?.let { note ->
                Text(
                    note,
                    color = AeroColors.textMedium,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        } else {
            // Disabling the button while isPurchasing is true blocks a second tap for as long as
            // the service reports a purchase in progress. Whatever purchaseFullVersion returns
            // becomes the new message.
            Button(
                onClick = { if (activity != null) scope.launch { message = purchaseFullVersion(activity, source, onDone, message) } },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = !isPurchasing,
                colors = ButtonDefaults.buttonColors(containerColor = AeroColors.primary),
                shape = RoundedCornerShape(14.dp),
            ) {
                // The button keeps its 52dp height while the 20dp spinner replaces the price
                // label.
                if (isPurchasing) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp, color = Color.White)
                } else {
                    Text("购买完整版 ¥18", fontWeight = FontWeight.Bold, fontSize = 16.sp)
                }
            }
            Text("支付宝支付", color = AeroColors.textMuted, fontSize = 11.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        }
        // The restore outcome is written into the same message slot that purchase results use, so
        // the newer result replaces the older one.
        TextButton(
            onClick = { scope.launch { message = restorePurchaseMessage(message) } },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("恢复购买", fontWeight = FontWeight.Bold, color = AeroColors.textHigh) }
        // The status line is composed only while message is non-null.
        message?.let { Text(it, color = AeroColors.textMedium, fontSize = 12.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth()) }

        Text(
            "完整版为一次性购买的非消耗型项目，不会自动续费。",
            color = AeroColors.textMuted,
            fontSize = 11.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/** Full-version gate wrapper for a Pro screen. Free users see a blocked prompt instead of [content]. */
@Composable
fun FullVersionGate(title: String, source: String, content: @Composable () -> Unit) {
    // The gate reads the same ownership flow as the purchase sheet, so it unlocks as soon as that
    // flow turns true.
    val hasFullVersion by FullVersionService.hasFullVersion.collectAsState()
    // Owners get the wrapped content directly. The early return skips every part of the locked
    // prompt, including its coroutine scope.
    if (hasFullVersion) {
        content()
        return
    }
    val scope = rememberCoroutineScope()
    Column(
        modifier = Modifier.fillMaxSize().background(AeroColors.paperBase).padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Filled.Lock, contentDescription = null, tint = AeroColors.primary, modifier = Modifier.size(44.dp))
        Text(title, color = AeroColors.textHigh, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 12.dp))
        Text("此功能属于完整版，一次购买永久使用", color = AeroColors.textMedium, fontSize = 13.sp, textAlign = TextAlign.Center, modifier = Modifier.padding(top = 6.dp))
        // The gate only hands over its source. The sheet is drawn wherever FullVersionPaywallHost
        // is composed.
        Button(
            onClick = { FullVersionService.presentPaywall(source) },
            modifier = Modifier.padding(top = 20.dp).fillMaxWidth().height(50.dp),
            colors = ButtonDefaults.buttonColors(containerColor = AeroColors.primary),
            shape = RoundedCornerShape(14.dp),
        ) { Text("购买完整版", fontWeight = FontWeight.Bold, fontSize = 16.sp) }
        // The gate keeps no message state, so the restore call's outcome can show up here only
        // through the collected hasFullVersion flow.
        TextButton(onClick = { scope.launch { restoreFullVersionFromGate() } }) { Text("恢复购买", color = AeroColors.primary, fontWeight = FontWeight.SemiBold) }
    }
}

/** Benefit nudge for a single locked Pro capability, with blurred placeholder lines. */
@Composable
fun FullVersionLockedBlock(title: String, source: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AeroColors.paperCard, RoundedCornerShape(14.dp))
            .border(1.dp, AeroColors.borderSubtle, RoundedCornerShape(14.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Lock, contentDescription = null, tint = AeroColors.primary, modifier = Modifier.size(16.dp))
            Text(title, color = AeroColors.textHigh, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 6.dp))
        }
        // The blur covers just this inner column, leaving the title and the unlock button
        // readable.
        Column(modifier = Modifier.blur(4.dp)) {
            // Three identical rows of block characters act as filler that stands in for the locked
            // content. No real data is rendered.
            repeat(3) { Text("██████ ████████ ███ ██████", color = AeroColors.textMuted, fontSize = 13.sp) }
        }
        // This opens the same paywall as the gate, tagged with this block's own source.
        Button(
            onClick = { FullVersionService.presentPaywall(source) },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = AeroColors.primary),
            shape = RoundedCornerShape(12.dp),
        ) { Text("解锁完整版 ¥18", fontWeight = FontWeight.Bold) }
    }
}

/** Profile card: current edition status plus upgrade and restore actions. */
@Composable
fun FullVersionStatusCard() {
    // Ownership drives the border colour, icon tint, headline and whether the upgrade button
    // appears.
    val hasFullVersion by FullVersionService.hasFullVersion.collectAsState()
    val scope = rememberCoroutineScope()
    // This card keeps its own message, separate from the purchase sheet's, so a restore result
    // shown here does not appear in the sheet.
    var message by remember { mutableStateOf<String?>(null) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AeroColors.paperCard, RoundedCornerShape(16.dp))
            .border(
                1.dp,
                if (hasFullVersion) AeroColors.borderActive else AeroColors.borderSubtle,
                RoundedCornerShape(16.dp),
            )
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Filled.Verified,
                contentDescription = null,
                tint = if (hasFullVersion) AeroColors.primary else AeroColors.textMuted,
                modifier = Modifier.size(22.dp),
            )
            Column(modifier = Modifier.padding(start = 10.dp)) {
                Text(
                    if (hasFullVersion) "完整版 · 已拥有" else "签证夹 · 免费版",
                    color = AeroColors.textHigh,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                // A non-null limitedFreeNote takes precedence over both edition descriptions,
                // because the Elvis operator falls back to the if expression only when the note is
                // null.
                Text(
                    FullVersionService.limitedFreeNote() ?: if (hasFullVersion) {
                        "全家证件、出发前核查、申根 90/180、通行力估算已解锁"
                    } else {
                        "完整版 ¥18：全家证件、出发前核查、通行力估算"
                    },
                    color = AeroColors.textMedium,
                    fontSize = 12.sp,
                )
            }
        }
        // The upgrade button is shown only to free users and always tags the paywall with the
        // fixed source "profile".
        if (!hasFullVersion) {
            Button(
                onClick = { FullVersionService.presentPaywall("profile") },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = AeroColors.primary),
                shape = RoundedCornerShape(12.dp),
            ) { Text("升级完整版", fontWeight = FontWeight.Bold) }
        }
        // Restore is a clickable text rather than a button. Its result replaces this card's
        // message, and the previous message is passed in.
        Text(
            "恢复购买",
            color = AeroColors.primary,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.clickable { scope.launch { message = restoreStatusMessage(message) } },
        )
        // The message line is shown only after a restore has produced non-null text.
        message?.let { Text(it, color = AeroColors.textMedium, fontSize = 11.sp) }
    }
}
