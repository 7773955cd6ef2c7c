/*
 * Compose UI tests run the whole MainActivity under Robolectric to check the paid-feature gate,
 * reached from the Profile tab. A gated entry sets FullVersionService.paywallSource and shows the
 * paywall sheet, and back clears it. An unpaid purchase or a restore with nothing to find leaves
 * the free state. A paid purchase stores license_token in the tellelin_activation preferences and
 * unlocks the gated screens. The tests read and set FullVersionService's global values directly.
 * AppStateRule is the outer rule, so its setup runs before the activity launches and its teardown
 * after the activity finishes.
 */
package com.tellelin.app.ui.fullversion

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.espresso.Espresso
import com.tellelin.app.AppStateRule
import com.tellelin.app.MainActivity
import com.tellelin.app.billing.BillingStandIn
import com.tellelin.app.data.fullversion.FullVersionService
import com.tellelin.app.unlockFullVersion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Paywall, purchase, restore and gated screens, driven from MainActivity's Profile tab. */
@RunWith(RobolectricTestRunner::class)
class FullVersionTest {
    /**
     * Not annotated itself: it runs inside the chain below.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppStateRule()).around(compose)

    /**
     * A getter, so after recreate() it reads the preferences through the current activity.
     */
    private val activation get() =
        compose.activity.getSharedPreferences("tellelin_activation", Context.MODE_PRIVATE)

    /** Pulls the paywall sheet up to full height, as a swipe on its handle does. */
    private fun expandSheet() {
        compose.onNodeWithContentDescription("Drag handle").performSemanticsAction(SemanticsActions.Expand)
    }

    /**
     * Switches to Profile and scrolls the scrollable container until a node with the text exists,
     * then taps it, because the entry may lie below the visible area.
     */
    private fun profile(text: String) {
        compose.onNodeWithText("Profile").performClick()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performClick()
    }

    @Test
    fun gatedActionOpensPaywallAndDismissClosesIt() {
        profile("查看护照通行力")
        compose.onNodeWithText("签证夹 · 完整版").assertIsDisplayed()
        // The gated entry names itself as the paywall source.
        assertEquals("passport_power", FullVersionService.paywallSource.value)

        // Back closes the sheet and clears the source, and the Profile entry is shown again.
        Espresso.pressBack()
        compose.onNodeWithText("签证夹 · 完整版").assertDoesNotExist()
        assertNull(FullVersionService.paywallSource.value)
        compose.onNodeWithText("查看护照通行力").assertIsDisplayed()
    }

    @Test
    fun buyingUnpaidShowsItsMessageAndUnlocksNothing() {
        profile("升级完整版")
        expandSheet()
        // Unpaid: a message appears, the purchasing flag drops back, and no token is written.
        compose.onNodeWithText("购买完整版 ¥18").performClick()
        compose.onNodeWithText("支付未完成，完整版未解锁").performScrollTo().assertIsDisplayed()
        assertFalse(FullVersionService.hasFullVersion.value)
        assertFalse(FullVersionService.isPurchasing.value)
        assertNull(activation.getString("license_token", null))
    }

    @Test
    fun restoreWithoutPurchaseFindsNothing() {
        profile("恢复购买")
        compose.onNodeWithText("未找到可恢复的购买记录").assertIsDisplayed()
        compose.onNodeWithText("签证夹 · 免费版").assertIsDisplayed()
        assertFalse(FullVersionService.hasFullVersion.value)
    }

    @Test
    fun paidPurchaseUnlocksStatusCardSheetAndGatedScreen() {
        // With paid set, the purchase below completes and unlocks.
        BillingStandIn.paid = true
        profile("查看护照通行力")
        expandSheet()
        compose.onNodeWithText("购买完整版 ¥18").performClick()
        assertTrue(FullVersionService.hasFullVersion.value)
        assertTrue(activation.getString("license_token", null) != null)
        // A successful purchase closes the paywall by clearing its source.
        assertNull(FullVersionService.paywallSource.value)

        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("完整版 · 已拥有"))
        compose.onNodeWithText("全家证件、出发前核查、申根 90/180、通行力估算已解锁").assertIsDisplayed()
        compose.onNodeWithText("升级完整版").assertDoesNotExist()

        // Opened directly while owned, the paywall shows the owned message instead of the buy
        // button. Clearing the source by hand closes it.
        FullVersionService.presentPaywall("profile")
        expandSheet()
        compose.onNodeWithText("你已拥有完整版").assertIsDisplayed()
        compose.onNodeWithText("购买完整版 ¥18").assertDoesNotExist()
        FullVersionService.paywallSource.value = null

        profile("查看护照通行力")
        // Once unlocked, the entry opens its screen directly: the entry is gone and no paywall
        // source is set.
        compose.onNodeWithText("查看护照通行力").assertDoesNotExist()
        assertNull(FullVersionService.paywallSource.value)
    }

    @Test
    fun startReadsStoredTokenAndRestoreFindsPaidOrder() {
        // A stored token alone makes the app start in the full version after the activity is
        // recreated.
        activation.edit().putString("license_token", "stored").commit()
        compose.activityRule.scenario.recreate()
        assertTrue(FullVersionService.hasFullVersion.value)

        unlockFullVersion(compose.activity)
        // With the token removed the app starts free, yet restore still finds what
        // unlockFullVersion left and brings the full version back.
        activation.edit().remove("license_token").commit()
        compose.activityRule.scenario.recreate()
        assertFalse(FullVersionService.hasFullVersion.value)
        profile("恢复购买")
        compose.onNodeWithText("已恢复完整版").assertIsDisplayed()
        compose.onNodeWithText("完整版 · 已拥有").assertIsDisplayed()
    }
}
