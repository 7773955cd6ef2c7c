package com.tellelin.app.ui.fullversion

import androidx.compose.runtime.MutableState
import com.tellelin.app.data.fullversion.FullVersionService

suspend fun restoreStatusMessage(message: MutableState<String>) {
    // Same texts and logic as restorePurchaseMessage, so wording changes belong in both.
    val restored = FullVersionService.restore()
    message.value = if (restored) "已恢复完整版" else "未找到可恢复的购买记录"
}
