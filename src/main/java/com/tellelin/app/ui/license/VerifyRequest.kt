/*
 * Verify body: an issued license token, device ID and version code.
 */
package com.tellelin.app.ui.license

internal data class VerifyRequest(
    val licenseToken: String,
    val deviceId: String,
    val appVersionCode: Int,
)
