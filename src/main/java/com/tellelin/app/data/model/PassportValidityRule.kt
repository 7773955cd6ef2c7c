/*
 * Pairs a rule type string with an optional month count that defaults to null.
 */
package com.tellelin.app.data.model

data class PassportValidityRule(
    val type: String,
    val months: Int? = null
)
