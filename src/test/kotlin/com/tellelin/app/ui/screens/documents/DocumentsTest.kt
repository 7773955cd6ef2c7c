/*
 * Compose UI tests of the Documents tab run the whole MainActivity under Robolectric. They seed
 * data straight through the application's StorageService and recreate the activity so the screens
 * load it again. Cases cover the sample shown for an empty list, adding, editing and deleting
 * passports and visas per family member, the list filters, the passport and visa risk banner, and
 * passport power with its shared PNG picture. The tall w400dp-h2400dp screen keeps more content on
 * screen. Adding documents opens the paywall first, so each flow unlocks the full version before
 * continuing.
 */
package com.tellelin.app.ui.screens.documents

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.tellelin.app.AppStateRule
import com.tellelin.app.MainActivity
import com.tellelin.app.TelleLinApplication
import com.tellelin.app.data.fullversion.FullVersionService
import com.tellelin.app.data.model.FamilyMember
import com.tellelin.app.data.model.FamilyRelation
import com.tellelin.app.data.model.PassportPowerCalculator
import com.tellelin.app.data.model.PassportRecord
import com.tellelin.app.data.model.TelleLinEntryType
import com.tellelin.app.data.model.TripRecord
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.data.model.VisaRecordCategory
import com.tellelin.app.data.model.addDays
import com.tellelin.app.data.model.startOfDay
import com.tellelin.app.unlockFullVersion
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Documents tab: sample, passports, visas, filters, risk banner, passport power and its share picture. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class DocumentsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppStateRule()).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<TelleLinApplication>()
    /**
     * Writes go through the application's StorageService, and relaunch() makes the screens read
     * them.
     */
    private val storage get() = app.storage

    private fun day(n: Int) = addDays(System.currentTimeMillis(), n)
    /**
     * Taps the first match, since the same text can appear in several nodes.
     */
    private fun click(t: String) = compose.onAllNodesWithText(t).onFirst().performClick()
    private fun shows(t: String) = compose.onAllNodesWithText(t, substring = true).onFirst().assertIsDisplayed()
    /**
     * Checks that no node contains the text, matching by substring.
     */
    private fun gone(t: String) = compose.onNodeWithText(t, substring = true).assertDoesNotExist()
    /**
     * Recreating the activity makes the screens reload whatever a test wrote to storage directly.
     */
    private fun relaunch() = compose.activityRule.scenario.recreate()
    private fun menu(item: String) {
        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText(item).performClick()
    }
    /**
     * Opens the date row, switches the picker to text input and types the date as MMddyyyy digits
     * formatted with Locale.US, then confirms.
     */
    private fun pickDate(row: String, millis: Long) {
        compose.onNodeWithText(row, substring = true).performClick()
        compose.onNodeWithContentDescription("Switch to text input mode").performClick()
        compose.onNode(hasSetTextAction() and hasText("Date")).performTextReplacement(SimpleDateFormat("MMddyyyy", Locale.US).format(millis))
        compose.onNodeWithText("确定").performClick()
    }
    private fun passport(days: Int, number: String = "E7654321") =
        PassportRecord(passportNumber = number, expiryDateMillis = day(days))
    private fun visa(id: String, name: String, expiryDays: Int, memberId: String? = null, passportId: String? = null) =
        VisaRecord(countryId = id, countryName = name, flagEmoji = "", entryType = TelleLinEntryType.MULTIPLE,
            issueDateMillis = day(-100), expiryDateMillis = day(expiryDays), memberId = memberId, passportId = passportId)

    @Test
    fun emptyListOpensTheSampleWithItsDemoCheckAndItsStartButtonLeadsToAddingAPassport() {
        shows("暂无证件")
        click("看看示例")
        shows("演示数据 · 非真实证件")
        // The sample passport number is shown masked.
        shows("E1*****78")
        shows("美国")
        shows("示例行程：30 天后去日本 7 天")
        shows("证件与规则均已通过")
        click("开始录入我的证件")
        shows("保存护照信息")
        // The sample is shown only: nothing was stored.
        assertTrue(storage.loadVisaRecords().isEmpty() && storage.loadPassports().isEmpty() && storage.loadTrips().isEmpty())
    }

    @Test
    fun addingAPassportNeedsTheFullVersionThenItsCardShowsTheHealthStripAndTheBannerWarnsUnderSixMonths() {
        click("添加护照")
        // Without the full version, the tap only sets the paywall source and the form does not
        // open.
        assertEquals("add_passport", FullVersionService.paywallSource.value)
        gone("保存护照信息")

        // Clearing the source closes the paywall before unlocking.
        FullVersionService.paywallSource.value = null
        unlockFullVersion(compose.activity)
        click("添加护照")
        compose.onNode(hasSetTextAction() and hasText("护照号码")).performTextInput("E1234567")
        click("保存护照信息")
        val saved = storage.loadPassports().single()
        // Saved under the primary member: the holder is the self label and memberId is null.
        assertEquals("本人", saved.holderName)
        assertEquals("E1234567", saved.passportNumber)
        assertNull(saved.memberId)
        // The picked expiry is stored at the start of its day.
        assertEquals(startOfDay(saved.expiryDateMillis), saved.expiryDateMillis)
        shows("本人 · 护照")
        // Masking keeps the first two and last two characters and stars the rest: E1234567 has 8
        // characters, so 4 stars.
        shows("E1****67")
        shows("有效期充足")
        gone("出行前请先换发")

        // 120 days left falls under six months; 30 days below falls under three months and shows
        // the stronger warning.
        storage.updatePassport(saved.copy(expiryDateMillis = day(120)))
        relaunch()
        shows("不足 6 个月")
        shows("护照有效期不足 6 个月，出行前请先换发")
        storage.updatePassport(saved.copy(expiryDateMillis = day(30)))
        relaunch()
        shows("护照有效期不足 3 个月，多数目的地会拒绝入境")
        // A visa about to expire is reported only while the passport itself is fine.
        storage.updatePassport(saved)
        storage.addRecord(visa("th", "泰国", 10))
        relaunch()
        shows("泰国签证 10 天后到期")
    }

    @Test
    fun passportDetailShowsItsVisasEditsAndDeletesLeavingTheVisasUnlinked() {
        val p = passport(700)
        storage.addPassport(p)
        storage.addRecord(visa("jp", "日本", 300, passportId = p.id))
        relaunch()
        click("本人 · 护照")
        shows("这本护照上的签证")
        // The detail counts the one visa linked by passportId.
        shows("1 张")
        shows("祖国在你身后")

        menu("编辑")
        shows("编辑护照")
        // The edit field is prefilled with the current number, which is replaced.
        compose.onNode(hasSetTextAction() and hasText("E7654321")).performTextReplacement("G9988776")
        click("保存护照信息")
        assertEquals("G9988776", storage.loadPassports().single().passportNumber)
        shows("G9****76")

        menu("删除")
        // The confirmation says linked visas stay; afterwards the visa remains with a null
        // passportId.
        shows("关联的签证记录会保留")
        click("删除")
        assertTrue(storage.loadPassports().isEmpty())
        val left = storage.loadVisaRecords().single()
        assertNull(left.passportId)
        shows("还没有护照")
    }

    @Test
    fun addingAVisaPicksCountryCategoryEntryDatesAndReminderForTheSelectedMember() {
        val kid = FamilyMember(name = "小明", relation = FamilyRelation.CHILD)
        storage.addFamilyMember(kid)
        // Recreating makes the child's chip appear.
        relaunch()
        click("添加签证")
        assertEquals("add_visa", FullVersionService.paywallSource.value)
        FullVersionService.paywallSource.value = null
        unlockFullVersion(compose.activity)

        // Selecting the child's chip makes the new visa belong to that member.
        click("小明")
        click("添加签证")
        // Typing in the search field filters the country list, so Thailand disappears.
        compose.onNode(hasSetTextAction()).performTextInput("日")
        gone("🇹🇭 泰国")
        click("🇯🇵 日本")
        click("商务签")
        click("多次")
        pickDate("签发日：", day(-30))
        pickDate("到期日：", day(400))
        click("提前14天")
        click("保存签证")

        val v = storage.loadVisaRecords().single()
        assertEquals(listOf("jp", "日本", "🇯🇵"), listOf(v.countryId, v.countryName, v.flagEmoji))
        assertEquals(VisaRecordCategory.BUSINESS, v.category)
        assertEquals(TelleLinEntryType.MULTIPLE, v.entryType)
        assertEquals(day(-30), v.issueDateMillis)
        assertEquals(day(400), v.expiryDateMillis)
        assertTrue(v.reminderEnabled)
        assertEquals(14, v.reminderDaysBefore)
        // The visa takes the member selected when it was added.
        assertEquals(kid.id, v.memberId)
        shows("日本 · 商务签")
    }

    @Test
    fun documentsAddedUnderTheOwnersChipAreTheOwnersInEveryView() {
        storage.addFamilyMember(FamilyMember(name = "小明", relation = FamilyRelation.CHILD))
        relaunch()
        unlockFullVersion(compose.activity)
        click("本人")
        click("添加签证")
        compose.onNode(hasSetTextAction()).performTextInput("美")
        click("🇺🇸 美国")
        click("保存签证")
        click("添加")
        compose.onNode(hasSetTextAction() and hasText("护照号码")).performTextInput("M55667788")
        pickDate("到期日期", day(100))
        click("保存护照信息")
        // Documents added under the primary chip store a null memberId, not the primary member's
        // id.
        assertEquals(listOf(null, null), storage.loadPassports().map { it.memberId } + storage.loadVisaRecords().map { it.memberId })

        shows("M5*****88"); shows("美国 · 旅游签")
        click("全部")
        shows("M5*****88"); shows("美国 · 旅游签")
        // The 100-day passport triggers the under-six-months banner in the all view too.
        shows("护照有效期不足 6 个月，出行前请先换发")
        shows("1 张签证已录入")
        // The power card shows the calculator's total over the stored visas.
        compose.onAllNodesWithText("${PassportPowerCalculator.calculate(storage.loadVisaRecords()).totalAccessibleCount}").onFirst().assertIsDisplayed()
    }

    @Test
    fun visaListFiltersByMemberAndStatusAndTheDetailShowsRulesEntriesEditAndDelete() {
        val kid = FamilyMember(name = "小明", relation = FamilyRelation.CHILD)
        storage.addFamilyMember(kid)
        storage.addPassport(passport(900))
        val jp = visa("jp", "日本", 200)
        storage.addRecord(jp)
        storage.addRecord(visa("th", "泰国", 10))
        storage.addRecord(visa("us", "美国", 300, memberId = kid.id))
        // A past trip linked to the Japan visa, counted on its detail page.
        storage.addTrip(TripRecord(destinationId = "jp", destinationName = "日本", flagEmoji = "", entryDateMillis = day(-20), exitDateMillis = day(-15), linkedVisaId = jp.id))
        relaunch()

        // The default view shows only the primary member's documents, so the child's US visa is
        // hidden.
        shows("日本 · 旅游签"); shows("泰国 · 旅游签"); gone("美国 · 旅游签")
        // Thailand's 10 days lie inside the default 30-day window, so it counts as expiring soon.
        click("即将到期")
        gone("日本 · 旅游签"); shows("泰国 · 旅游签")
        // Tapping the same filter again clears it.
        click("即将到期")
        shows("日本 · 旅游签")
        click("有效")
        // The active filter excludes the expiring Thailand visa.
        shows("日本 · 旅游签"); gone("泰国 · 旅游签")
        click("小明")
        shows("美国 · 旅游签"); gone("日本 · 旅游签")
        click("全部")

        click("日本 · 旅游签")
        shows("日本签证")
        // The detail shows the entry type with the count of linked trips, plus lines from the
        // bundled rule.
        shows("多次 · 已录入 1 次出行")
        shows("入境日有效即可")
        shows("可选在线登记：Visit Japan Web")
        shows("前 30 天")

        menu("编辑")
        shows("编辑签证")
        click("学生签")
        click("保存签证")
        assertEquals(VisaRecordCategory.STUDENT, storage.loadVisaRecords().first { it.id == jp.id }.category)
        shows("学生签 · 多次入境")

        menu("删除")
        shows("删除这张签证？")
        click("删除")
        assertTrue(storage.loadVisaRecords().none { it.id == jp.id })
        // Matching by substring, no Japan visa card remains.
        gone("日本 · ")
        shows("泰国 · 旅游签")
    }

    @Test
    fun passportPowerIsComputedFromTheOwnersVisasFiltersByRegionAndSharesItsPicture() {
        val kid = FamilyMember(name = "小明", relation = FamilyRelation.CHILD)
        storage.addFamilyMember(kid)
        val own = listOf(visa("us", "美国", 700))
        own.forEach { storage.addRecord(it) }
        storage.addRecord(visa("gb", "英国", 700, memberId = kid.id))
        val result = PassportPowerCalculator.calculate(own)
        // Precondition: the child's UK visa would change the total, so the shown number proves the
        // card counts only the owner's visas.
        assertNotEquals(result.totalAccessibleCount, PassportPowerCalculator.calculate(storage.loadVisaRecords()).totalAccessibleCount)
        relaunch()

        compose.onAllNodesWithText("${result.totalAccessibleCount}").onFirst().assertIsDisplayed()
        // The card's share button works in either version.
        click("分享")
        assertShared()

        // The details open only in the full version.
        click("查看明细 ›")
        assertEquals("passport_power", FullVersionService.paywallSource.value)
        FullVersionService.paywallSource.value = null
        unlockFullVersion(compose.activity)
        click("查看明细 ›")
        shows("护照通行力")
        // The header shows the tier's display name.
        shows("个国家和地区 · ${result.tier.displayName}")

        val first = result.countries.first()
        // A region other than the first country's, so filtering on it must hide that country.
        val region = result.regionSummaries.first { it.region != first.region }
        shows(first.name)
        click("${region.region.displayName} ${region.countries.size}")
        compose.onNodeWithText(first.name).assertDoesNotExist()
        shows(region.countries.first().name)
        // The all chip shows the total and restores the full list.
        click("全部 ${result.totalAccessibleCount}")
        shows(first.name)

        compose.onNodeWithContentDescription("分享").performClick()
        assertShared()
    }

    /**
     * Checks the picture and the share intent: a non-empty PNG in the cache share folder, a
     * chooser wrapping ACTION_SEND of image/png, a stream URI under the package's fileprovider
     * authority, and the read grant.
     */
    private fun assertShared() {
        val file = File(app.cacheDir, "share/passport-power.png")
        assertTrue(file.length() > 0)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("${app.packageName}.fileprovider", uri.authority)
        assertTrue(uri.path!!.endsWith("passport-power.png"))
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Deleting the file makes the next call prove a fresh write, instead of passing on this
        // file.
        file.delete()
    }
}
