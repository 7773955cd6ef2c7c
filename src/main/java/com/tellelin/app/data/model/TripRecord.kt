/*
 * Holds one trip with millisecond entry and optional exit times, deriving its phase, planned day
 * count and printed dates. Phase passes entry, exit and the default now through startOfDay before
 * comparing them.
 */
package com.tellelin.app.data.model

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

data class TripRecord(
    val id: String = UUID.randomUUID().toString(),
    val destinationId: String,
    val destinationName: String,
    val flagEmoji: String,
    val entryDateMillis: Long,
    val exitDateMillis: Long? = null,
    val linkedVisaId: String? = null,
    val linkedPassportId: String? = null,
    val allowedStayDays: Int? = null,
    val notes: String = "",
    val createdAtMillis: Long = System.currentTimeMillis(),
    val updatedAtMillis: Long = System.currentTimeMillis(),
) {
    enum class Phase { PLANNED, ONGOING, COMPLETED }

    /**
     * A caller-supplied now is compared unchanged, unlike entry and exit; a now equal to the exit
     * day is still ONGOING.
     */
    fun phase(now: Long = startOfDay(System.currentTimeMillis())): Phase {
        val entry = startOfDay(entryDateMillis)
        val exit = exitDateMillis?.let { startOfDay(it) }
        return when {
            now < entry -> Phase.PLANNED
            exit != null && now > exit -> Phase.COMPLETED
            else -> Phase.ONGOING // covers same-day, multi-day ongoing, and open-ended (exit == null) once entry has passed
        }
    }

    /**
     * Null without an exit date; adding 1 counts both entry and exit days.
     */
    val plannedDays: Int? get() = exitDateMillis?.let { dayCountBetween(entryDateMillis, it) + 1 }
    val printedEntryDate: String get() = SimpleDateFormat("yyyy.MM.dd", Locale.US).format(entryDateMillis)
    /**
     * A missing exit date prints a fixed placeholder text instead.
     */
    val printedExitDate: String get() = exitDateMillis?.let { SimpleDateFormat("yyyy.MM.dd", Locale.US).format(it) } ?: "未填"
}
