/*
 * Exercises the Trips tab end to end, with trips seeded in storage relative to today through
 * day(n). The tests check which trip becomes the current hero card and the paywall in front of
 * trip details, adding trips and the Schengen overview. After unlocking the full version, they
 * check the trip form and the pre-departure check with the actions it offers. Actions that leave
 * the app are observed as activity starts recorded by Robolectric. The paywall helper clears the
 * recorded source after each check, so a later paywall in the same test is judged afresh.
 */
package com.tellelin.app.ui.screens.trips

import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.tellelin.app.AppStateRule
import com.tellelin.app.MainActivity
import com.tellelin.app.TelleLinApplication
import com.tellelin.app.data.fullversion.FullVersionService
import com.tellelin.app.data.model.PassportRecord
import com.tellelin.app.data.model.TripRecord
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.data.model.addDays
import com.tellelin.app.data.model.startOfDay
import com.tellelin.app.unlockFullVersion
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Trips tab: list, add trip with the country picker, pre-departure check and its actions, Schengen 90/180. */
@RunWith(RobolectricTestRunner::class)
class TripsTest {
    /**
     * Not annotated itself, so it runs only through the rule chain below.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The chain sets up AppStateRule before the activity is launched and tears it down after the
     * activity closes.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppStateRule()).around(compose)

    /**
     * Read through getters on every use, so they always reach the application object Robolectric
     * created for the running test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<TelleLinApplication>()
    private val storage get() = app.storage

    /**
     * Days are counted from the current time, so a negative n lies in the past. For example,
     * trip(…, -2, 3) began two days ago and ends in three.
     */
    private fun day(n: Int) = addDays(System.currentTimeMillis(), n)
    /**
     * Formats a time as the screens print dates, with Locale.US so the digits do not depend on the
     * default locale.
     */
    private fun fmt(millis: Long) = SimpleDateFormat("yyyy.MM.dd", Locale.US).format(millis)
    private fun trip(id: String, name: String, entry: Int, exit: Int) =
        TripRecord(destinationId = id, destinationName = name, flagEmoji = "", entryDateMillis = day(entry), exitDateMillis = day(exit))

    /**
     * Scrolls the node into view before returning it, so off-screen parts of the trip check can be
     * clicked or asserted.
     */
    private fun text(t: String): SemanticsNodeInteraction = compose.onNodeWithText(t).performScrollTo()
    private fun openTrips() = compose.onNodeWithText("Trips").performClick()
    private fun listTo(t: String) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(t))
    /**
     * Takes the oldest activity start Robolectric recorded and removes it from the queue.
     */
    private fun nextStarted(): Intent = shadowOf(app).nextStartedActivity
    private fun paywall(source: String) {
        compose.onNodeWithText("签证夹 · 完整版").assertExists()
        assertEquals(source, FullVersionService.paywallSource.value)
        // Reset so that a later paywall check in the same test cannot pass on a stale source.
        FullVersionService.paywallSource.value = null
    }

    @Test
    fun listShowsTheCurrentTripThenTheOthersAndTheSchengenEntryOnceASchengenTripStarted() {
        // Seeds: "jp" planned from day 10, "th" ongoing since two days ago, "us" planned from day
        // 5, and "de" a Schengen trip that ended 30 days ago.
        storage.addTrip(trip("jp", "日本", 10, 15))
        storage.addTrip(trip("th", "泰国", -2, 3))
        storage.addTrip(trip("us", "美国", 5, 9))
        storage.addTrip(trip("de", "德国", -40, -30))
        openTrips()
        // The ongoing trip is current: the hero card, with its check verdict (no passport stored).
        compose.onNodeWithText("进行中").assertIsDisplayed()
        compose.onNodeWithText("暂不可出行").assertIsDisplayed()
        // The ongoing trip appears once, on the hero card only, and is not repeated in the list.
        compose.onAllNodesWithText("泰国").assertCountEquals(1)
        compose.onAllNodesWithText("申根 90/180 天").assertCountEquals(2)
        // Each listTo scrolls until that trip's row is composed, proving that the other three
        // trips are all listed.
        listTo("日本")
        listTo("德国")
        listTo("美国")
        compose.onNodeWithText("美国").performClick()
        // Without the full version a trip's detail opens the paywall instead.
        paywall("trip_detail")
        compose.onNodeWithText("计划新行程").assertExists()

        // No ongoing trip: the earliest planned one is current; a planned Schengen trip shows no entry.
        storage.loadTrips().filter { it.destinationId in setOf("th", "de") }.forEach { storage.deleteTrip(it.id) }
        storage.addTrip(trip("fr", "法国", 20, 25))
        // Recreating the activity composes the tab anew over the changed storage before it is
        // reopened.
        compose.activityRule.scenario.recreate()
        openTrips()
        compose.onNodeWithText("下一程").assertIsDisplayed()
        // Of the planned trips "us" (day 5), "jp" (day 10) and "fr" (day 20), "us" starts first.
        // It becomes the hero and is not repeated in the list.
        compose.onAllNodesWithText("美国").assertCountEquals(1)
        // The "fr" trip has not started yet, so no Schengen entry is shown.
        compose.onNodeWithText("申根 90/180 天").assertDoesNotExist()
    }

    @Test
    fun addTripIsGatedThenPicksCountryDatesStayVisaPassportAndNotesAndOpensItsCheck() {
        val visa = VisaRecord(countryId = "jp", countryName = "日本", flagEmoji = "🇯🇵", issueDateMillis = day(-30), expiryDateMillis = day(300))
        // A second passport that belongs to member m1, so choosing it must store its id rather
        // than the owner's.
        val other = PassportRecord(memberId = "m1", holderName = "李四", passportNumber = "E87654321", expiryDateMillis = day(2000))
        storage.addRecord(visa)
        storage.addPassport(PassportRecord(passportNumber = "E12345678", expiryDateMillis = day(2000)))
        storage.addPassport(other)
        openTrips()
        compose.onNodeWithText("计划新行程").performClick()
        paywall("add_trip")
        // The paywall opened instead of the form, so the form's submit button is absent.
        compose.onNodeWithText("开始核查").assertDoesNotExist()

        unlockFullVersion(compose.activity)
        compose.onNodeWithText("计划新行程").performClick()
        compose.onNodeWithText("选择目的地").performClick()
        // Search, then the region tabs.
        compose.onNode(hasSetTextAction()).performTextInput("泰")
        compose.onNodeWithText("泰国").assertIsDisplayed()
        compose.onNodeWithText("日本").assertDoesNotExist()
        compose.onNodeWithContentDescription("清除").performClick()
        // The region label can match more than one node, and the first match is taken as the tab.
        compose.onAllNodesWithText("东亚").onFirst().performClick()
        compose.onNodeWithText("泰国").assertDoesNotExist()
        compose.onNodeWithText("日本").performClick()

        // Entry today (typed in the picker's text mode), exit left at its default three weeks on.
        compose.onNodeWithText("入境日期").performClick()
        // Switches the Material date picker to typing. Its content description and the "Date"
        // field label are the picker's own English texts.
        compose.onNodeWithContentDescription("Switch to text input mode").performClick()
        // In the US locale the text field takes the date as eight digits: month, day, then year.
        compose.onNode(hasSetTextAction() and hasText("Date")).performTextReplacement(SimpleDateFormat("MMddyyyy", Locale.US).format(day(0)))
        compose.onNodeWithText("确定").performClick()
        compose.onNodeWithText(fmt(day(0))).assertIsDisplayed()
        // The exit defaults to three weeks after entry, and day 0 to day 21 counted inclusively
        // gives 22 days.
        compose.onNodeWithText("计划停留 22 天", substring = true).assertExists()
        // Flipping the toggle shows the note that the check works without an exit date. Flipping
        // it back restores the exit date, which is asserted as day 21 below.
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("不填离境日也能核查护照与签证", substring = true).assertExists()
        compose.onNode(isToggleable()).performClick()

        // The stored "jp" visa is offered for linking, and the member's passport is picked instead
        // of the owner's.
        text("🇯🇵 旅游签").performClick()
        text("李四").performClick()
        // The first text field takes the allowed stay in days and the second takes the notes, as
        // the saved values below show.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("30")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("商务出差")
        compose.onNodeWithText("开始核查").performClick()

        compose.onNodeWithText("日本 · 行前核查").assertIsDisplayed()
        compose.onNodeWithText("可以出行").assertIsDisplayed()
        val saved = storage.loadTrips().single()
        assertEquals("jp", saved.destinationId)
        // Dates are stored at the start of their day, so they are compared through startOfDay.
        assertEquals(startOfDay(day(0)), saved.entryDateMillis)
        assertEquals(startOfDay(day(21)), saved.exitDateMillis)
        assertEquals(visa.id, saved.linkedVisaId)
        assertEquals(other.id, saved.linkedPassportId)
        assertEquals(30, saved.allowedStayDays)
        assertEquals("商务出差", saved.notes)
    }

    @Test
    fun detailShowsTheVerdictAndItsActionsAddPassportOpenUrlAdjustDatesAndDial() {
        // A Thailand trip from day 10 to day 44 with no passport stored, which is 35 days counting
        // both ends.
        storage.addTrip(trip("th", "泰国", 10, 44))
        unlockFullVersion(compose.activity)
        openTrips()
        compose.onNodeWithText("泰国").performClick()
        compose.onNodeWithText("暂不可出行").assertIsDisplayed()
        compose.onNodeWithText("2 项需先处理，1 项需注意").assertIsDisplayed()
        // The check list is longer than the screen, so the overstay item is reached by scrolling.
        text("计划停留超过上限").assertExists()

        text("打开官网").performClick()
        // The official-site action starts a VIEW intent for the country's page.
        nextStarted().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://tdac.immigration.go.th/", it.dataString)
        }

        text("调整日期").performClick()
        compose.onNodeWithText("编辑行程").assertIsDisplayed()
        // The first field on the edit page is the allowed stay, and 35 covers day 10 through day
        // 44 inclusive.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("35")
        compose.onNodeWithText("保存并重新核查").performClick()
        // Saving stores the new allowance before the check is shown again.
        assertEquals(35, storage.loadTrips().single().allowedStayDays)
        // Latest exit = entry + allowance − 1 day: day 10 + 35 − 1 = day 44.
        compose.onNodeWithText("最晚离境日 ${fmt(day(44))}").assertIsDisplayed()

        text("添加护照").performClick()
        // Field 1 on this form is the passport number, and index 0 belongs to another field.
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("E1234567")
        text("保存护照信息").performClick()
        assertEquals("E1234567", storage.loadPassports().single().passportNumber)
        // Once a passport exists, the no-passport item is gone from the recomputed check.
        compose.onNodeWithText("未登记护照").assertDoesNotExist()

        text("拨打 12308 领保热线").performClick()
        // A confirmation step sits between the hotline action and the dial. ACTION_DIAL only fills
        // in the dialer and places no call.
        compose.onNodeWithText("拨打 +86-10-12308").performClick()
        nextStarted().let {
            assertEquals(Intent.ACTION_DIAL, it.action)
            assertEquals("tel:+861012308", it.dataString)
        }
    }

    @Test
    fun schengenDetailOffersEditPassportAddVisaAndTheQuotaThenDeletes() {
        // The passport expires on day 60, just 36 days after the France trip ends on day 24.
        storage.addPassport(PassportRecord(passportNumber = "E12345678", expiryDateMillis = day(60)))
        // The past Germany stay spans day −100 to day −21, which is 80 days counted inclusively.
        storage.addTrip(trip("de", "德国", -100, -21))
        // France from day 10 to day 24 is 15 days, more than the 10 days left, so the quota check
        // fails.
        storage.addTrip(trip("fr", "法国", 10, 24))
        unlockFullVersion(compose.activity)
        openTrips()
        compose.onNodeWithText("法国").performClick()
        text("护照有效期不足").assertExists()
        text("需要签证但签证夹中没有").assertExists()
        text("申根 90/180 超限").assertExists()

        text("修改护照").performClick()
        compose.onNodeWithText("编辑护照").assertIsDisplayed()
        // Each action opens its own page, and going back returns to the same check.
        compose.onNodeWithContentDescription("返回").performClick()
        text("添加签证").performClick()
        compose.onNodeWithText("添加签证").assertIsDisplayed()
        compose.onNodeWithContentDescription("返回").performClick()
        text("查看申根配额").performClick()
        compose.onNodeWithText("申根 90/180").assertIsDisplayed()
        // Under 90/180, 80 days used leaves 90 − 80 = 10. The 80-day figure appears in two places
        // on the quota page.
        compose.onAllNodesWithText("80 天").assertCountEquals(2)
        compose.onNodeWithText("10 天").assertExists()
        compose.onNodeWithContentDescription("返回").performClick()

        compose.onNodeWithContentDescription("更多").performClick()
        compose.onNodeWithText("删除行程").performClick()
        // The menu's delete needs a confirmation before the trip is removed.
        compose.onNodeWithText("删除").performClick()
        assertEquals(listOf("de"), storage.loadTrips().map { it.destinationId })
        // After the deletion the screen is back on the trips list.
        compose.onNodeWithText("计划新行程").assertExists()
    }

    @Test
    fun schengenOverviewIsGatedThenCountsUsedDaysDaysLeftAndTheEarliestReset() {
        // Italy from day −120 to day −31 is 90 days counted inclusively, the whole allowance.
        storage.addTrip(trip("it", "意大利", -120, -31))
        openTrips()
        // Two nodes carry this label, and the second one is clicked.
        compose.onAllNodesWithText("申根 90/180 天")[1].performClick()
        paywall("schengen")

        unlockFullVersion(compose.activity)
        compose.onAllNodesWithText("申根 90/180 天")[1].performClick()
        compose.onNodeWithText("申根 90/180").assertIsDisplayed()
        // Used and allowed are both 90 days, leaving 0.
        compose.onAllNodesWithText("90 天").assertCountEquals(2)
        compose.onNodeWithText("0 天").assertIsDisplayed()
        // The earliest reset comes when day −120 leaves the 180-day window. On day d the window
        // runs from d − 179 to d, and −120 < d − 179 first holds at d = 60.
        compose.onNodeWithText(LocalDate.now().plusDays(60).format(DateTimeFormatter.ofPattern("yyyy.MM.dd"))).assertIsDisplayed()
    }
}
