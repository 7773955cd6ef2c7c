/*
 * Holds one stay's dates; stayDays counts both ends, never below 1.
 */
package com.tellelin.app.data.model

import java.time.LocalDate

data class SchengenStayLog(
    val entry: LocalDate,
    val exit: LocalDate,
) {
    val stayDays: Int
        get() = maxOf(1, (exit.toEpochDay() - entry.toEpochDay()).toInt() + 1)
}
