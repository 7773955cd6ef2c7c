/*
 * Tests how MainActivity handles unlock deep links with the licence gate in place. Each test
 * builds its own activity through Robolectric, with onboarding marked done. They cover the code
 * shown upper-cased, the activate button needing eight characters, a link arriving through
 * onNewIntent, and links that must not open the gate. A stored licence token is also expected to
 * skip the gate.
 */
package com.tellelin.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** The tellelin://app/unlock?code= link and the licence gate in front of the app. */
@RunWith(RobolectricTestRunner::class)
class UnlockLinkTest {
    /**
     * An empty rule, because every test builds its activity itself with the intent it needs.
     */
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(AppStateRule()).around(compose)

    private fun link(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    /**
     * setup() drives the activity through create, start and resume, so composition has run before
     * the assertions.
     */
    private fun launch(intent: Intent?): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    @Test
    fun linkOpensGateWithUpperCasedCodeAndActivationAgainstTheRefusingServerFails() {
        // The code is given in lower case; the gate must show it as ABCD2345.
        launch(link("tellelin://app/unlock?code=abcd2345"))
        compose.onNodeWithText("签证夹需要激活").assertExists()
        compose.onNode(hasText("ABCD2345")).assertExists()
        // Activation is asynchronous, so the test waits up to 15 seconds for the failure text; the
        // tabs must stay hidden.
        compose.waitUntil(15_000) {
            compose.onAllNodes(hasText("激活失败，请检查网络或联系管理员。")).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Documents").assertDoesNotExist()
    }

    @Test
    fun activateStaysDisabledUnderEightCharacters() {
        // Three characters, shown upper-cased, leave the activate button disabled.
        launch(link("tellelin://app/unlock?code=abc"))
        compose.onNode(hasText("ABC")).assertExists()
        compose.onNodeWithText("激活").assertIsNotEnabled()
    }

    @Test
    fun linkArrivingThroughOnNewIntentOpensTheGate() {
        val controller = launch(Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java))
        compose.onNodeWithText("Documents").assertExists()
        // The path is written "Unlock/" with a capital and a trailing slash, and the test still
        // expects the gate to open.
        controller.newIntent(link("tellelin://app/Unlock/?code=WXYZ6789"))
        compose.onNodeWithText("签证夹需要激活").assertExists()
    }

    @Test
    fun otherLinksOrAStoredTokenOpenNoGate() {
        // These three cases leave out the code, use host web, or use path lock; none may open the
        // gate.
        for (uri in listOf("tellelin://app/unlock", "tellelin://web/unlock?code=ABCD2345", "tellelin://app/lock?code=ABCD2345")) {
            val controller = launch(link(uri))
            compose.onNodeWithText("签证夹需要激活").assertDoesNotExist()
            // Each activity is torn down before the next launch, so only one activity is on screen
            // at a time.
            controller.pause().stop().destroy()
        }
        // A stored licence token makes even a valid unlock link go straight to the tabs.
        ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("tellelin_activation", Context.MODE_PRIVATE)
            .edit().putString("license_token", "stored").commit()
        launch(link("tellelin://app/unlock?code=ABCD2345"))
        compose.onNodeWithText("签证夹需要激活").assertDoesNotExist()
        compose.onNodeWithText("Documents").assertExists()
    }
}
