package com.tellelin.app.data.model

import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/** 申根区国家 ID 集合。 */
val SCHENGEN_IDS: Set<String> = setOf(
    "schengen", "fr", "de", "it", "es", "nl", "ch", "se",
    "pt", "at", "be", "dk", "fi", "gr", "hu", "cz", "pl",
    "sk", "si", "ee", "lv", "lt", "lu", "mt", "is", "li",
    "hr", "no",
)

/**
 * Uses the device's default time zone, so the same millis can land on a different day in another
 * zone.
 */
fun startOfDay(millis: Long): Long {
    val cal = Calendar.getInstance()
    cal.timeInMillis = millis
    cal.set(Calendar.HOUR_OF_DAY, 0)
    cal.set(Calendar.MINUTE, 0)
    cal.set(Calendar.SECOND, 0)
    cal.set(Calendar.MILLISECOND, 0)
    return cal.timeInMillis
}

/**
 * Whole calendar days from a to b, negative if b is earlier. A span across a daylight-saving shift
 * is an hour short or long, so the count is rounded to the nearest day.
 */
fun dayCountBetween(a: Long, b: Long): Int {
    val ms = startOfDay(b) - startOfDay(a)
    return (ms.toDouble() / TimeUnit.DAYS.toMillis(1)).roundToInt()
}

fun daysUntil(target: Long, now: Long = System.currentTimeMillis()): Int =
    dayCountBetween(now, target)

/**
 * Whole calendar months from a to b (0 if b is earlier); a month counts once addMonths(a, n)
 * reaches b's day, so Jan 31 to Feb 28 is one month.
 */
fun monthsBetween(a: Long, b: Long): Int {
    var months = 0
    while (addMonths(a, months + 1) <= startOfDay(b)) months++
    return months
}

/**
 * Calendar clamps to the month's end, so Jan 31 plus one month gives the last day of February.
 */
fun addMonths(from: Long, months: Int): Long {
    val cal = Calendar.getInstance()
    cal.timeInMillis = startOfDay(from)
    cal.add(Calendar.MONTH, months)
    return cal.timeInMillis
}

fun addDays(from: Long, days: Int): Long {
    val cal = Calendar.getInstance()
    cal.timeInMillis = startOfDay(from)
    cal.add(Calendar.DAY_OF_MONTH, days)
    return cal.timeInMillis
}
