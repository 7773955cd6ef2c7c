/*
 * Redeem body: the unlock code, device ID and app version code.
 */
package com.tellelin.app.ui.license

internal data class RedeemRequest(
    val code: String,
    val deviceId: String,
    val appVersionCode: Int,
)
