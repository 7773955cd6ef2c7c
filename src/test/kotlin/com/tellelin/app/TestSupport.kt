package com.tellelin.app

import android.app.Activity
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.tellelin.app.billing.BillingStandIn
import com.tellelin.app.data.fullversion.FullVersionService
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * Put before createAndroidComposeRule<MainActivity>() (order = 0): marks onboarding as done
 * (unless [onboarded] is false) before MainActivity starts, closes a paywall sheet that an
 * earlier test left open (FullVersionService lives as long as the process), and leaves the
 * billing stand-in unpaid after each test.
 */
class AppStateRule(private val onboarded: Boolean = true) : ExternalResource() {
    override fun before() {
        // Paid is set back before the test too, in case a run ended without after().
        BillingStandIn.paid = false
        FullVersionService.paywallSource.value = null
        // commit() writes synchronously, so the flag is in place before the next rule launches
        // MainActivity.
        ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences("tellelin_prefs", Context.MODE_PRIVATE)
            .edit().putBoolean("tellelin_onboarding_done", onboarded).commit()
    }

    override fun after() {
        BillingStandIn.paid = false
    }
}

/** Buys the full version the way the paywall does, with the billing stand-in set to paid. */
fun unlockFullVersion(activity: Activity) {
    BillingStandIn.paid = true
    // getOrThrow turns a failed purchase result into an exception, so the calling test fails right
    // there.
    runBlocking { FullVersionService.purchase(activity, "test").getOrThrow() }
}
