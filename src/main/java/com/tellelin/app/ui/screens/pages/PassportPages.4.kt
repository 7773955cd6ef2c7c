package com.tellelin.app.ui.screens.pages

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.data.model.DestinationRule
import com.tellelin.app.ui.theme.AeroColors

// Emergency contact card: consular hotline, local police / ambulance and embassy
// numbers, each confirmed in a dialog before dialing.
@Composable
fun EmergencyContactCard(
    destinationName: String,
    rule: DestinationRule?,
    rulesVersion: String,
) {
    val ctx = LocalContext.current
    // Triple holds dialog title, number as shown and digits to dial; null means no confirmation
    // dialog is open, and every dial button only sets this.
    var pendingCall by remember { mutableStateOf<Triple<String, String, String>?>(null) }

    Column(
        modifier = Modifier.aeroCard(accent = true),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // 标题行（含离线徽标）
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Shield, null, tint = AeroColors.primary, modifier = Modifier.size(18.dp))
            Text(
                "祖国在你身后",
                color = AeroColors.textHigh,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 8.dp),
            )
            // Takes the leftover width so the offline badge sits at the right end.
            Spacer(Modifier.weight(1f))
            Text("离线可用", color = AeroColors.textMuted, fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold)
        }

        Text(
            "无论走到世界的哪个角落，祖国始终在你身后。",
            color = AeroColors.textMedium, fontSize = 12.sp,
        )

        // 12308 主卡片
        ContactRow(
            title = "拨打 12308 领保热线",
            phone = "+86-10-12308",
            primary = true,
            onClick = {
                pendingCall = Triple("拨打 12308 领保热线", "+86-10-12308", "+861012308")
            },
        )
        // 12308 备用号
        ContactRow(
            title = "短号打不通？备用号",
            phone = "+86-10-65612308",
            primary = false,
            onClick = {
                pendingCall = Triple(
                    "短号打不通？备用号",
                    "+86-10-65612308",
                    "+861065612308",
                )
            },
        )

        val emergency = rule?.emergency
        // The local section appears only when at least one of police or ambulance is present; a
        // null rule or emergency hides it.
        if (emergency?.police != null || emergency?.ambulance != null) {
            HorizontalDivider(color = AeroColors.borderSubtle)
            Text(
                "${destinationName}当地",
                color = AeroColors.textMedium,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                emergency?.police?.let { p ->
                    LocalPill(
                        label = "报警", number = p,
                        onClick = {
                            pendingCall = Triple("拨打报警", p, p.filter { it in "+0123456789" })
                        },
                    )
                }
                emergency?.ambulance?.let { a ->
                    LocalPill(
                        label = "急救", number = a,
                        onClick = {
                            pendingCall = Triple("拨打急救", a, a.filter { it in "+0123456789" })
                        },
                    )
                }
            }
        }

        // An empty embassy list is treated like null, so no divider or header is drawn.
        rule?.embassy?.takeIf { it.isNotEmpty() }?.let { contacts ->
            HorizontalDivider(color = AeroColors.borderSubtle)
            Text(
                "中国驻外使领馆",
                color = AeroColors.textMedium, fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
            contacts.forEach { c ->
                val title = c.name + (c.region?.let { " · $it" } ?: "")
                ContactRow(
                    title = title, phone = c.phone, primary = false,
                    onClick = {
                        pendingCall = Triple(title, c.phone, c.phone.filter { it in "+0123456789" })
                    },
                )
            }
        }

        // 中国领事服务网入口
        Row(
            modifier = Modifier.clickable {
                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://cs.mfa.gov.cn/")))
            },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.Public, null, tint = AeroColors.primary,
                modifier = Modifier.size(14.dp))
            Text(
                "中国领事服务网 · 中国领事 App 出行前登记",
                color = AeroColors.primary,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(start = 6.dp),
            )
        }

        // The per-destination verifiedAt wins; rulesVersion is shown when the rule or its
        // verifiedAt is null.
        Text(
            "号码来源：外交部领事服务网 · 更新于 ${rule?.verifiedAt ?: rulesVersion}。" +
                "拨打前请注意当地时差与国际长途费用。",
            color = AeroColors.textMuted,
            fontSize = 10.sp,
        )
    }

    // The dialog is emitted after the card's Column, so it is shown only while pendingCall is set.
    pendingCall?.let { (title, showLabel, rawDial) ->
        androidx.compose.material3.AlertDialog(
            onDismissRequest = { pendingCall = null },
            title = { Text(title) },
            text = { Text("即将拨打 $showLabel（国际长途，境外拨打需加国际区号）。") },
            confirmButton = {
                TextButton(onClick = {
                    runCatching {
                        // ACTION_DIAL only fills in the dialer, so the user still presses call.
                        // runCatching swallows a start failure such as a missing dialer, and
                        // pendingCall is cleared either way so the dialog always closes.
                        ctx.startActivity(
                            android.content.Intent(
                                android.content.Intent.ACTION_DIAL,
                                android.net.Uri.parse("tel:$rawDial"),
                            )
                        )
                    }
                    pendingCall = null
                }) { Text("拨打 $showLabel") }
            },
            dismissButton = {
                TextButton(onClick = { pendingCall = null }) { Text("取消") }
            },
        )
    }
}
