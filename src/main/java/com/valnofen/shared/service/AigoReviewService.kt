/*
 * Gates the Play in-app review flow with an in-memory session flag and a timestamp kept in
 * SharedPreferences. Both are written only inside the completion listener of a successful
 * requestReviewFlow, so a failed request leaves the next call still eligible.
 */
package com.valnofen.shared.service

import android.app.Activity
import android.content.Context
import com.google.android.play.core.review.ReviewManagerFactory

/** Prompts for an in-app Play review, at most once per week. */
object AigoReviewService {

    private const val PREFS = "aigo_review"
    private const val KEY_LAST_PROMPT = "last_prompt_ms"
    private const val MIN_INTERVAL_MS = 7L * 24 * 60 * 60 * 1000 // 7 days

    /**
     * Resets on each process start; only the stored timestamp carries across launches.
     */
    private var hasPromptedThisSession: Boolean = false

    fun promptIfEligible(activity: Activity) {
        if (hasPromptedThisSession) return
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val lastPrompt = prefs.getLong(KEY_LAST_PROMPT, 0L)
        // With no stored timestamp, lastPrompt is 0 and the difference is the full epoch time, so
        // the first call passes.
        if (System.currentTimeMillis() - lastPrompt < MIN_INTERVAL_MS) return

        val manager = ReviewManagerFactory.create(activity)
        manager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                manager.launchReviewFlow(activity, task.result)
                hasPromptedThisSession = true
                prefs.edit().putLong(KEY_LAST_PROMPT, System.currentTimeMillis()).apply()
            }
        }
    }
}
