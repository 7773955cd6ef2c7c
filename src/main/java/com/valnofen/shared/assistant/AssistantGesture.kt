/*
 * Turns one touch sequence on the assistant entry into either a drag or a tap. The result is a
 * suspend block for pointerInput that follows only the first pointer. Once it moves past the touch
 * slop it moves the entry through the shared dragX and offsetY states. On release, a drag snaps to
 * the nearer edge and saves the edge and height to the prefs named by the constants here. A tap
 * resets the panel's sub-states, expands it and records an open event.
 */
package com.valnofen.shared.assistant

import android.content.SharedPreferences
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChange
import com.valnofen.shared.service.AigoTrackingService

/**
 * The preferences file name and keys, shared with the overlay that reads them at start.
 */
internal const val ASSISTANT_PREFS = "aigo_assistant"
internal const val KEY_EDGE_RIGHT = "edge_right"
internal const val KEY_OFFSET_Y = "offset_y"

/**
 * 悬浮入口的一次手势：拖动移动入口，松手后吸附到较近的一侧，位置存进 prefs；
 * 未超过 touchSlop 的轻点打开面板（回到推荐卡片页）。panelWidth 为入口可移动区域的宽度（px）。
 */
internal fun assistantGesture(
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
): suspend AwaitPointerEventScope.() -> Unit = {
    val down = awaitFirstDown()
    var dragging = false
    while (true) {
        // Only the pointer that started the gesture is followed. If that pointer drops out of the
        // event, the loop ends and the gesture counts as finished.
        val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
        if (!change.pressed) break
        // The slop is measured from the down position, not per event, so slow steady movement
        // still turns into a drag. Once set, dragging stays true until release.
        if (!dragging && (change.position - down.position).getDistance() > viewConfiguration.touchSlop) dragging = true
        if (dragging) {
            val delta = change.positionChange()
            // dragX adds up relative to the current edge; offsetY is kept at 0 or more, with no
            // lower limit applied here.
            dragX.floatValue += delta.x
            offsetY.floatValue = (offsetY.floatValue + delta.y).coerceAtLeast(0f)
            // Consuming each drag move stops it from also reaching content under the entry.
            change.consume()
        }
    }
    if (dragging) {
        // left is the entry's current x. size is the entry's own size, because the handler is
        // installed on it.
        val left = (if (edgeRight.value) panelWidth - size.width else 0) + dragX.floatValue
        // The entry's centre is compared with half the width. For example, panelWidth 1080, width
        // 156, right edge, dragX -700 gives left = 224 and centre 302 < 540, so it snaps left.
        edgeRight.value = left + size.width / 2f > panelWidth / 2f
        // Reset because the new edge base now holds the position; leaving it would offset the
        // snapped entry.
        dragX.floatValue = 0f
        // apply() saves in the background, so the next start restores the same edge and height.
        prefs.edit().putBoolean(KEY_EDGE_RIGHT, edgeRight.value).putFloat(KEY_OFFSET_Y, offsetY.floatValue).apply()
    } else {
        // Clearing the form, dialog and answer first means a tap always opens the panel at the
        // card list.
        showContact.value = false
        showFeedback.value = false
        answer.value = null
        expanded.value = true
        AigoTrackingService.track("assistant_open", mapOf("page" to page, "destination" to destination))
    }
}
