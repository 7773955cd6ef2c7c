/*
 * Runs a full-version purchase and returns status text; onDone fires only on success.
 */
package com.tellelin.app.ui.fullversion

import android.app.Activity
import com.tellelin.app.data.fullversion.FullVersionService

suspend fun purchaseFullVersion(
    activity: Activity,
    source: String,
    onDone: () -> Unit,
    message: String?
): String? {
    var text = message
    FullVersionService.purchase(activity, source)
        .onSuccess {
            text = "购买成功，完整版已解锁"
            onDone()
        }
        .onFailure { text = it.message ?: "购买失败" }
    return text
}
