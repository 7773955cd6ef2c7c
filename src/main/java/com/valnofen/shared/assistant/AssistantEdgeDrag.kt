/*
 * Hands each pointer gesture in this scope to the handler that assistantGesture builds, passing
 * along the preferences and the shared mutable state holders.
 */
package com.valnofen.shared.assistant

import android.content.SharedPreferences
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * awaitEachGesture runs the handler again for every new gesture and ends only when the pointer
 * input coroutine is cancelled.
 */
internal suspend fun PointerInputScope.trackEdgeDrag(
    page: String,
    destination: String,
    panelWidth: Int,
    prefs: SharedPreferences,
    offsetY: MutableFloatState,
    dragX: MutableFloatState,
    expanded: MutableState<Boolean>,
    showContact: MutableState<Boolean>,
    showFeedback: MutableState<Boolean>,
    answer: MutableState<AssistantCard?>,
    edgeRight: MutableState<Boolean>
) = awaitEachGesture(
    assistantGesture(page, destination, panelWidth, prefs, offsetY, dragX, expanded, showContact, showFeedback, answer, edgeRight)
)
