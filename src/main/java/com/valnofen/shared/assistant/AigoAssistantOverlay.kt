/*
 * Draws the floating assistant over the host screen. Collapsed, it is a 52dp round entry held to
 * the left or right edge. A pointer handler given all of the overlay's state moves it, and a tap
 * opens a bottom panel. The panel shows, in priority order, the feedback form, an opened answer
 * card, or a search box listing suggested or matching cards. Answer links and the member and
 * journey entries collapse the panel and pass a route to onNavigateRoute. On entering composition
 * it loads the bundled cards, refreshes them and sends any queued feedback. The edge side and
 * vertical position are kept in SharedPreferences.
 */
package com.valnofen.shared.assistant

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.valnofen.shared.config.AigoConfig
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 悬浮小助手：贴边可拖动的入口，轻点打开面板（按当前页推荐卡片、搜索、卡片解答与跳转、联系客服、留言反馈）。
 * 卡片链接经 [onNavigateRoute]（route, subpage, params）交给宿主切换页面；
 * [memberService] / [journeyGuardian] 非空时作为入口显示，跳转 "member_service" / "journey_guardian"。
 * [platformTag] 为客服微信号。
 */
@Composable
fun AigoAssistantOverlay(
    enabled: Boolean,
    platformTag: String,
    currentTabKey: String,
    memberService: String,
    journeyGuardian: String,
    onNavigateRoute: (route: String, subpage: String?, params: Map<String, String>) -> Unit,
) {
    // Returning before any remember call means a disabled overlay keeps no state; enabling it
    // again starts from saved prefs.
    if (!enabled) return
    val context = LocalContext.current
    // The same preferences file and keys the gesture code writes, so the saved edge and height
    // survive restarts.
    val prefs = remember { context.getSharedPreferences(ASSISTANT_PREFS, Context.MODE_PRIVATE) }
    // Horizontal drag distance in px, measured from the chosen edge rather than from the screen's
    // left side.
    val dragX = remember { mutableFloatStateOf(0f) }
    val expanded = remember { mutableStateOf(false) }
    val showContact = remember { mutableStateOf(false) }
    val showFeedback = remember { mutableStateOf(false) }
    val answer = remember { mutableStateOf<AssistantCard?>(null) }
    // With nothing saved, the entry starts on the right edge.
    val edgeRight = remember { mutableStateOf(prefs.getBoolean(KEY_EDGE_RIGHT, true)) }
    val destination = ""

    // Keyed on Unit, this runs once each time the overlay enters composition. The bundled load
    // comes before refresh, and the queue flush is moved to Dispatchers.IO.
    LaunchedEffect(Unit) {
        AigoAssistantRepository.loadBundled(context)
        AigoAssistantRepository.refresh(context)
        // 之前连不上后台而排队的留言，在此补交。
        withContext(Dispatchers.IO) { AigoAssistantRepository.flushQueue(context) }
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Width in px. The entry's x position and the edge snap are both worked out against it.
        val panelWidth = constraints.maxWidth
        // The entry's size in px, matching size(52.dp) below; at density 3 it is 156.
        val entryPx = with(LocalDensity.current) { 52.dp.roundToPx() }
        // Defaults to 60% of the available height, so 2000px gives 1200f. remember has no key, so
        // later constraint changes keep the current value.
        val offsetY = remember { mutableFloatStateOf(prefs.getFloat(KEY_OFFSET_Y, constraints.maxHeight * 0.6f)) }

        if (!expanded.value) {
            Surface(
                modifier = Modifier
                    .offset {
                        // The base is the right edge (panelWidth - entryPx) or 0, plus the live
                        // drag. For example, 1080 - 156 + (-100) puts the entry at x = 824.
                        val x = (if (edgeRight.value) panelWidth - entryPx else 0) + dragX.floatValue
                        IntOffset(x.roundToInt(), offsetY.floatValue.roundToInt())
                    }
                    .size(52.dp)
                    .pointerInput(currentTabKey, panelWidth) {
                        // Every state the overlay reads is handed over as a MutableState, so
                        // writes from the handler recompose this function.
                        trackEdgeDrag(currentTabKey, destination, panelWidth, prefs, offsetY, dragX, expanded, showContact, showFeedback, answer, edgeRight)
                    },
                shape = CircleShape,
                color = MaterialTheme.colorScheme.primary,
                shadowElevation = 4.dp,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text("助手", color = MaterialTheme.colorScheme.onPrimary)
                }
            }
        } else {
            // The panel sits at the bottom, fills the width and is capped at 85% of the height;
            // the column inside scrolls when it is longer.
            Card(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(12.dp)
                    .heightIn(max = maxHeight * 0.85f),
            ) {
                Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("小助手", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        // These flags only switch content: showContact opens the dialog drawn
                        // below, and showFeedback takes over the panel body.
                        TextButton(onClick = { showContact.value = true }) { Text("联系客服") }
                        TextButton(onClick = { showFeedback.value = true }) { Text("留言") }
                        TextButton(onClick = { expanded.value = false }) { Text("关闭") }
                    }
                    val card = answer.value
                    // The order sets priority: an open feedback form hides an opened card, and an
                    // opened card hides the search list.
                    when {
                        showFeedback.value -> AssistantFeedbackForm(currentTabKey, destination) { showFeedback.value = false }
                        // The panel collapses before onNavigateRoute runs, so the host switches
                        // pages with the overlay already closed.
                        card != null -> AssistantAnswer(card, onBack = { answer.value = null }) { link ->
                            expanded.value = false
                            onNavigateRoute(link.route, link.subpage, link.params)
                        }
                        else -> {
                            // Remembered inside this branch, so the query is dropped each time a
                            // card or the form replaces the list.
                            var query by remember { mutableStateOf("") }
                            OutlinedTextField(
                                value = query,
                                onValueChange = { query = it },
                                modifier = Modifier.fillMaxWidth(),
                                placeholder = { Text("搜索问题") },
                                singleLine = true,
                            )
                            // Cards are taken for the configured AigoConfig.appId.
                            val cards = AigoAssistantRepository.cards(AigoConfig.appId)
                            // A blank or whitespace-only query shows suggestions for the current
                            // tab; any other text runs a search.
                            val shown = if (query.isBlank()) cards.suggest(currentTabKey, destination, "") else cards.search(query)
                            shown.forEach { c ->
                                Text(
                                    c.question,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { answer.value = c }
                                        .padding(vertical = 10.dp),
                                )
                            }
                            // Each entry is shown only when its title is not blank. The route is
                            // fixed by position and navigation gets no subpage and no params.
                            listOf(memberService to "member_service", journeyGuardian to "journey_guardian")
                                .filter { it.first.isNotBlank() }
                                .forEach { (title, route) ->
                                    TextButton(onClick = { expanded.value = false; onNavigateRoute(route, null, emptyMap()) }) { Text(title) }
                                }
                        }
                    }
                }
            }
        }
    }
    // Drawn outside BoxWithConstraints as a separate dialog, keyed only on showContact.
    // platformTag is passed as the WeChat ID.
    if (showContact.value) {
        AigoSettingsFeedbackDialog(wechatId = platformTag, page = currentTabKey, onDismiss = { showContact.value = false })
    }
}

@Composable
private fun AssistantAnswer(card: AssistantCard, onBack: () -> Unit, onLink: (AssistantLink) -> Unit) {
    // Lays out one answer: question, summary, a dot-prefixed bullet list, then one full-width
    // button per link.
    Text(card.question, fontWeight = FontWeight.SemiBold)
    Text(card.summary, modifier = Modifier.padding(top = 6.dp))
    card.bullets.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
    card.links.forEach { link ->
        if (link.isPrimary) {
            Button(onClick = { onLink(link) }, modifier = Modifier.fillMaxWidth()) { Text(link.title) }
        } else {
            OutlinedButton(onClick = { onLink(link) }, modifier = Modifier.fillMaxWidth()) { Text(link.title) }
        }
    }
    TextButton(onClick = onBack) { Text("返回") }
}

/** 留言表单：类型 + 内容 + 选填联系方式；连不上后台时留言排队，下次打开助手补交。 */
@Composable
private fun AssistantFeedbackForm(page: String, destination: String, onBack: () -> Unit) {
    // The feedback form. Type and contact are held in MutableState objects and passed to
    // finishFeedback as the objects themselves, while content is sent as a trimmed copy.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The type starts as "question"; the chips below only switch between "question" and
    // "suggestion".
    val typeState: MutableState<String> = remember { mutableStateOf("question") }
    val contactState: MutableState<String> = remember { mutableStateOf("") }
    var content by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    var result by remember { mutableStateOf<String?>(null) }
    var ticketStatus by remember { mutableStateOf<String?>(null) }

    Row {
        listOf("question" to "问题", "suggestion" to "建议").forEach { (type, label) ->
            FilterChip(
                selected = typeState.value == type,
                onClick = { typeState.value = type },
                label = { Text(label) },
                modifier = Modifier.padding(end = 8.dp),
            )
        }
    }
    OutlinedTextField(
        value = content,
        onValueChange = { content = it },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text("请描述遇到的问题或建议") },
        minLines = 3,
    )
    OutlinedTextField(
        value = contactState.value,
        onValueChange = { contactState.value = it },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text("联系方式（选填）") },
        singleLine = true,
    )
    result?.let { Text(it, modifier = Modifier.padding(top = 6.dp)) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Button(
            enabled = !sending && content.isNotBlank(),
            onClick = {
                sending = true
                scope.launch {
                    // The callback reports an id and whether the message was queued instead of
                    // sent; content is cleared only when the callback runs.
                    finishFeedback(context, content.trim(), page, destination, typeState, contactState) { id, queued ->
                        result = if (queued) "网络不可用，留言已保存，稍后自动提交" else "已提交，工单号：$id"
                        content = ""
                    }
                    // Runs once finishFeedback has returned, whether the message was sent or
                    // queued, and enables the button again.
                    sending = false
                }
            },
        ) { Text(if (sending) "…" else "提交") }
        TextButton(onClick = {
            scope.launch {
                // The lookup runs on Dispatchers.IO. A null result is shown as a fixed "no ticket"
                // text, so ticketStatus is never null after a check.
                ticketStatus = withContext(Dispatchers.IO) { AigoAssistantRepository.checkLastTicketStatus(context, false) } ?: "暂无可查询的工单"
            }
        }) { Text("工单进度") }
        TextButton(onClick = onBack) { Text("返回") }
    }
    ticketStatus?.let { Text("上次工单：$it") }
}
