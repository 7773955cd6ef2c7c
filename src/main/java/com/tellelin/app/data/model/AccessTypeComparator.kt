/*
 * Sorts items by ascending access-type sortOrder; every element must be an AccessibleCountry, or
 * the cast throws ClassCastException.
 */
package com.tellelin.app.data.model

import kotlin.comparisons.compareValues

/** 比较器辅助：按 accessType.sortOrder 排序。 */
class AccessTypeComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T): Int {
        val a = (first as AccessibleCountry).accessType.sortOrder
        val b = (second as AccessibleCountry).accessType.sortOrder
        return compareValues(a, b)
    }
}
