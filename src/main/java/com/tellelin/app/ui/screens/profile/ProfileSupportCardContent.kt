/*
 * Fills a support-service card with a title carrying the ¥268 price, a description of one-to-one
 * help that says the fee counts toward visa agency charges, and a full-width dark button. The
 * caller supplies the Context, and the button's click handler uses it to hand a view intent to
 * whatever app handles web links.
 */
package com.tellelin.app.ui.screens.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tellelin.app.ui.theme.ink
import com.tellelin.app.ui.theme.textPrimary
import com.tellelin.app.ui.theme.textSecondary

@Composable
fun ColumnScope.ProfileSupportCardContent(context: Context) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text("¥268 签证管家", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        Text(
            "一对一解决问题、分析材料与规划旅游签策略；加入专属群，实付 ¥268 可抵扣旅游签证代办服务费。",
            color = textSecondary,
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 4.dp),
        )
        // A new ACTION_VIEW intent is built on each click, so nothing about it is kept between
        // recompositions. The ink container colour and 12 dp corners set the button apart from the
        // cream card that ProfileSupportItem draws behind it.
        Button(
            onClick = {
                // Opens the service payment page in the browser
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://shop.example/pay/folder-service"),
                    ),
                )
            },
            modifier = Modifier
                .padding(top = 10.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = ink),
        ) { Text("即将上线") }
    }
}
