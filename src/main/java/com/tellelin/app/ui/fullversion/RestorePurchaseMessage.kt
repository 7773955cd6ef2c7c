package com.tellelin.app.ui.fullversion

import androidx.compose.runtime.MutableState
import com.tellelin.app.data.fullversion.FullVersionService

suspend fun restorePurchaseMessage(message: MutableState<String>) {
    // A false result shows the no-record text, and exceptions are not caught here.
    val restored = FullVersionService.restore()
    message.value = if (restored) "已恢复完整版" else "未找到可恢复的购买记录"
}
