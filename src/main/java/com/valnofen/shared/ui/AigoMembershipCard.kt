/*
 * Draws a full-width card with a rounded, horizontally graded background that shows the tier name,
 * plus an expiry line and a renew button when those arguments are given. Each optional part
 * appears only when its argument is non-null, so callers shape the layout by passing null.
 */
package com.valnofen.shared.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * 会员等级卡片（渐变背景）
 *
 * 用于展示用户会员等级、有效期和续费入口。
 *
 * @param tierName 等级名称（如"VIP年卡会员"）
 * @param expiresAt 有效期截止时间（可选，null 时不显示）
 * @param gradientColors 渐变背景色列表
 * @param modifier Modifier
 * @param onRenew 点击续费回调（可选，null 时不显示续费按钮）
 */
@Composable
fun AigoMembershipCard(
    tierName: String,
    expiresAt: String?,
    gradientColors: List<Color> = listOf(Color(0xFFD4AF37), Color(0xFFF4D58D)),
    modifier: Modifier = Modifier,
    onRenew: (() -> Unit)? = null,
) {
    // The caller's modifier comes first. Background is applied before padding, so the gradient
    // fills the whole 16dp rounded shape and the 20dp padding only insets the content.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                brush = Brush.horizontalGradient(gradientColors),
                shape = RoundedCornerShape(16.dp)
            )
            .padding(20.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = tierName,
                style = MaterialTheme.typography.titleLarge,
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
            // The spacer sits inside let, so the 4dp gap exists only with the expiry text and a
            // null expiresAt leaves no stray space.
            expiresAt?.let {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "有效期至: $it",
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.White.copy(alpha = 0.8f)
                )
            }
            // A null onRenew drops both the 12dp gap and the button. Otherwise the passed lambda
            // becomes the click handler directly.
            onRenew?.let {
                Spacer(Modifier.height(12.dp))
                Button(
                    onClick = it,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White.copy(alpha = 0.2f)
                    )
                ) {
                    Text("续费")
                }
            }
        }
    }
}
