/*
 * Runs a full-version restore, returning one of two fixed texts by its Boolean result.
 */
package com.tellelin.app.ui.fullversion

import com.tellelin.app.data.fullversion.FullVersionService

suspend fun restoreStatusMessage(message: String?): String? {
    val restored = FullVersionService.restore()
    return if (restored) "已恢复完整版" else "未找到可恢复的购买记录"
}
