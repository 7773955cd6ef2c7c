/*
 * Adds display and date helpers for passport and trip records. They mask passport numbers, grade
 * expiry health by days left, convert epoch millis to and from LocalDate in the system zone, and
 * turn a trip into a Schengen stay log.
 */
package com.tellelin.app.data.model

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** 卡片上展示的护照号：用 "****" 遮掩中间段。 */
val PassportRecord.maskedNumber: String
    get() {
        // Numbers shorter than four characters are shown unmasked, and an empty one shows a fixed
        // label; "E12345678" becomes "E1****78".
        if (passportNumber.length < 4) return passportNumber.ifEmpty { "中国护照" }
        val prefix = passportNumber.take(2)
        val suffix = passportNumber.takeLast(2)
        return "$prefix****$suffix"
    }

/** 距 6 个月底线还剩多少天。 */
val PassportRecord.daysUntilSixMonthLine: Int
    get() = maxOf(0, daysUntilExpiry - 183)

val PassportRecord.Health.title: String
    get() = when (this) {
        PassportRecord.Health.OK -> "有效期充足"
        PassportRecord.Health.WARNING -> "不足6个月预警"
        PassportRecord.Health.DANGER -> "不足3个月危险"
        PassportRecord.Health.EXPIRED -> "护照已过期"
    }

/**
 * Uses the same 183-day line as above: 100 days left gives WARNING, 60 gives DANGER and -1 gives
 * EXPIRED.
 */
fun passportHealthFor(expiryMillis: Long): PassportRecord.Health {
    val days = daysUntil(expiryMillis)
    return when {
        days < 0 -> PassportRecord.Health.EXPIRED
        days < 90 -> PassportRecord.Health.DANGER
        days < 183 -> PassportRecord.Health.WARNING
        else -> PassportRecord.Health.OK
    }
}

fun Long.toLocalDate(): LocalDate =
    Instant.ofEpochMilli(this).atZone(ZoneId.systemDefault()).toLocalDate()

fun LocalDate.toMillis(): Long =
    atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

/**
 * A trip with no exit date counts as lasting until today.
 */
fun TripRecord.asSchengenLog(today: LocalDate = LocalDate.now()): SchengenStayLog =
    SchengenStayLog(
        entry = entryDateMillis.toLocalDate(),
        exit = exitDateMillis?.toLocalDate() ?: today,
    )

val TripRecord.isSchengen: Boolean
    get() = SCHENGEN_IDS.contains(destinationId)
