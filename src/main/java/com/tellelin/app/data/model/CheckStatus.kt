package com.tellelin.app.data.model

/**
 * Ordered mildest to most severe; reordering changes ordinal and compareTo results.
 */
enum class CheckStatus {
    PASS,   // ✅ 满足
    INFO,   // ℹ️ 仅供参考提示
    WARN,   // ⚠️ 需特别留意
    FAIL    // ❌ 不满足
}
