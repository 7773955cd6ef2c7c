/*
 * Holds five button labels for the full-version screens. The restore labels are tinted
 * AeroColors.primary. The unlock and buy labels are bold and keep whatever content colour the
 * enclosing button supplies.
 */
package com.tellelin.app.ui.fullversion

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.tellelin.app.ui.theme.AeroColors

/**
 * Shared button labels held as single lambda instances, so every use passes the same object.
 */
internal object FullVersionButtonLabels {
    /**
     * Typed as RowScope extensions so they fit the content slot of Material3 buttons, which is a
     * RowScope lambda.
     */
    val restorePurchaseSmallLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(
            text = "恢复购买",
            fontSize = 13.sp,
            color = AeroColors.primary
        )
    }
    /**
     * The price is part of the label text, so changing it means editing both unlockWithPriceLabel
     * and buyWithPriceLabel.
     */
    val unlockWithPriceLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(
            text = "解锁完整版 ¥18",
            fontWeight = FontWeight.Bold
        )
    }
    /**
     * Same text as restorePurchaseSmallLabel but without 13.sp, so it takes the surrounding text
     * size.
     */
    val restorePurchaseLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(
            text = "恢复购买",
            color = AeroColors.primary
        )
    }
    /**
     * Same wording and weight as unlockWithPriceLabel but without the price suffix.
     */
    val unlockLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(
            text = "解锁完整版",
            fontWeight = FontWeight.Bold
        )
    }
    val buyWithPriceLabel: @Composable (RowScope.() -> Unit) = @Composable {
        Text(
            text = "购买完整版 ¥18",
            fontWeight = FontWeight.Bold
        )
    }
}
