/*
 * Robolectric tests exercise three parts against real Android pieces. StorageService is tested on
 * the application context's SharedPreferences. TripCheckEngine is tested against the rule set
 * bundled with the app. VisaExpiryNotificationService is tested against a test WorkManager. Every
 * StorageService built on the same context reads the same stored data, which is why a second
 * instance sees what the first cleared or kept. Time offsets come from one instant captured per
 * test, and that same instant is passed to the engine, so trip, visa and check dates stay
 * consistent. The default zone is pinned to Asia/Shanghai around each test.
 */
package com.tellelin.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.tellelin.app.data.engine.TripCheckEngine
import com.tellelin.app.data.model.CheckStatus
import com.tellelin.app.data.model.FamilyMember
import com.tellelin.app.data.model.FamilyRelation
import com.tellelin.app.data.model.PassportRecord
import com.tellelin.app.data.model.TelleLinEntryType
import com.tellelin.app.data.model.TripCheckResult
import com.tellelin.app.data.model.TripRecord
import com.tellelin.app.data.model.VisaCountryOption
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.data.model.addDays
import com.tellelin.app.data.service.VisaExpiryNotificationService
import com.tellelin.app.data.storage.StorageService
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Storage on the device, the trip check on the bundled rules, and rescheduling expiry reminders. */
@RunWith(RobolectricTestRunner::class)
class StorageAndServicesTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * The tests below show this instance and a later one built on the same context reading the
     * same stored data.
     */
    private val storage = StorageService(ctx)
    /**
     * A single instant for the whole test, passed to TripCheckEngine as well, so expiries and trip
     * dates line up with the check.
     */
    private val now = System.currentTimeMillis()
    private fun d(days: Int) = addDays(now, days)
    private val savedZone = TimeZone.getDefault()

    @Before fun zone() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
    @After fun restore() = TimeZone.setDefault(savedZone)

    /**
     * Defaults to single entry, reminders on and no stay limit, with the issue date 30 days back.
     */
    private fun visa(countryId: String, expiry: Long, entry: TelleLinEntryType = TelleLinEntryType.SINGLE, reminder: Boolean = true, stay: Int? = null) =
        VisaRecord(countryId = countryId, countryName = countryId, flagEmoji = "", entryType = entry, issueDateMillis = d(-30),
            expiryDateMillis = expiry, reminderEnabled = reminder, durationOfStayDays = stay)

    private fun trip(dest: String, entry: Long, exit: Long) =
        TripRecord(destinationId = dest, destinationName = dest, flagEmoji = "", entryDateMillis = entry, exitDateMillis = exit)

    @Test
    fun visaRecordsCrud() {
        val a = visa("jp", d(100))
        val b = visa("us", d(200))
        storage.addRecord(a)
        storage.addRecord(b)
        // Newly added records go to the front: b, added last, is listed first.
        assertEquals(listOf(b, a), storage.loadVisaRecords())
        storage.updateRecord(a.copy(notes = "改"))
        // Updating a record that was never added changes nothing and appends nothing.
        storage.updateRecord(visa("th", d(5)))
        assertEquals(listOf(b, a.copy(notes = "改")), storage.loadVisaRecords())
        storage.deleteRecord(b.id)
        assertEquals(listOf(a.id), storage.loadVisaRecords().map { it.id })

        // Corrupt JSON under the visa records key makes load return an empty list instead of
        // throwing.
        ctx.getSharedPreferences("tellelin_prefs", Context.MODE_PRIVATE).edit().putString("visa_folder_records", "{oops").commit()
        assertTrue(storage.loadVisaRecords().isEmpty())
    }

    @Test
    fun deletingPassportUnlinksItsVisas() {
        val p1 = PassportRecord(passportNumber = "E1", expiryDateMillis = d(3000))
        val p2 = PassportRecord(passportNumber = "E2", expiryDateMillis = d(2000))
        // This sample-origin passport is missing from the list below, which holds only p2 and p1,
        // newest first.
        storage.savePassports(listOf(PassportRecord(passportNumber = "S", expiryDateMillis = d(900), dataOrigin = "sample")))
        storage.addPassport(p1)
        storage.addPassport(p2)
        assertEquals(listOf(p2, p1), storage.loadPassports())
        // The update keeps the passport in its place at the head of the list.
        storage.updatePassport(p2.copy(holderName = "母亲"))
        assertEquals("母亲", storage.loadPassports().first().holderName)

        val v1 = visa("jp", d(100)).copy(passportId = p1.id)
        val v2 = visa("us", d(100)).copy(passportId = p2.id)
        storage.saveVisaRecords(listOf(v1, v2))
        // Deleting a passport keeps its visas and only clears their passportId. Visas tied to
        // other passports keep theirs, and the order is unchanged.
        storage.deletePassport(p1.id)
        assertEquals(listOf(p2.id), storage.loadPassports().map { it.id })
        assertEquals(listOf(v1.copy(passportId = null), v2), storage.loadVisaRecords())
    }

    @Test
    fun tripsFamilyAndOnboarding() {
        val t1 = trip("jp", d(10), d(15))
        val t2 = trip("th", d(20), d(25))
        storage.addTrip(t1)
        storage.addTrip(t2)
        storage.updateTrip(t1.copy(notes = "京都"))
        // Trips, like visa records, list the newest added first, and an update keeps its position.
        assertEquals(listOf(t2, t1.copy(notes = "京都")), storage.loadTrips())
        storage.deleteTrip(t2.id)
        assertEquals(listOf(t1.id), storage.loadTrips().map { it.id })

        // With nothing stored, the family list holds only the primary member.
        assertEquals(listOf(FamilyMember.primary), storage.loadFamilyMembers())
        val kid = FamilyMember(name = "小明", relation = FamilyRelation.CHILD)
        storage.addFamilyMember(kid)
        // Deleting the primary member has no effect.
        storage.deleteFamilyMember(FamilyMember.PRIMARY_ID)
        assertEquals(listOf(FamilyMember.primary, kid), storage.loadFamilyMembers())

        assertFalse(storage.hasCompletedOnboarding)
        storage.hasCompletedOnboarding = true
        storage.addRecord(visa("jp", d(100)))
        // clearAll empties visas and trips but keeps the onboarding flag and the family members,
        // as the fresh instance shows.
        storage.clearAll()
        val reopened = StorageService(ctx)
        assertTrue(reopened.hasCompletedOnboarding)
        assertTrue(reopened.loadVisaRecords().isEmpty() && reopened.loadTrips().isEmpty())
        assertEquals(listOf(FamilyMember.primary, kid), reopened.loadFamilyMembers())
        // A delete through the second instance is seen by the first, so the two share one store.
        reopened.deleteFamilyMember(kid.id)
        assertEquals(listOf(FamilyMember.primary), storage.loadFamilyMembers())
    }

    @Test
    fun bundledRulesCoverPickerDestinations() {
        val rules = storage.loadBundledRules()
        assertEquals("2025.06", rules.version)
        assertTrue(rules.destinations.keys.containsAll(listOf("jp", "th", "us", "schengen")))
        val pickerIds = VisaCountryOption.allCountries.map { it.id }
        // Every destination or visa-based-access key in the rules has a picker entry, so each rule
        // can be reached from the UI.
        assertTrue(pickerIds.containsAll(rules.destinations.keys + rules.visaBasedAccess.keys))
        // ruleFor maps a Schengen member to the shared Schengen rule; an unknown id gives null.
        assertEquals("申根区", rules.ruleFor("fr")?.name)
        assertNull(rules.ruleFor("zz"))
    }

    /**
     * Runs the engine on the bundled rules and the test's fixed now; past trips default to none.
     */
    private fun check(t: TripRecord, passports: List<PassportRecord>, visas: List<VisaRecord>, past: List<TripRecord> = emptyList()): TripCheckResult =
        TripCheckEngine.run(t, passports, visas, past, storage.loadBundledRules(), now)

    /**
     * Returns the status of the item with this id, or null when the engine did not emit that item.
     */
    private fun TripCheckResult.status(id: String) = items.firstOrNull { it.id == id }?.status

    @Test
    fun tripCheckVisaAndEntries() {
        val passport = PassportRecord(expiryDateMillis = d(3650))
        val japan = trip("jp", d(30), d(36))
        val noVisa = check(japan, listOf(passport), emptyList())
        assertEquals(CheckStatus.FAIL, noVisa.overall)
        // Without a visa the list stops at these three items; visa_entries and stay_duration show
        // up once a visa is found.
        assertEquals(listOf("passport_validity", "visa_requirement", "emergency_contacts"), noVisa.items.map { it.id })
        assertEquals("需要签证但签证夹中没有", noVisa.items[1].title)
        assertEquals("2025.06", noVisa.rulesVersion)

        // The 15-day stay limit covers the 7-day trip from day 30 to day 36.
        val jpVisa = visa("jp", d(90), stay = 15)
        val ok = check(japan, listOf(passport), listOf(jpVisa))
        assertEquals(CheckStatus.PASS, ok.overall)
        assertEquals(CheckStatus.PASS, ok.status("visa_entries"))
        assertEquals(CheckStatus.PASS, ok.status("stay_duration"))
        // One recorded past trip to Japan is enough to mark the single entry as used and fail
        // visa_entries.
        val used = check(japan, listOf(passport), listOf(jpVisa), listOf(trip("jp", d(-60), d(-55))))
        assertEquals(CheckStatus.FAIL, used.status("visa_entries"))

        // A US visa opens Mexico, with the rule's note.
        val mexico = check(trip("mx", d(10), d(20)), listOf(passport), listOf(visa("us", d(1000), TelleLinEntryType.MULTIPLE)))
        // A far-off US multiple-entry visa satisfies Mexico's rule, but the result is WARN, not
        // PASS.
        assertEquals(CheckStatus.WARN, mexico.overall)
        assertEquals("凭第三国签证入境", mexico.items.single { it.id == "visa_requirement" }.title)
    }

    @Test
    fun tripCheckPassportStayRegistrationAndSchengen() {
        // Thailand wants six months of passport on entry, allows 30 days and needs the arrival card.
        val th = check(trip("th", d(30), d(64)), listOf(PassportRecord(expiryDateMillis = d(150))), emptyList())
        // The passport has about 120 days left at entry, under the six months required.
        assertEquals(CheckStatus.FAIL, th.status("passport_validity"))
        assertEquals(CheckStatus.PASS, th.status("visa_requirement"))
        // Days 30 to 64 inclusive are 35 days, over the 30 allowed.
        assertEquals(CheckStatus.FAIL, th.status("stay_duration"))
        assertEquals(CheckStatus.WARN, th.status("arrival_registration"))

        // 70 Schengen days already used plus 25 planned break 90/180; no passport is recorded.
        val schengen = check(
            trip("fr", d(30), d(54)), emptyList(), listOf(visa("de", d(400), TelleLinEntryType.MULTIPLE, stay = 90)),
            listOf(trip("it", d(-80), d(-11))),
        )
        // With no passport recorded, a passport_missing FAIL is emitted.
        assertEquals(CheckStatus.FAIL, schengen.status("passport_missing"))
        // The German visa covers France through the shared Schengen rule.
        assertEquals(CheckStatus.PASS, schengen.status("visa_requirement"))
        assertEquals(CheckStatus.PASS, schengen.status("visa_validity"))
        val quota = schengen.items.single { it.id == "schengen_90_180" }
        assertEquals(CheckStatus.FAIL, quota.status)
        // The detail spells out the sum and an earliest re-entry date; the detail is also passed
        // as the assertion message.
        assertTrue(quota.detail, quota.detail.contains("70 天 + 本次 25 天 = 95 天") && quota.detail.contains("最早可再入境"))
    }

    /**
     * Returns only the ENQUEUED requests under the record's unique work name.
     */
    private fun pending(record: VisaRecord) = WorkManager.getInstance(ctx)
        .getWorkInfosForUniqueWork(VisaExpiryNotificationService.workName(record.id)).get()
        .filter { it.state == WorkInfo.State.ENQUEUED }

    // StartTest covers reminders through the app's start (no reminder, inside the window, the worker).
    @Test
    fun reschedulingReplacesRemindersAndSkipsExpiredVisas() {
        // The synchronous executor makes each enqueue finish before the assertions run; it must be
        // installed before any WorkManager.getInstance call.
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val service = VisaExpiryNotificationService(ctx)
        val due = visa("jp", d(60))
        val expired = visa("kr", now - 1000)
        service.rescheduleAll(listOf(due, expired))
        // A second call still leaves a single enqueued request, so rescheduling replaces the
        // unique work instead of stacking it.
        service.rescheduleAll(listOf(due, expired))
        assertTrue(VisaExpiryNotificationService.TAG in pending(due).single().tags)
        // A visa that has already expired gets no work at all under its name.
        assertTrue(WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(VisaExpiryNotificationService.workName(expired.id)).get().isEmpty())

        // An empty list cancels the reminder scheduled earlier, so rescheduleAll treats its input
        // as the complete set.
        service.rescheduleAll(emptyList())
        assertTrue(pending(due).isEmpty())
    }
}
