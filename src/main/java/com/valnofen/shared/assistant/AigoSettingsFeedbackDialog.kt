/*
 * Shows a contact dialog that offers a support WeChat ID to copy and an optional message that is
 * sent through submitAigoFeedback. Four remembered states drive it: the typed text, a sending
 * flag, a validation error and a done message. Once done holds a string, the body, the confirm
 * button and the dismiss button all switch to a result view with only Close. Submission runs in a
 * coroutine scoped to the composition.
 */
package com.valnofen.shared.assistant

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** 设置页：客服微信 + 可选留言 */
@Composable
fun AigoSettingsFeedbackDialog(
  wechatId: String,
  english: Boolean = false,
  /** @see submitAigoFeedback page param */
  page: String = "settings",
  destination: String? = null,
  onDismiss: () -> Unit,
) {
  val context = LocalContext.current
  val scope = rememberCoroutineScope()
  var content by remember { mutableStateOf("") }
  var sending by remember { mutableStateOf(false) }
  var error by remember { mutableStateOf<String?>(null) }
  // Holds either the success string returned by submitAigoFeedback or the failure text; any
  // non-null value puts the dialog into result mode.
  var done by remember { mutableStateOf<String?>(null) }

  AlertDialog(
    onDismissRequest = onDismiss,
    title = {
      Text(
        if (english) "Contact us" else "联系我们",
      )
    },
    text = {
      Column {
        // A failure also lands in done, so it ends the form the same way success does, with no
        // retry.
        if (done != null) {
          Text(done!!)
        } else {
          Text(
            if (english) {
              "Order / product issues: copy WeChat $wechatId. You can also leave a ticket here."
            } else {
              "订单和使用有任何问题可复制客服微信 $wechatId，也可在此提交工单。"
            },
          )
          Spacer(Modifier.height(8.dp))
          OutlinedTextField(
            value = content,
            onValueChange = { content = it; error = null },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(if (english) "Optional message" else "可选留言") },
            minLines = 3,
          )
          error?.let { Text(it) }
        }
      }
    },
    confirmButton = {
      if (done != null) {
        TextButton(onClick = onDismiss) { Text(if (english) "Close" else "关闭") }
      } else {
        TextButton(
          enabled = !sending,
          onClick = {
            val trimmed = content.trim()
            if (trimmed.length < 5) {
              // The check runs on the trimmed text, so "  abcd  " counts as 4 characters and is
              // rejected before sending is set.
              error = if (english) "Please write at least 5 characters." else "请至少写 5 个字"
              return@TextButton
            }
            sending = true
            scope.launch {
              // Contact is always null here; the Result's success value is shown verbatim.
              submitAigoFeedback(
                page = page,
                content = trimmed,
                contact = null,
                destination = destination,
              )
                .onSuccess { done = it }
                .onFailure { done = it.message ?: if (english) "Submit failed" else "提交失败" }
              // Reset after either outcome; while true the button is disabled, which blocks
              // duplicate launches.
              sending = false
            }
          },
        ) { Text(if (sending) "…" else if (english) "Submit" else "提交") }
      }
    },
    dismissButton = {
      if (done == null) {
        // Copies the ID and closes without submitting, so any typed message is dropped.
        TextButton(onClick = {
          val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
          clipboard.setPrimaryClip(ClipData.newPlainText("wechat", wechatId))
          onDismiss()
        }) {
          Text(if (english) "Copy WeChat & close" else "复制微信并关闭")
        }
      }
    },
  )
}
