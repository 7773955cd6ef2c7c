/*
 * Immutable rule record whose fields all have defaults, so it can be built with no arguments; null
 * leaves a field unset.
 */
package com.tellelin.app.data.model

data class VisaBasedAccessRule(
    val requiresVisaFrom: List<String> = emptyList(),
    val requiresMultipleEntry: Boolean? = null,
    val requiresActivated: Boolean? = null,
    val maxStayDays: Int? = null,
    val note: String? = null,
    val sourceUrls: List<String>? = null,
    val verifiedAt: String? = null
)
