/*
 * Submits feedback on an IO thread and records a tracking event whatever the outcome, then reports
 * the result to the caller.
 */
package com.valnofen.shared.assistant

import android.content.Context
import androidx.compose.runtime.MutableState
import com.valnofen.shared.service.AigoTrackingService

internal suspend fun finishFeedback(
    context: Context,
    content: String,
    page: String,
    destination: String,
    typeState: MutableState<String>,
    contactState: MutableState<String>,
    onDone: (String, Boolean) -> Unit
) {
    val id = submitFeedbackOnIo(context, content, page, destination, typeState, contactState)
    AigoTrackingService.track("assistant_feedback_submit", mapOf("type" to typeState.value, "page" to page, "hasContact" to contactState.value.isNotBlank().toString()))
    // A null id gives the caller the literal "queued" with true as the second argument, so it can
    // tell this case from a ticket id.
    onDone(id ?: "queued", id == null)
}
