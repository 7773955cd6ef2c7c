/*
 * Unit tests pin the pure rules of the data model: visa status and date arithmetic, the passport
 * power score, the Schengen 90/180 rolling window, the picker's region grouping, and the backup
 * format with its merge. Each test runs with the default time zone forced to Asia/Shanghai. The
 * millisecond helpers (addDays, toMillis, dayCountBetween) follow the default zone, so pinning it
 * keeps results the same on any machine. The zone in force when the instance was built is put back
 * after each test. The helper builders fill in everything except the field a case varies.
 */
package com.tellelin.app.data

import com.tellelin.app.data.model.CountryAccessType
import com.tellelin.app.data.model.PassportPowerCalculator
import com.tellelin.app.data.model.PassportPowerRegion
import com.tellelin.app.data.model.PassportPrestigeTier
import com.tellelin.app.data.model.SchengenCalculator
import com.tellelin.app.data.model.SchengenStayLog
import com.tellelin.app.data.model.TelleLinEntryType
import com.tellelin.app.data.model.VisaCountryOption
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.data.model.VisaRecordCategory
import com.tellelin.app.data.model.VisaRecordStatus
import com.tellelin.app.data.model.addDays
import com.tellelin.app.data.model.dayCountBetween
import com.tellelin.app.data.model.toMillis
import com.tellelin.app.data.storage.FolderBackup
import java.time.LocalDate
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test

/** Pure rules of the data layer: visa dates, calculators, country grouping, backup files. */
class DataModelRulesTest {
    /**
     * Captured when JUnit builds the instance, before zone() runs, so restore() always puts back
     * the zone the JVM started the test with.
     */
    private val savedZone = TimeZone.getDefault()

    @Before fun zone() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
    @After fun restore() = TimeZone.setDefault(savedZone)

    /**
     * The issue date defaults to 30 days ago and the reminder window to 30 days, so a case states
     * only the expiry it tests; the id also serves as the country name.
     */
    private fun visa(countryId: String, expiry: Long, issue: Long = addDays(System.currentTimeMillis(), -30), reminder: Int = 30) =
        VisaRecord(countryId = countryId, countryName = countryId, flagEmoji = "", issueDateMillis = issue, expiryDateMillis = expiry, reminderDaysBefore = reminder)

    /**
     * Converts through the model's toMillis, so the millis depend on the zone pinned in zone().
     */
    private fun date(y: Int, m: Int, d: Int) = LocalDate.of(y, m, d).toMillis()

    @Test
    fun visaStatusAndDates() {
        val now = System.currentTimeMillis()
        // An expiry one second in the past already counts as EXPIRED.
        assertEquals(VisaRecordStatus.EXPIRED, visa("jp", now - 1000).status(now))
        // 30 days out equals the default 30-day reminder window and is EXPIRING_SOON, while 31
        // days is ACTIVE, so the window's edge is inclusive.
        assertEquals(VisaRecordStatus.EXPIRING_SOON, visa("jp", addDays(now, 30)).status(now))
        assertEquals(VisaRecordStatus.ACTIVE, visa("jp", addDays(now, 31)).status(now))
        // The window follows each record's reminderDaysBefore: with 7 days set, 10 days left is
        // still ACTIVE.
        assertEquals(VisaRecordStatus.ACTIVE, visa("jp", addDays(now, 10), reminder = 7).status(now))
        // daysUntilExpiry reads the clock itself rather than taking an instant; 45 days out reads
        // as 45.
        assertEquals(45, visa("jp", addDays(now, 45)).daysUntilExpiry)

        val issue = date(2024, 1, 15)
        // A whole year counts only once the anniversary is reached: the 15th three years on gives
        // 3 years, while the 14th falls one day short and gives 2.
        assertEquals("3年", visa("us", date(2027, 1, 15), issue).validityDescription())
        assertEquals("2年", visa("us", date(2027, 1, 14), issue).validityDescription())
        // About a year and a half still reports 1 year, so spans round down to whole years.
        assertEquals("1年", visa("us", date(2025, 7, 20), issue).validityDescription())
        assertEquals("6个月", visa("us", date(2024, 7, 15), issue).validityDescription())
        // Ending on the last day of a shorter following month still counts as one full month.
        assertEquals("1个月", visa("us", date(2024, 2, 29), date(2024, 1, 31)).validityDescription())
        // The expiry is formatted as year.month.day, with the month and day zero-padded.
        assertEquals("2025.07.26", visa("us", date(2025, 7, 26)).formattedExpiryDate())

        // A span across a spring-forward shift still counts whole calendar days.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        // The span holds a 23-hour day, so its length is 47 hours. Dividing millis by 24 hours
        // would give 1.96 and truncate to 1; counting calendar dates gives 2.
        assertEquals(2, dayCountBetween(date(2026, 3, 7), date(2026, 3, 9)))
    }

    @Test
    fun passportPowerWithoutVisasIsTheBaseList() {
        // With no visas, only the passport's base access list counts.
        val r = PassportPowerCalculator.calculate(emptyList())
        assertEquals(PassportPowerCalculator.chinesePassportBaseCountries.size, r.totalAccessibleCount)
        assertEquals(0, r.heldVisaCount)
        // The base list alone sits at percentile 58 with tier BASE; the next test shows how held
        // visas raise both.
        assertEquals(58, r.percentile)
        assertEquals(PassportPrestigeTier.BASE, r.tier)
        assertTrue(r.visaHighlights.isEmpty())
        // Grouped by access type, then by name.
        assertEquals(CountryAccessType.VISA_FREE, r.countries.first().accessType)
        assertEquals(CountryAccessType.E_VISA, r.countries.last().accessType)
        val firstFree = r.countries.filter { it.accessType == CountryAccessType.VISA_FREE }.map { it.name }
        // Names inside the visa-free group must already be in sorted order.
        assertEquals(firstFree.sorted(), firstFree)
        // Region summaries follow the declaration order of PassportPowerRegion and include only
        // regions that have at least one country.
        assertEquals(PassportPowerRegion.entries.filter { reg -> r.countries.any { it.region == reg } }, r.regionSummaries.map { it.region })
    }

    @Test
    fun passportPowerCountsHeldVisas() {
        // 400 days keeps the visa clear of both expiry and the reminder window.
        val far = addDays(System.currentTimeMillis(), 400)
        val us = PassportPowerCalculator.calculate(listOf(visa("us", far)))
        // 80 is the base count, as the expired case below confirms. A US visa adds the US itself
        // plus 15 countries open to its holders, for 96.
        assertEquals(80 + 1 + 15, us.totalAccessibleCount)
        // One US visa lifts the percentile from 58 to 89 and the tier to EXPLORER.
        assertEquals(89, us.percentile)
        assertEquals(PassportPrestigeTier.EXPLORER, us.tier)
        assertEquals(listOf("美国签证"), us.visaHighlights.map { it.visaName })
        assertEquals(CountryAccessType.HELD_VISA, us.countries.first { it.id == "us" }.accessType)

        // A member state stands for the whole area.
        val de = PassportPowerCalculator.calculate(listOf(visa("de", far)))
        // A Schengen visa alone scores higher than a US one: 96 against 89.
        assertEquals(96, de.percentile)
        assertEquals("申根区", de.countries.first { it.id == "schengen" }.name)
        // The highlight carries the EU flag, not the member state's flag.
        assertEquals("🇪🇺", de.visaHighlights.single().flag)

        // Expired records count for nothing.
        val expired = PassportPowerCalculator.calculate(listOf(visa("us", System.currentTimeMillis() - 1000)))
        // An expired visa leaves the total at the base 80 and the held count at 0.
        assertEquals(80, expired.totalAccessibleCount)
        assertEquals(0, expired.heldVisaCount)

        val four = PassportPowerCalculator.calculate(listOf("ca", "gb", "fr", "us").map { visa(it, far) })
        assertEquals(PassportPrestigeTier.ELITE, four.tier)
        // Highlights come back in a fixed order (US, Schengen, Britain, Canada), not in input
        // order. France is shown as the Schengen visa.
        assertEquals(listOf("美国签证", "申根签证", "英国签证", "加拿大签证"), four.visaHighlights.map { it.visaName })
        assertEquals(4, four.heldVisaCount)
    }

    @Test
    fun schengenRollingWindow() {
        val today = LocalDate.of(2025, 6, 30)
        // With no stays, 0 days are used, the full 90 remain, there is no risk and no reset date.
        val empty = SchengenCalculator.calculate(emptyList(), today)
        assertEquals(0, empty.usedDaysIn180)
        assertEquals(90, empty.remainingDaysToday)
        assertFalse(empty.isOverstayRisk)
        assertNull(empty.earliestResetDate)
        // The window covers 180 days ending today inclusive, so it starts 179 days back.
        // dailyUsage holds one (date, used) pair per day, with today last.
        assertEquals(today.minusDays(179), empty.windowStartDate)
        assertEquals(180, empty.dailyUsage.size)
        assertEquals(today to false, empty.dailyUsage.last())

        // Overlapping stays count each day once; entry and exit days both count.
        val ten = SchengenCalculator.calculate(
            listOf(
                SchengenStayLog(today.minusDays(20), today.minusDays(11)),
                SchengenStayLog(today.minusDays(15), today.minusDays(12)),
                SchengenStayLog(today.minusDays(5), today.minusDays(8)),
            ),
            today,
        )
        // Days 20 to 11 back give 10. The second stay lies inside them. The third, whose exit
        // comes before its entry, adds no days. So 10 are used and 80 remain.
        assertEquals(10, ten.usedDaysIn180)
        assertEquals(80, ten.remainingDaysToday)

        // Old days leave the window as new ones are spent.
        val old = SchengenCalculator.calculate(listOf(SchengenStayLog(today.minusDays(179), today.minusDays(120))), today)
        // The 60-day stay from 179 to 120 days back lies wholly inside today's window.
        assertEquals(60, old.usedDaysIn180)
        // Remaining days look ahead. On each new day of a stay starting today, one old day leaves
        // the window, so used plus new days never exceeds 61 while the old stay drains. That
        // leaves a full 90 consecutive days.
        assertEquals(90, old.remainingDaysToday)

        val full = SchengenCalculator.calculate(listOf(SchengenStayLog(today.minusDays(90), today.minusDays(1))), today)
        // A stay from 90 to 1 days back uses exactly 90. None remain, and the risk flag is set at
        // the limit, not only beyond it.
        assertEquals(90, full.usedDaysIn180)
        assertEquals(0, full.remainingDaysToday)
        assertTrue(full.isOverstayRisk)
        // The first of those days was 90 days ago and leaves the window 180 days after it, which
        // is today plus 90.
        assertEquals(today.plusDays(90), full.earliestResetDate)
    }

    @Test
    fun countriesAreGroupedByRegionInPickerOrder() {
        val groups = VisaCountryOption.groupedByRegion
        // Regions follow the picker's fixed order, with the Hong Kong, Macao and Taiwan group
        // first.
        assertEquals(listOf("港澳台", "东亚", "东南亚", "南亚", "北美", "南美", "欧洲", "大洋洲", "中东", "非洲"), groups.map { it.first })
        assertEquals(listOf("hk", "mo", "tw"), groups.first().second.map { it.id })
        assertEquals("schengen", groups.first { it.first == "欧洲" }.second.first().id)
        // The group sizes add up to the size of allCountries, so grouping drops no country.
        assertEquals(VisaCountryOption.allCountries.size, groups.sumOf { it.second.size })
    }

    @Test
    fun backupRoundTripAndMerge() {
        val utcDay = 1_753_488_000_000L // 2025-07-26T00:00:00Z
        // Every field is set away from its default, so the round trip checks that each one
        // survives.
        val rec = VisaRecord(
            id = "v1", countryId = "jp", countryName = "日本", flagEmoji = "🇯🇵",
            category = VisaRecordCategory.BUSINESS, entryType = TelleLinEntryType.MULTIPLE, visaNumber = "X1",
            issueDateMillis = utcDay - 86_400_000L * 365, expiryDateMillis = utcDay, reminderEnabled = false,
            reminderDaysBefore = 14, notes = "备注", createdAtMillis = 1_700_000_000_000L, updatedAtMillis = 1_700_000_100_000L,
        )
        assertEquals(listOf(rec), FolderBackup.decode(FolderBackup.encode(listOf(rec))))

        // A wrong format tag and a missing one are both rejected with the same user-facing
        // message. fail() throws AssertionError, which the catch does not swallow, so a decode
        // that returns still fails the test.
        for (raw in listOf("""{"format":"other","records":[]}""", """{"records":[]}""")) {
            try {
                FolderBackup.decode(raw); fail(raw)
            } catch (e: IllegalArgumentException) {
                assertEquals("备份文件格式不正确，请选择签证夹导出的 JSON。", e.message)
            }
        }

        // Local copies have rising update times 10, 20 and 30.
        val a = rec.copy(id = "a", updatedAtMillis = 10)
        val b = rec.copy(id = "b", updatedAtMillis = 20)
        val c = rec.copy(id = "c", updatedAtMillis = 30)
        val merged = FolderBackup.merge(
            listOf(a, b, c),
            listOf(a.copy(notes = "newer", updatedAtMillis = 40), b.copy(notes = "older", updatedAtMillis = 5),
                c.copy(notes = "same", updatedAtMillis = 30), rec.copy(id = "d", updatedAtMillis = 1)),
        )
        // Incoming a (40 beats 10) replaces the local one, and incoming c wins the tie at 30.
        // Local b stays (5 loses to 20), and new d is added. The result is then ordered by
        // updatedAtMillis descending: 40, 30, 20, 1.
        assertEquals(listOf("a", "c", "b", "d"), merged.map { it.id })
        assertEquals(listOf("newer", "same", "备注", "备注"), merged.map { it.notes })
    }
}
