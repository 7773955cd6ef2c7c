/*
 * Stores the first-launch time in private SharedPreferences and, at a named success moment,
 * requests a Google Play in-app review. completionMoment calls noteLaunch first, so the age check
 * always has a timestamp; it goes on only once the install is three days old and that moment has
 * never been asked.
 */
package com.tellelin.app.ui.fullversion

import android.app.Activity
import android.content.Context

import com.google.android.play.core.review.ReviewManagerFactory
import com.tellelin.app.data.service.FolderTracking

/**
 * 在 APP 自己的「成功瞬间」之后调用 Google Play 内置的 `ReviewManager`，
 * 由 Play 自己决定是否真的出星级弹层。
 *
 * 调用条件（任何一条不满足则不触发）：
 *  - 用户首次启动 APP 已 ≥ 3 天
 *  - 同一 moment 只触发一次（记录在 SharedPreferences 中）
 */
object ZhenggaiReviewPrompt {
    private const val PREFS = "zhenggai_review"
    private const val FIRST = "first_launch_at"
    private const val ASKED = "asked."
    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which is three days.
     */
    private const val MIN_AGE = 3L * 24 * 60 * 60 * 1000L

    fun noteLaunch(ctx: Context) {
        val p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (!p.contains(FIRST)) p.edit().putLong(FIRST, System.currentTimeMillis()).apply()
    }

    fun completionMoment(activity: Activity, moment: String) {
        noteLaunch(activity)
        val p = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val firstLaunch = p.getLong(FIRST, System.currentTimeMillis())
        if (System.currentTimeMillis() - firstLaunch < MIN_AGE) return
        if (p.getBoolean(ASKED + moment, false)) return
        // The flag is set before the Play request, so a failed request still counts as asked and
        // is not retried.
        p.edit().putBoolean(ASKED + moment, true).apply()

        val manager = ReviewManagerFactory.create(activity)
        manager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                manager.launchReviewFlow(activity, task.result)
                FolderTracking.track("button_click", "review_prompt",
                    mapOf("event" to "review_request", "moment" to moment))
            }
        }
    }
}
