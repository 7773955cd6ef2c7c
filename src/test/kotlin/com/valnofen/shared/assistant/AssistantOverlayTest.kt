package com.valnofen.shared.assistant

import android.content.Context
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.tellelin.app.AppStateRule
import com.tellelin.app.MainActivity
import com.valnofen.shared.config.AigoConfig
import com.valnofen.stub.BackendStandIn
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The assistant overlay over MainActivity's tabs: cards, links, feedback and the contact dialog. */
@RunWith(RobolectricTestRunner::class)
class AssistantOverlayTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStandIn

    /**
     * After the application's own AigoConfig.init, before MainActivity starts: the app starts with
     * its backend unreachable (so the bundled cards stay); [up] points it at the stand-in.
     */
    private val backendRule = object : ExternalResource() {
        override fun before() {
            backend = BackendStandIn.start(0)
            AigoConfig.init("folder", baseURL = "http://127.0.0.1:1")
            // The card store is process-wide; start each test from the bundled cards.
            AigoAssistantRepository::class.java.getDeclaredField("store")
                .apply { isAccessible = true }.set(null, AssistantStore(0, emptyList()))
        }

        override fun after() {
            backend.stop()
            AigoConfig.init("folder")
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppStateRule()).around(backendRule).around(compose)

    private fun backendUp() = AigoConfig.init("folder", baseURL = backend.baseUrl())

    private fun open() = compose.onNodeWithText("助手").performClick()

    private fun field(text: String) = compose.onNode(hasSetTextAction() and hasText(text))

    private fun await(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun documentsTabSuggestsBundledCardsSearchFindsByKeywordAndLinkSwitchesTab() {
        open()
        compose.onNodeWithText("怎么录入护照？").assertExists()
        compose.onNodeWithText("签证快到期会提醒我吗？").assertExists()
        compose.onNodeWithText("完整版包含什么？").assertDoesNotExist()

        field("搜索问题").performTextInput("恢复")
        compose.onNodeWithText("怎么录入护照？").assertDoesNotExist()
        compose.onNodeWithText("完整版包含什么？").performClick()
        compose.onNodeWithText("完整版解锁家庭证件夹、护照含金量和出发前检查。").assertExists()
        compose.onNodeWithText("去我的").performClick()
        compose.onNodeWithText("Profile").assertIsSelected()
        compose.onNodeWithText("小助手").assertDoesNotExist()
    }

    @Test
    fun searchWithoutMatchShowsNoCardAndAChosenCardGoesBack() {
        open()
        field("搜索问题").performTextInput("不存在的问题")
        listOf("怎么录入护照？", "签证快到期会提醒我吗？", "出发前检查查什么？", "完整版包含什么？")
            .forEach { compose.onNodeWithText(it).assertDoesNotExist() }

        field("不存在的问题").performTextReplacement("")
        compose.onNodeWithText("出发前检查查什么？").performClick()
        compose.onNodeWithText("去行程页").assertExists()
        compose.onNodeWithText("返回").performClick()
        compose.onNodeWithText("怎么录入护照？").assertExists()
        compose.onNodeWithText("关闭").performClick()
        compose.onNodeWithText("助手").assertExists()
    }

    @Test
    fun feedbackReachesBackendAndLastTicketStatusIsReadBack() {
        backendUp()
        open()
        compose.onNodeWithText("留言").performClick()
        compose.onNodeWithText("建议").performClick()
        field("请描述遇到的问题或建议").performTextInput("  希望支持导出 PDF  ")
        field("联系方式（选填）").performTextInput("wx-42")
        compose.onNodeWithText("提交").performClick()
        await("已提交，工单号：FB00001")

        val body = JSONObject(backend.feedbackBodies().single())
        assertEquals("希望支持导出 PDF", body.getString("content"))
        assertEquals("suggestion", body.getString("type"))
        assertEquals("wx-42", body.getString("contact"))
        assertEquals("documents", body.getString("page"))
        assertEquals("folder", body.getString("app"))

        compose.onNodeWithText("工单进度").performScrollTo().performClick()
        await("上次工单：FB00001")
        backend.setTicketStatus("FB00001", "processing")
        compose.onNodeWithText("工单进度").performScrollTo().performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("上次工单：FB00001").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun feedbackWithBackendDownIsQueuedAndNextStartFlushesItAndRefreshesCards() {
        open()
        compose.onNodeWithText("留言").performClick()
        field("请描述遇到的问题或建议").performTextInput("离线时写的留言")
        compose.onNodeWithText("提交").performClick()
        await("网络不可用，留言已保存，稍后自动提交")
        val queue = File(context.filesDir, "assistant_pending_feedback.json")
        assertEquals("离线时写的留言", JSONArray(queue.readText()).getJSONObject(0).getString("content"))
        compose.onNodeWithText("工单进度").performScrollTo().performClick()
        await("上次工单：暂无可查询的工单")
        assertTrue(backend.feedbackBodies().isEmpty())

        // The overlay flushes the queue when it starts again.
        backendUp()
        compose.activityRule.scenario.recreate()
        compose.waitUntil(10_000) { backend.feedbackBodies().isNotEmpty() }
        assertEquals("离线时写的留言", JSONObject(backend.feedbackBodies().single()).getString("content"))
        compose.waitUntil(10_000) { JSONArray(queue.readText()).length() == 0 }
        // The same start replaces the bundled cards with the backend's newer set.
        compose.waitUntil(10_000) { AigoAssistantRepository.cards("folder").any { it.id == "folder-passport-expiry" } }
        open()
        compose.onNodeWithText("护照快过期了怎么办？").assertExists()
    }

    @Test
    fun contactDialogRefusesShortTextThenSubmitsAndShowsResult() {
        backendUp()
        open()
        compose.onNodeWithText("联系客服").performClick()
        compose.onNodeWithText("联系我们").assertExists()
        compose.onNodeWithText("订单和使用有任何问题可复制客服微信 zmlg123，也可在此提交工单。").assertExists()
        field("可选留言").performTextInput("  abc  ")
        compose.onNodeWithText("提交").performClick()
        compose.onNodeWithText("请至少写 5 个字").assertExists()
        assertTrue(backend.feedbackBodies().isEmpty())

        field("  abc  ").performTextReplacement(" 护照信息保存不了 ")
        compose.onNodeWithText("请至少写 5 个字").assertDoesNotExist()
        compose.onNodeWithText("提交").performClick()
        await("已提交，工单号：FB00001")
        val body = JSONObject(backend.feedbackBodies().single())
        assertEquals("护照信息保存不了", body.getString("content"))
        assertEquals("", body.getString("contact"))
        compose.onNode(hasText("关闭") and hasAnyAncestor(isDialog())).performClick()
        compose.onNodeWithText("联系我们").assertDoesNotExist()
    }

    @Test
    fun draggedEntrySnapsToNearerEdgeAndKeepsItsPlace() {
        val prefs = context.getSharedPreferences(ASSISTANT_PREFS, Context.MODE_PRIVATE)
        val startY = compose.onNodeWithText("助手").fetchSemanticsNode().boundsInRoot.top
        compose.onNodeWithText("助手").performTouchInput {
            down(center)
            moveBy(Offset(-200f, -100f))
            moveBy(Offset(-200f, 0f))
            up()
        }
        compose.waitForIdle()
        assertFalse(prefs.getBoolean(KEY_EDGE_RIGHT, true))
        val placed = compose.onNodeWithText("助手").fetchSemanticsNode().boundsInRoot
        assertTrue("left edge: ${placed.left}", placed.left < compose.onRoot().fetchSemanticsNode().size.width / 2)
        assertTrue(placed.top < startY)
        compose.onNodeWithText("小助手").assertDoesNotExist()

        compose.activityRule.scenario.recreate()
        assertEquals(placed, compose.onNodeWithText("助手").fetchSemanticsNode().boundsInRoot)
    }
}
