/*
 * Stores one passport and derives its expiry status from expiryDateMillis. daysUntilExpiry feeds
 * the health thresholds, and printedExpiryDate formats the same timestamp.
 */
package com.tellelin.app.data.model

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

data class PassportRecord(
    val id: String = UUID.randomUUID().toString(),
    val memberId: String? = null,
    val holderName: String = "本人",
    val passportNumber: String = "",
    val issueDateMillis: Long? = null,
    val expiryDateMillis: Long,
    val isPrimary: Boolean = true,
    val isRetired: Boolean = false,
    val notes: String = "",
    val dataOrigin: String = "real",
    val createdAtMillis: Long = System.currentTimeMillis(),
    val updatedAtMillis: Long = System.currentTimeMillis()
) {
    enum class Health {
        OK,          // > 6 个月
        WARNING,     // 3-6 个月
        DANGER,      // < 3 个月
        EXPIRED      // 已过期
    }

    /**
     * Any origin other than exactly "sample" counts as real, including unknown values.
     */
    val isReal: Boolean get() = dataOrigin != "sample"

    val daysUntilExpiry: Int
        get() = daysUntil(expiryDateMillis)

    val printedExpiryDate: String
        get() = SimpleDateFormat("yyyy.MM.dd", Locale.US).format(expiryDateMillis)

    val health: Health
        get() {
            val days = daysUntilExpiry
            // Bounds are checked from lowest upward, so each branch only sees larger values. For
            // example, 100 days is not below 90 but is below 183, giving WARNING.
            if (days < 0) return Health.EXPIRED
            if (days < 90) return Health.DANGER
            if (days < 183) return Health.WARNING
            return Health.OK
        }
}
