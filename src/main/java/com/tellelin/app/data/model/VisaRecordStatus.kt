/*
 * Three visa record states, each pairing a display label with a hex colour string and an icon
 * name.
 */
package com.tellelin.app.data.model

enum class VisaRecordStatus(val displayName: String, val colorHex: String, val icon: String) {
    ACTIVE("有效", "2F5D50", "checkmark.seal.fill"),
    EXPIRING_SOON("即将到期", "B42318", "exclamationmark.triangle.fill"),
    EXPIRED("已过期", "8B8FA0", "xmark.seal.fill"),
}
