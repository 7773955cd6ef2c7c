/*
 * Holds one Schengen calculation's output: usage counts over a 180-day window starting at
 * windowStartDate, an overstay flag and a day-by-day usage list.
 */
package com.tellelin.app.data.model

import java.time.LocalDate

data class SchengenCalculationResult(
    val usedDaysIn180: Int,
    val remainingDaysToday: Int,
    val isOverstayRisk: Boolean,
    val earliestResetDate: LocalDate?,
    val windowStartDate: LocalDate,
    val dailyUsage: List<Pair<LocalDate, Boolean>>
)
