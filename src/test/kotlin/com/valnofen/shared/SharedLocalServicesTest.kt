/*
 * Tests the shared library's on-device services without a network: the content filter's verdicts,
 * parsing of the assistant card store, the credit ledger and the file-based offline cache. It also
 * tests the login gate. The services are singletons initialized with the application context. The
 * credit test writes their preferences directly to seed state before init. The login gate's hooks
 * are global, so they are reset after every test.
 */
package com.valnofen.shared

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.valnofen.shared.assistant.toAssistantStore
import com.valnofen.shared.service.AigoContentFilter
import com.valnofen.shared.service.AigoCreditService
import com.valnofen.shared.service.AigoOfflineCache
import com.valnofen.shared.ui.AigoLoginGateUtils
import java.io.File
import java.util.Calendar
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The shared library's on-device services: content filter, credits, offline cache, login gate, card store. */
// A library's services: a plain Application hosts them, so the app's own start is not involved.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SharedLocalServicesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @After
    fun resetLoginGate() {
        // The hooks are global state, so each test's lambdas are replaced here to keep them from
        // reaching the next test. The logged-out test relies on this false.
        AigoLoginGateUtils.isLoggedIn = { false }
        AigoLoginGateUtils.navigateToLogin = {}
    }

    @Test
    fun contentFilterPassesCleanTextUnchanged() {
        val text = "去日本旅游需要准备哪些材料？"
        val result = AigoContentFilter.check(text)
        assertTrue(result.isClean)
        assertNull(result.reason)
        // Clean text comes back unchanged as the sanitized value, with no reason.
        assertEquals(text, result.sanitized)
    }

    @Test
    fun contentFilterRejectsBannedWordsBeforePersonalInfo() {
        // Case is ignored, and the listed word is reported as written in the list.
        assertEquals("内容包含违规词汇「VPN推荐」", AigoContentFilter.check("有没有vpn推荐").reason)
        // The first listed word wins, and words are checked before phone numbers.
        val both = AigoContentFilter.check("包过！加微信 13812345678")
        assertFalse(both.isClean)
        assertEquals("内容包含违规词汇「加微信」", both.reason)
        // A rejected text is not rewritten, so sanitized still equals the input.
        assertEquals("包过！加微信 13812345678", both.sanitized)
    }

    @Test
    fun contentFilterRejectsPhoneNumbersAndEmails() {
        val personal = "内容包含敏感个人信息，请勿公开发布"
        assertEquals(personal, AigoContentFilter.check("电话 13812345678 联系").reason)
        // Numbers are found with or without surrounding spaces.
        assertEquals(personal, AigoContentFilter.check("电话13812345678联系").reason)
        assertEquals(personal, AigoContentFilter.check("写信到 li.ming@example.com").reason)
        // Eleven digits that are no mainland mobile number pass.
        assertTrue(AigoContentFilter.check("订单 12345678901").isClean)
    }

    @Test
    fun assistantStoreSkipsDisabledCardsAndReadsTheWrappedVersion() {
        // The version and cards are read from under "data". The card with no enabled field is
        // kept, so a missing field counts as enabled.
        val store = JSONObject("""{"data":{"version":3,"cards":[{"id":"off","enabled":false},{"id":"on"}]}}""").toAssistantStore()
        assertEquals(3, store.version)
        assertEquals(listOf("on"), store.cards.map { it.id })
    }

    @Test
    fun creditServiceAddsCreditValidForThirtyDays() {
        AigoCreditService.init(context)
        // Nothing has been stored yet in this test's preferences.
        assertFalse(AigoCreditService.hasAvailableCredit())

        AigoCreditService.addCredit("tx-1", 30.0, "签证审核")

        assertTrue(AigoCreditService.hasAvailableCredit())
        assertEquals(30.0, AigoCreditService.totalAvailableCredit(), 0.0)
        val record = AigoCreditService.availableCredits().single()
        assertEquals("签证审核", record.productName)
        // The expiry is 30 calendar days after creation, added with Calendar, so the wall-clock
        // time is kept even across a daylight-saving change.
        val expected = Calendar.getInstance().apply {
            timeInMillis = record.createdAtMs
            add(Calendar.DAY_OF_YEAR, 30)
        }.timeInMillis
        assertEquals(expected, record.expiresAtMs)
    }

    @Test
    fun creditServiceCountsOnlyUnusedUnexpiredRecords() {
        val now = System.currentTimeMillis()
        val day = 24 * 60 * 60 * 1000L
        // Seeds the ledger before init: "used" is spent, "old" expired ten days ago, and only "ok"
        // is usable.
        prefsOf("aigo_credits").edit().putString(
            "aigo_credit_records",
            """[{"id":"used","amount":10.0,"productName":"a","createdAtMs":${now - day},"expiresAtMs":${now + day},"isUsed":true,"usedAtMs":$now},
               {"id":"old","amount":20.0,"productName":"b","createdAtMs":${now - 40 * day},"expiresAtMs":${now - 10 * day}},
               {"id":"ok","amount":5.0,"productName":"c","createdAtMs":$now,"expiresAtMs":${now + day}}]"""
        ).commit()
        // commit wrote synchronously, so init reads the seeded records.
        AigoCreditService.init(context)
        assertEquals(listOf("ok"), AigoCreditService.availableCredits().map { it.id })

        // A repeated transaction id adds a second record.
        AigoCreditService.addCredit("ok", 5.0, "c")
        // The seeded 5 plus the new 5 under the same id make 10.
        assertEquals(10.0, AigoCreditService.totalAvailableCredit(), 0.0)

        // Unreadable stored records read as no credit.
        prefsOf("aigo_credits").edit().putString("aigo_credit_records", "not json").commit()
        // No init follows, so the service rereads the stored records when queried and treats the
        // unparsable text as no credit.
        assertFalse(AigoCreditService.hasAvailableCredit())
    }

    @Test
    fun offlineCacheStoresValuesUnderSanitizedKeys() {
        AigoOfflineCache.init(context)
        AigoOfflineCache.put("user/42 profile", """{"name":"李明"}""")

        assertEquals("""{"name":"李明"}""", AigoOfflineCache.get("user/42 profile"))
        // The slash and the space become underscores, and the value is stored as a .json file
        // under cacheDir/aigo_offline.
        assertTrue(File(context.cacheDir, "aigo_offline/user_42_profile.json").exists())
        // Keys that differ only in replaced characters share one entry.
        assertEquals("""{"name":"李明"}""", AigoOfflineCache.get("user_42_profile"))
        // An absent key reads as null.
        assertNull(AigoOfflineCache.get("missing"))
    }

    @Test
    fun offlineCacheRemoveAndClear() {
        AigoOfflineCache.init(context)
        AigoOfflineCache.put("a", "1")
        AigoOfflineCache.put("b", "2")
        AigoOfflineCache.remove("a")
        assertNull(AigoOfflineCache.get("a"))
        assertEquals("2", AigoOfflineCache.get("b"))

        AigoOfflineCache.clear()
        // clear removes the stored values as well.
        assertNull(AigoOfflineCache.get("b"))
        // The folder stays, so later puts still work.
        AigoOfflineCache.put("c", "3")
        assertEquals("3", AigoOfflineCache.get("c"))
    }

    @Test
    fun requireLoginRunsActionWhenLoggedIn() {
        var ran = false
        var navigated = false
        AigoLoginGateUtils.isLoggedIn = { true }
        AigoLoginGateUtils.navigateToLogin = { navigated = true }

        AigoLoginGateUtils.requireLogin(context) { ran = true }

        assertTrue(ran)
        assertFalse(navigated)
        // No toast is shown when the action runs.
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun requireLoginAsksToLogInWhenLoggedOut() {
        var ran = false
        var navigatedWith: Context? = null
        AigoLoginGateUtils.navigateToLogin = { navigatedWith = it }

        // Logged out: the action is skipped, a toast is shown and navigation receives the very
        // context passed in.
        AigoLoginGateUtils.requireLogin(context) { ran = true }

        assertFalse(ran)
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        assertSame(context, navigatedWith)
    }

    /**
     * Opens the named preferences file in private mode, the same file the credit service uses.
     */
    private fun prefsOf(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE)
}
