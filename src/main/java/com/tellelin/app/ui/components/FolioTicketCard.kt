/*
 * Provides the folio's display pieces: a ticket card for one visa, an empty-state block, a
 * passport-power row and a dashboard of counts per status. None of them holds state. Dates, day
 * counts and status come from VisaRecord's own methods, so the cards always follow the model.
 * Every tap goes straight to a caller's lambda.
 */
package com.tellelin.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.data.model.VisaRecordStatus
import com.tellelin.app.ui.theme.AeroColors
import kotlin.math.abs

/** 签证「票根」卡：国旗与国家、类型与入境次数、签发到期、剩余天数与状态。 */
@Composable
fun FolioTicketCard(record: VisaRecord) {
    // status() is called once and reused for the pill text, its colour and the expired check
    // below, so all three agree.
    val status = record.status()
    // colorHex gets a '#' prefix for parseColor, so it must be bare hex digits. Any other text
    // makes parseColor throw IllegalArgumentException during composition.
    val statusColor = Color(android.graphics.Color.parseColor("#${status.colorHex}"))
    HeroNavyBackground(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(record.flagEmoji, fontSize = 32.sp)
                // weight(1f) gives the name column the leftover width and keeps the status pill at
                // the row's end.
                Column(modifier = Modifier.weight(1f).padding(start = 12.dp)) {
                    Text(record.countryName, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Black)
                    Text(
                        "${record.category.displayName} · ${record.entryType.displayName}入境",
                        color = Color.White.copy(alpha = 0.75f),
                        fontSize = 12.sp,
                    )
                }
                Text(
                    status.displayName,
                    modifier = Modifier.clip(CircleShape).background(Color.White.copy(alpha = 0.92f)).padding(horizontal = 10.dp, vertical = 4.dp),
                    color = statusColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            HorizontalDivider(color = Color.White.copy(alpha = 0.2f))
            Row(verticalAlignment = Alignment.Bottom) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("有效期至", color = Color.White.copy(alpha = 0.7f), fontSize = 10.sp)
                    Text(record.formattedExpiryDate(), color = AeroColors.heroGold, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    Text("有效期 ${record.validityDescription()}", color = Color.White.copy(alpha = 0.7f), fontSize = 11.sp)
                }
                Column(horizontalAlignment = Alignment.End) {
                    // Only EXPIRED switches the caption to 已过期; every other status reads 剩余.
                    Text(if (status == VisaRecordStatus.EXPIRED) "已过期" else "剩余", color = Color.White.copy(alpha = 0.7f), fontSize = 10.sp)
                    // abs() drops the sign, so a past expiry still shows a positive count.
                    // daysUntilExpiry of -5 and of 5 both print 5 天, and the caption above tells
                    // them apart.
                    Text("${abs(record.daysUntilExpiry)} 天", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/** 空列表：添加签证，或载入示例数据。 */
@Composable
fun EmptyFolioBlock(onAdd: () -> Unit, onLoadSample: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("还没有签证", color = AeroColors.textHigh, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text("添加后会在到期前提醒你", color = AeroColors.textMedium, fontSize = 13.sp)
        // Both buttons only forward to the caller's callbacks; the caller decides what adding and
        // loading samples do.
        Button(onClick = onAdd) { Text("添加签证") }
        TextButton(onClick = onLoadSample) { Text("载入示例数据") }
    }
}

/** 通行力印章行：点整行打开通行力，右侧分享。 */
@Composable
fun PowerStampRow(count: Int, onOpen: () -> Unit, onShare: () -> Unit) {
    // Modifier order matters here. The outer 20dp padding sits outside the background and click
    // area, and the inner 14dp padding sits inside them. So the rounded card and its touch target
    // cover the same rectangle.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .background(AeroColors.paperCard, RoundedCornerShape(14.dp))
            .clickable(onClick = onOpen)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("凭现有签证可通行 $count 个国家和地区", color = AeroColors.textHigh, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.weight(1f))
        // The IconButton consumes its own tap, so sharing calls onShare without also firing the
        // row's onOpen.
        IconButton(onClick = onShare) { Icon(Icons.Default.Share, contentDescription = "分享", tint = AeroColors.primary) }
    }
}

/** 按状态统计全部签证。 */
@Composable
fun SafetyRadarDashboardView(records: List<VisaRecord>) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.SpaceAround,
    ) {
        // One column per VisaRecordStatus entry, in declaration order, including statuses with no
        // records. The number of columns never changes with the data.
        VisaRecordStatus.entries.forEach { status ->
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Walks the whole list once per status and calls status() on every record each
                // time. An empty list shows 0 under every status.
                Text("${records.count { it.status() == status }}", color = AeroColors.textHigh, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text(status.displayName, color = AeroColors.textMedium, fontSize = 12.sp)
            }
        }
    }
}
