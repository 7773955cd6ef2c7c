/*
 * Redeem result; each field defaults to null when not given.
 */
package com.tellelin.app.ui.license

internal data class RedeemResponse(
    val licenseToken: String? = null,
    val reason: String? = null,
)
