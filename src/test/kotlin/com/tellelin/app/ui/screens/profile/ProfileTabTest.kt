/*
 * Drives the Profile tab of MainActivity through Compose UI tests under Robolectric. Each test
 * seeds records directly through a StorageService, opens the tab with openProfile and reaches list
 * entries with clickInList. It then checks both what the screen shows and what storage holds
 * afterwards. Some tests unlock the full version first, because without it the family vault gives
 * way to the paywall. Outgoing links are checked by reading the next activity start that
 * Robolectric recorded for the application.
 */
package com.tellelin.app.ui.screens.profile

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.tellelin.app.AppStateRule
import com.tellelin.app.MainActivity
import com.tellelin.app.data.fullversion.FullVersionService
import com.tellelin.app.data.model.FamilyMember
import com.tellelin.app.data.model.FamilyRelation
import com.tellelin.app.data.model.PassportPowerCalculator
import com.tellelin.app.data.model.PassportRecord
import com.tellelin.app.data.model.TripRecord
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.data.storage.StorageService
import com.tellelin.app.unlockFullVersion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTabTest {
    /**
     * Rule order 0 makes AppStateRule the outer rule, so its setup runs before the compose rule
     * launches MainActivity and its teardown runs after the activity is closed.
     */
    @get:Rule(order = 0) val state = AppStateRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Writes go to the same application context the activity uses. The records are added after the
     * activity has started, so the tests rely on the tab showing storage as it stands when it is
     * opened.
     */
    private val storage = StorageService(ApplicationProvider.getApplicationContext<Context>())
    /**
     * One year taken as 365 days in milliseconds: 365 × 24 × 3600 × 1000 = 31,536,000,000.
     */
    private val year = 365L * 24 * 3600 * 1000

    /**
     * Builds a visa issued a year ago and expiring two years from now, so it is currently valid.
     * Origin "real" is the default, and "sample" marks a record that the counts must skip.
     */
    private fun visa(id: String, name: String, memberId: String? = null, origin: String = "real") = VisaRecord(
        countryId = id, countryName = name, flagEmoji = "", issueDateMillis = System.currentTimeMillis() - year,
        expiryDateMillis = System.currentTimeMillis() + 2 * year, memberId = memberId, dataOrigin = origin,
    )

    private fun openProfile() {
        rule.onNodeWithText("Profile").performClick()
        // Waits for navigation and recomposition to settle so the next lookup sees the Profile
        // screen.
        rule.waitForIdle()
    }

    /** Scrolls the profile list to [text] and clicks it. */
    private fun clickInList(text: String) {
        // Items of a lazy list that are off screen are not in the semantics tree. The scrollable
        // container is therefore scrolled until a node with the text is composed, and only then
        // can onNodeWithText find it.
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        rule.onNodeWithText(text).performClick()
        rule.waitForIdle()
    }

    @Test
    fun profileShowsCountsOfRealRecords() {
        // Expected counts: one passport; two visas, the owner's "jp" and the member's "us", with
        // the sample "gb" left out; one trip.
        storage.addPassport(PassportRecord(passportNumber = "E11112222", expiryDateMillis = System.currentTimeMillis() + 5 * year))
        storage.addRecord(visa("jp", "日本"))
        storage.addRecord(visa("us", "美国", memberId = "kid"))
        storage.addRecord(visa("gb", "英国", origin = "sample"))
        storage.addTrip(TripRecord(destinationId = "jp", destinationName = "日本", flagEmoji = "", entryDateMillis = System.currentTimeMillis()))
        openProfile()

        // Visas of every member count, sample ones do not.
        val counts = "1 本护照 · 2 张签证 · 1 个行程"
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(counts))
        rule.onNodeWithText(counts).assertExists()
    }

    @Test
    fun familyVaultShowsThePaywallWithoutTheFullVersion() {
        openProfile()
        clickInList("打开家庭档案")
        // Without the full version, clicking the vault entry records "family" as the paywall
        // source.
        assertEquals("family", FullVersionService.paywallSource.value)
        // The page did not open: the vault's menu is absent.
        rule.onNodeWithContentDescription("更多").assertDoesNotExist()
    }

    @Test
    fun familyVaultAddsMembersWithDocumentsAndRemovesThem() {
        storage.addPassport(PassportRecord(passportNumber = "E11112222", expiryDateMillis = System.currentTimeMillis() + 5 * year))
        // Unlocking is required before the vault opens, as the previous test shows.
        unlockFullVersion(rule.activity)
        openProfile()
        clickInList("打开家庭档案")

        // The passport without a member is listed under the primary member, who can't be removed.
        rule.onNodeWithText("E1****22").assertExists()
        // The passport above shows masked, keeping the first two and last two characters of
        // E11112222. No remove button exists while only the primary member is listed.
        rule.onNodeWithText("移除").assertDoesNotExist()
        // A visa added to the primary member is the owner's: stored without a member id.
        rule.onAllNodesWithText("添加")[1].performScrollTo().performClick()
        rule.onNodeWithText("搜索国家或地区").performTextInput("美国")
        // Matched in the unmerged tree, where the flag-and-name label is its own node inside the
        // result row.
        rule.onNodeWithText("🇺🇸 美国", useUnmergedTree = true).performClick()
        rule.onNodeWithText("保存签证").performScrollTo().performClick()
        rule.waitForIdle()
        // single() also asserts that exactly one visa is stored.
        assertNull(storage.loadVisaRecords().single().memberId)

        // Add a member with a blank name: the relation's label becomes the name.
        rule.onNodeWithContentDescription("更多").performClick()
        rule.onNodeWithText("添加家庭成员").performClick()
        rule.onNodeWithText("子女").performClick()
        rule.onNodeWithText("备注（可选）").performTextInput("小学")
        rule.onNodeWithText("保存").performClick()
        rule.waitForIdle()
        // single throws unless exactly one non-primary member exists, so a duplicated save would
        // fail here.
        val kid = storage.loadFamilyMembers().single { it.id != FamilyMember.PRIMARY_ID }
        // The id and creation time are generated, so they are copied from the stored member.
        // Everything else must match exactly, including the relation label used as the name.
        assertEquals(FamilyMember(kid.id, "子女", FamilyRelation.CHILD, "小学", kid.createdAtMillis), kid)
        // The member's card shows the name and the note joined by " · ".
        rule.onNodeWithText("子女 · 小学").assertExists()

        // "添加" buttons: primary passports, primary visas, member passports, member visas.
        rule.onAllNodesWithText("添加")[2].performScrollTo().performClick()
        rule.onNodeWithText("护照号码").performTextInput("G98765432")
        rule.onNodeWithText("保存护照信息").performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(kid.id, storage.loadPassports().single { it.passportNumber == "G98765432" }.memberId)

        rule.onAllNodesWithText("添加")[3].performScrollTo().performClick()
        // Typing the country id "jp" finds the same country as its name does. Substring matching
        // is needed because the result label carries more than the name.
        rule.onNodeWithText("搜索国家或地区").performTextInput("jp")
        rule.onNodeWithText("日本", substring = true, useUnmergedTree = true).performClick()
        rule.onNodeWithText("保存签证").performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(kid.id, storage.loadVisaRecords().single { it.countryId == "jp" }.memberId)
        // Masked the same way: G98765432 shows as G9****32.
        rule.onNodeWithText("G9****32").assertExists()

        // Removing the member removes its documents too; the primary's passport and visa stay.
        rule.onNodeWithText("移除").performScrollTo().performClick()
        // The first click leaves two nodes with this label. Clicking the second one carries out
        // the removal, as the storage checks below confirm.
        rule.onAllNodesWithText("移除")[1].performClick()
        rule.waitForIdle()
        // Only the primary member remains. Its passport E11112222 and visa "us" stay, while the
        // member's G98765432 passport and "jp" visa go with it.
        assertEquals(listOf(FamilyMember.PRIMARY_ID), storage.loadFamilyMembers().map { it.id })
        assertEquals(listOf("E11112222"), storage.loadPassports().map { it.passportNumber })
        assertEquals(listOf("us"), storage.loadVisaRecords().map { it.countryId })
        rule.onNodeWithText("子女 · 小学").assertDoesNotExist()
    }

    @Test
    fun serviceDeductionPageOpensGoesBackAndLinksToPayment() {
        openProfile()
        clickInList("查看抵扣说明")
        rule.onNodeWithText("代办服务抵扣").assertExists()
        // The price line agrees with the join price below: 399 − 268 = 131.
        rule.onNodeWithText("原价 ¥399 · 抵扣后 ¥131").assertExists()
        rule.onNodeWithText("加入签证管家 ¥268").performClick()
        // Each check consumes one recorded start, so the second call below checks the other
        // entry's own start rather than this one again.
        assertPaymentPageOpened()
        rule.onNodeWithContentDescription("返回").performClick()
        rule.waitForIdle()
        // Going back leaves the deduction page, so its title is gone.
        rule.onNodeWithText("代办服务抵扣").assertDoesNotExist()

        clickInList("即将上线")
        assertPaymentPageOpened()
    }

    private fun assertPaymentPageOpened() {
        // Robolectric records activity starts on the shadow application. nextStartedActivity
        // removes and returns the oldest one, or null when none was started, which makes the next
        // line fail.
        val intent = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://shop.example/pay/folder-service", intent.dataString)
    }

    @Test
    fun passportPowerFromProfileCountsOnlyTheOwnersVisas() {
        val own = visa("jp", "日本")
        val kids = visa("us", "美国", memberId = "kid")
        storage.addRecord(own)
        storage.addRecord(kids)
        val ownCount = PassportPowerCalculator.calculate(listOf(own)).totalAccessibleCount
        // Guard for the test itself: if the member's visa did not change the total, the screen
        // could not show whether it was excluded.
        assertNotEquals(ownCount, PassportPowerCalculator.calculate(listOf(own, kids)).totalAccessibleCount)
        unlockFullVersion(rule.activity)
        openProfile()
        clickInList("查看护照通行力")
        rule.onNodeWithText("凭现有签证可通行").assertExists()
        // The number shown must be the total for the owner's visa alone.
        rule.onNodeWithText("$ownCount").assertExists()
    }
}
