package com.tellelin.app.ui.screens.trips

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.tellelin.app.ui.theme.textPrimary

// ── Trip list title item ──────────────────────────────────────────────────────

internal val tripsTitleItem: @Composable LazyItemScope.() -> Unit = {
    Text(
        "出行",
        color = textPrimary,
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold
    )
}

// ── Add-trip button label ─────────────────────────────────────────────────────

internal val addTripButtonContent: @Composable RowScope.() -> Unit = {
    Text("添加行程", fontWeight = FontWeight.Bold)
}
