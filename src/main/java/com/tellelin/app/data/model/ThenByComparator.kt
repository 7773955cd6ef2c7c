/*
 * Adds a tie-breaker to another comparator: previous decides first, and equal elements fall back
 * to name order, which needs AccessibleCountry elements.
 */
package com.tellelin.app.data.model

import kotlin.comparisons.compareValues

/** 比较器辅助：先按 previous 比较，相同时按国家名排序。 */
class ThenByComparator<T>(private val previous: Comparator<T>) : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        val direction = previous.compare(first, second)
        if (direction != 0) return direction
        return compareValues((first as AccessibleCountry).name, (second as AccessibleCountry).name)
    }
}
