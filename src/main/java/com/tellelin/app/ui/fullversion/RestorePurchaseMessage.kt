/*
 * Restores the full version and returns fixed text for found or missing purchases.
 */
package com.tellelin.app.ui.fullversion

import com.tellelin.app.data.fullversion.FullVersionService

suspend fun restorePurchaseMessage(message: String?): String? {
    val restored = FullVersionService.restore()
    return if (restored) "已恢复完整版" else "未找到可恢复的购买记录"
}
