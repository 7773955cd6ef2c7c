/*
 * Both functions run the repository's feedback call on Dispatchers.IO: the assistant panel passes
 * its own type and contact state, while the settings entry fixes the type and wraps the outcome in
 * a Result.
 */
package com.valnofen.shared.assistant

import android.content.Context
import androidx.compose.runtime.MutableState
import com.valnofen.shared.service.AigoTrackingService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun submitFeedbackOnIo(
    context: Context,
    content: String,
    page: String,
    destination: String,
    typeState: MutableState<String>,
    contactState: MutableState<String>
): String? = withContext(Dispatchers.IO) {
    AigoAssistantRepository.submitFeedback(
        context,
        typeState.value,
        content,
        contactState.value.ifBlank { null },
        page,
        destination,
        null
    )
}

/**
 * 设置页留言（[AigoSettingsFeedbackDialog]）的提交：与助手面板同走 [AigoAssistantRepository.submitFeedback]。
 * 拿到工单号为成功；连不上后台时留言已排队，以失败返回说明文字。
 */
suspend fun submitAigoFeedback(
    page: String,
    content: String,
    contact: String?,
    destination: String?
): Result<String> = withContext(Dispatchers.IO) {
    runCatching {
        // Without an app context this throws, and runCatching turns it into a failed Result.
        val context = checkNotNull(AigoTrackingService.appContext) { "提交失败" }
        val ticketId = AigoAssistantRepository.submitFeedback(context, "question", content, contact, page, destination, null)
        // A null ticket id becomes a failure whose message says the note was saved for later.
        ticketId?.let { "已提交，工单号：$it" } ?: error("网络不可用，留言已保存，稍后自动提交")
    }
}
