package com.tellelin.app.data.model

// ── 检查结果 ──────────────────────────────────────────────────────────────────

data class CheckItem(
    val id: String,
    val status: CheckStatus,
    val title: String,
    val detail: String
)
