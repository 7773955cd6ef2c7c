/*
 * Builds a screen that lists tourist-visa services, showing each one's original price and its
 * price after the fixed service deduction. A private constant list of items feeds a loop that
 * builds one card per item. The deduction constant is shared by the intro text, the bottom button
 * label and every card's price line. The bottom button's click starts a view intent for a payment
 * URL.
 */
package com.tellelin.app.ui.screens.pages

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.ui.theme.AeroColors

/**
 * One service card's data; originalPrice is a whole yuan amount, and an empty tag suppresses the
 * card's pill.
 */
private data class VisaServiceItem(
    val id: String,
    val country: String,
    val flag: String,
    val originalPrice: Int,
    val tag: String,
    val highlights: List<String>
)

/** Amount paid for the ¥268 visa service, counted against a tourist-visa service fee. */
private const val SERVICE_DEDUCTION = 268

/**
 * The fixed entries rendered, in this order, as one card each.
 */
private val visaServiceItems = listOf(
    VisaServiceItem("jp", "日本", "🇯🇵", 399, "热门", listOf("单次 / 三年多次", "材料清单审核")),
    VisaServiceItem("us", "美国", "🇺🇸", 1299, "面签辅导", listOf("DS-160 代填", "面签模拟")),
)

@Composable
fun ServiceDeductionScreen(onBack: () -> Unit) {
    // Read here in composition because the click lambda below is not composable and cannot read
    // LocalContext itself.
    val context = LocalContext.current
    FolderPage("代办服务抵扣", onBack, bottomBar = {
        PrimaryBottomButton("加入签证管家 ¥$SERVICE_DEDUCTION", onClick = {
            // Opens the service payment page in the browser, as the profile's support card does
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/pay/folder-service")))
        })
    }) {
        Text(
            "加入签证管家实付 ¥$SERVICE_DEDUCTION，可抵扣下列旅游签证的代办服务费。",
            color = AeroColors.textMedium,
            fontSize = 13.sp,
        )
        visaServiceItems.forEach { item ->
            Column(modifier = Modifier.aeroCard(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(item.flag)
                    Text(
                        "${item.country}旅游签",
                        color = AeroColors.textHigh,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(start = 6.dp),
                    )
                    // Skips the pill entirely when the tag is blank-empty, so tagless items show
                    // only flag and country.
                    if (item.tag.isNotEmpty()) Pill(item.tag)
                    Spacer(modifier = Modifier.weight(1f))
                }
                // Subtracts the deduction, clamped at zero: Japan 399−268 shows ¥131, US 1299−268
                // shows ¥1031, and any price under 268 shows ¥0.
                Text(
                    "原价 ¥${item.originalPrice} · 抵扣后 ¥${maxOf(0, item.originalPrice - SERVICE_DEDUCTION)}",
                    color = AeroColors.primary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // Renders each highlight as its own bulleted line beneath the price.
                item.highlights.forEach { Text("· $it", color = AeroColors.textMedium, fontSize = 12.sp) }
            }
        }
    }
}
