/*
 * Verify result; ok defaults to false and reason to null.
 */
package com.tellelin.app.ui.license

internal data class VerifyResponse(
    val ok: Boolean = false,
    val reason: String? = null,
)
