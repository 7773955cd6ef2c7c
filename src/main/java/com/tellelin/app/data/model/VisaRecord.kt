/*
 * Immutable visa record with issue and expiry times in epoch milliseconds, reminder settings and
 * holder details. Status, remaining days and display strings are recomputed on each call, either
 * from the current clock or from an instant passed in.
 */
package com.tellelin.app.data.model

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

data class VisaRecord(
    val id: String = UUID.randomUUID().toString(),
    val countryId: String,
    val countryName: String,
    val flagEmoji: String,
    val category: VisaRecordCategory = VisaRecordCategory.TOURIST,
    val entryType: TelleLinEntryType = TelleLinEntryType.SINGLE,
    val visaNumber: String = "",
    val issueDateMillis: Long,
    val expiryDateMillis: Long,
    val reminderEnabled: Boolean = true,
    val reminderDaysBefore: Int = 30,
    val notes: String = "",
    val createdAtMillis: Long = System.currentTimeMillis(),
    val updatedAtMillis: Long = System.currentTimeMillis(),
    // 扩展字段（持有人 / 护照 / 持有期 / 激活状态 / 数据来源），均带默认值；
    // dataOrigin 默认 "real"。
    val memberId: String? = null,
    val isOnExpiredPassport: Boolean = false,
    val passportNumber: String = "",
    /** 持有期天数，可为空。 */
    val durationOfStayDays: Int? = null,
    /** 是否已激活。 */
    val isActivated: Boolean = false,
    /** 数据来源："real" = 真实录入；"sample" = 示例数据。 */
    val dataOrigin: String = "real",
    /** 关联护照的 id；未关联护照时为 null。 */
    val passportId: String? = null,
) {
    /**
     * Any dataOrigin other than exactly "sample" counts as real, including unexpected values.
     */
    val isReal: Boolean get() = dataOrigin != "sample"
    fun status(nowMillis: Long = System.currentTimeMillis()): VisaRecordStatus =
        when {
            // This branch is checked first, so a record past expiry is EXPIRED even when its
            // reminder window would also match.
            expiryDateMillis < nowMillis -> VisaRecordStatus.EXPIRED
            // With reminderDaysBefore 30, a day count of 20 gives EXPIRING_SOON and 31 gives
            // ACTIVE.
            dayCountBetween(nowMillis, expiryDateMillis) <= reminderDaysBefore -> VisaRecordStatus.EXPIRING_SOON
            else -> VisaRecordStatus.ACTIVE
        }

    /**
     * This value is read from the system clock each time, so it changes between calls.
     */
    val daysUntilExpiry: Int
        get() = dayCountBetween(System.currentTimeMillis(), expiryDateMillis)

    fun formattedExpiryDate(locale: Locale = Locale.CHINA): String =
        SimpleDateFormat("yyyy.MM.dd", Locale.US).format(expiryDateMillis)

    /** 完整日期（中文）：2025年7月26日 */
    fun formattedIssueDate(locale: Locale = Locale.CHINA): String =
        SimpleDateFormat("yyyy年M月d日", locale).format(issueDateMillis)

    /** 从签发日算起的有效期描述：3年 / 6个月 */
    fun validityDescription(): String {
        val months = monthsBetween(issueDateMillis, expiryDateMillis)
        // Integer division drops the remainder: 18 months gives "1年", and 11 months gives "11个月".
        return if (months >= 12) "${months / 12}年" else "${months}个月"
    }
}
