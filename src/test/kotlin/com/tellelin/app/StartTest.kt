/*
 * Checks, on a first start, what the app does at launch, the onboarding flow, and the scheduling
 * of visa expiry reminders. AppStateRule marks onboarding as not done before the compose rule
 * launches MainActivity. The reminder test swaps in a synchronous test WorkManager, stores three
 * visas and runs the application's onCreate again. It checks that only the eligible visa gets a
 * job and that running the job posts a notification that opens MainActivity. The last test checks
 * that the worker fails without input data.
 */
package com.tellelin.app

import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.data.service.VisaExpiryNotificationService
import com.tellelin.app.data.service.VisaExpiryWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * One day in milliseconds, used for the visa dates.
 */
private const val DAY = 24L * 60 * 60 * 1000

/** Start, onboarding, root tabs and expiry reminders, on a first start (onboarding not done). */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The outer rule runs first, so the onboarding flag is written before the compose rule starts
     * the activity.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppStateRule(onboarded = false)).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<TelleLinApplication>()

    @Test
    fun startInjectsAndRunsOnCreateThenOnboardingSkipLeadsToTabs() {
        // These checks need no UI: the application has already set up storage, the notification
        // service, the channel and the first-launch flag.
        assertNotNull(app.storage)
        assertNotNull(app.expiryNotifications)
        val nm = app.getSystemService(NotificationManager::class.java)!!
        assertNotNull(nm.getNotificationChannel(VisaExpiryNotificationService.CHANNEL_ID))
        assertTrue(
            app.getSharedPreferences("tellelin_prefs", Context.MODE_PRIVATE)
                .getBoolean("tellelin_has_reported_first_launch", false),
        )

        compose.onNodeWithText("把护照和签证放进来").assertIsDisplayed()
        compose.onNodeWithText("跳过").performClick()
        // After skip, the root tabs appear and the done flag is saved in storage.
        compose.onNodeWithText("Documents").assertIsDisplayed()
        assertTrue(app.storage.hasCompletedOnboarding)
    }

    @Test
    fun onboardingNextWalksThreePagesAndStartFinishesThenNextStartGoesToTabs() {
        compose.onNodeWithText("下一步").performClick()
        compose.onNodeWithText("出发前先核查一次").assertIsDisplayed()
        compose.onNodeWithText("下一步").performClick()
        compose.onNodeWithText("看看手里的签还能去哪").assertIsDisplayed()
        // The skip button is expected to be gone on the third and last page, where start replaces
        // next.
        compose.onNodeWithText("跳过").assertDoesNotExist()
        compose.onNodeWithText("开始使用").performClick()
        compose.onNodeWithText("Documents").assertIsDisplayed()

        // recreate() starts the activity again; the saved flag must send it straight to the tabs.
        compose.activityRule.scenario.recreate()
        compose.onNodeWithText("把护照和签证放进来").assertDoesNotExist()
        compose.onNodeWithText("Documents").assertIsDisplayed()
    }

    @Test
    fun startSchedulesOneReminderPerVisaAheadOfItsWindowAndTheWorkPostsTheNotification() {
        // With a SynchronousExecutor, WorkManager runs work on the calling thread, so the worker
        // finishes before the next assertion.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build(),
        )
        val now = System.currentTimeMillis()
        // Three cases: 60 days ahead with a reminder, the same date with reminders off, and 10
        // days ahead, which the test treats as already inside the window.
        val ahead = visa("jp", "日本", now + 60 * DAY)
        val noReminder = visa("th", "泰国", now + 60 * DAY).copy(reminderEnabled = false)
        val inWindow = visa("us", "美国", now + 10 * DAY)
        listOf(ahead, noReminder, inWindow).forEach { app.storage.addRecord(it) }

        app.onCreate() // a later process start: reminders are rescheduled for the stored visas

        val wm = WorkManager.getInstance(app)
        // Work is found by a unique name built from each record's id, so each visa has at most one
        // job.
        fun infos(r: VisaRecord) = wm.getWorkInfosForUniqueWork(VisaExpiryNotificationService.workName(r.id)).get()
        assertEquals(0, infos(noReminder).size)
        assertEquals(0, infos(inWindow).size)
        val work = infos(ahead).single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)

        // Marking the initial delay as met runs the job at once, with no real waiting.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setInitialDelayMet(work.id)
        assertEquals(WorkInfo.State.SUCCEEDED, wm.getWorkInfoById(work.id).get()!!.state)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)!!).allNotifications.single()
        assertEquals("签证即将到期", shadowOf(posted).contentTitle.toString())
        // The 60-day visa's text must name 30 days, so the test expects the reminder to fire 30
        // days before expiry.
        assertTrue(shadowOf(posted).contentText.toString().contains("日本签证将在 30 天后到期"))
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
    }

    @Test
    fun reminderWorkWithoutItsInputDataFails() {
        // The worker is built without input data, and the test expects doWork to return Failure.
        val worker = TestListenableWorkerBuilder<VisaExpiryWorker>(app).build()
        assertTrue(worker.doWork() is ListenableWorker.Result.Failure)
    }

    /**
     * The issue date is one year before expiry; these records have an empty flag.
     */
    private fun visa(id: String, name: String, expiry: Long) = VisaRecord(
        countryId = id,
        countryName = name,
        flagEmoji = "",
        issueDateMillis = expiry - 365 * DAY,
        expiryDateMillis = expiry,
    )
}
