package com.valnofen.shared.assistant

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Submits on the IO dispatcher. Type and contact are read from their states when it runs, and a
 * blank contact is sent as null.
 */
internal suspend fun submitFeedbackOnIo(
    context: Context,
    trimmed: String,
    page: String,
    destination: String,
    typeState: MutableState<String>,
    contactState: MutableState<String>
): String? = withContext(Dispatchers.IO) {
    AigoAssistantRepository.submitFeedback(
        context,
        typeState.value,
        trimmed,
        contactState.value.ifBlank { null },
        page,
        destination,
        null
    )
}
