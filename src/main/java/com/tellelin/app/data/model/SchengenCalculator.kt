/*
 * Gathers every date covered by each log into one set of epoch days, counts those falling in the
 * 180-day window ending today, then simulates staying on daily from today to see how many more
 * days fit. If none fit or 90 are already used, it scans forward for the first date whose window
 * holds fewer than 90 days.
 */
package com.tellelin.app.data.model

import java.time.LocalDate

/** Calculates Schengen short-stay days under the rolling 90/180 rule.
 *  Days are counted by the calendar dates on which the traveler is present; both the entry
 *  and the exit day count as days of presence, so same-day entry+exit contributes 1 day. */
object SchengenCalculator {
    private const val WINDOW = 180
    private const val MAX = 90

    fun calculate(logs: List<SchengenStayLog>, today: LocalDate = LocalDate.now()): SchengenCalculationResult {
        val occupied = HashSet<Long>()
        // The set counts overlapping or repeated logs once per day, and a log whose exit precedes
        // entry gives an empty range.
        for (log in logs) for (day in log.entry.toEpochDay()..log.exit.toEpochDay()) occupied.add(day)

        fun daysInWindow(upTo: Long, include: Set<Long>): Int {
            // Inclusive window: upTo 200 starts at 21, giving exactly 180 days.
            val start = upTo - (WINDOW - 1).toLong()
            return (start..upTo).count { include.contains(it) }
        }

        val todayDay = today.toEpochDay()
        val usedToday = daysInWindow(todayDay, occupied)

        val extended = HashSet(occupied)
        var remaining = 0
        for (offset in 0 until MAX) {
            val candidate = todayDay + offset.toLong()
            // Each candidate keeps all earlier simulated days, so remaining counts consecutive
            // stay days until one would exceed 90.
            val used = daysInWindow(candidate, extended + setOf(candidate))
            if (used > MAX) break
            remaining++
            extended.add(candidate)
        }

        var earliest: LocalDate? = null
        if (usedToday >= MAX || remaining == 0) {
            for (offset in 1..WINDOW) {
                val candidate = todayDay + offset.toLong()
                // Uses only logged days; earliest stays null if no date within 180 qualifies.
                if (daysInWindow(candidate, occupied) < MAX) {
                    earliest = LocalDate.ofEpochDay(candidate)
                    break
                }
            }
        }

        val dayStatuses = (0 until WINDOW).map {
            val day = todayDay - (WINDOW - 1 - it).toLong()
            LocalDate.ofEpochDay(day) to (day in occupied)
        }

        return SchengenCalculationResult(
            usedDaysIn180 = usedToday,
            remainingDaysToday = remaining,
            isOverstayRisk = usedToday >= MAX,
            earliestResetDate = earliest,
            windowStartDate = LocalDate.ofEpochDay(todayDay - (WINDOW - 1).toLong()),
            dailyUsage = dayStatuses,
        )
    }
}
