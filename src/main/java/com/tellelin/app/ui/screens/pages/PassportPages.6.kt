package com.tellelin.app.ui.screens.pages

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.FlightTakeoff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.ui.FolderAnalytics
import com.tellelin.app.ui.theme.AeroColors
import kotlinx.coroutines.launch

/**
 * 阿福出境管家主应用包名（引流入口使用）
 */
private const val AFU_MAIN_PACKAGE = "com.visaai.app"

/**
 * Tappable banner that opens the main app when installed, otherwise its store page.
 */
@Composable
fun AfuMainAppEntry(source: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                AeroColors.primary.copy(alpha = 0.06f),
                RoundedCornerShape(14.dp)
            )
            .border(
                1.dp,
                AeroColors.primary.copy(alpha = 0.2f),
                RoundedCornerShape(14.dp)
            )
            .clickable {
                FolderAnalytics.track("afu_main_app_entry_tap", source)
                // The tap is counted before any launch attempt, so it is recorded whether the app
                // or the store opens; source tells the entry points apart.
                val launchIntent = context.packageManager
                    .getLaunchIntentForPackage(AFU_MAIN_PACKAGE)
                if (launchIntent != null) {
                    context.startActivity(launchIntent)
                } else {
                    // 未安装主应用时转到应用商店
                    scope.launch {
                        // Opens the store listing for the same package through the market scheme.
                        context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=$AFU_MAIN_PACKAGE")
                            )
                        )
                    }
                }
            }
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Both icons are decorative; the text carries the meaning for accessibility.
        Icon(
            Icons.Filled.FlightTakeoff,
            contentDescription = null,
            tint = AeroColors.primary,
            modifier = Modifier.size(28.dp)
        )
        // Weight makes the text take the leftover width, keeping the chevron at the trailing edge.
        Column(
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                "想办新签证？",
                color = AeroColors.textHigh,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Text("用阿福出境管家测一下通过率", color = AeroColors.textMedium, fontSize = 12.sp)
        }
        Icon(
            Icons.Filled.ChevronRight,
            contentDescription = null,
            tint = AeroColors.primary
        )
    }
}
