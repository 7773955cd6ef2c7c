/*
 * Turns the visa record list into delayed one-off WorkManager jobs that later post expiry
 * reminders through VisaExpiryWorker. rescheduleAll ensures the notification channel exists,
 * cancels every job carrying the shared tag, then enqueues one job per record whose reminder time
 * is still in the future. Each job is keyed by a unique name built from the record id and carries
 * a prebuilt title and body as input data, which the worker reads back using the same keys.
 */
package com.tellelin.app.data.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.tellelin.app.data.model.VisaRecord
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Schedules local notifications for each visa's expiry date using WorkManager.
 */
@Singleton
class VisaExpiryNotificationService @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * This runs on every reschedule; creating a channel whose id already exists does not reset the
     * importance the user chose for it.
     */
    fun ensureChannel() {
        val mgr = context.getSystemService(NotificationManager::class.java) ?: return
        val channel = NotificationChannel(
            CHANNEL_ID,
            "签证到期提醒",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "签证到期前提醒"
        }
        mgr.createNotificationChannel(channel)
    }

    /**
     * Cancels all previously scheduled reminders and reschedules based on the
     * current records list. Safe to call on every list change.
     */
    fun rescheduleAll(records: List<VisaRecord>) {
        ensureChannel()
        val workManager = WorkManager.getInstance(context)
        // Cancel all expiry work (use tag so we don't touch other workers).
        workManager.cancelAllWorkByTag(TAG)

        for (record in records) {
            if (!record.reminderEnabled) continue
            // The clock is read again for each record, so both checks below compare against the
            // same moment.
            val now = System.currentTimeMillis()
            if (record.expiryDateMillis <= now) continue  // already expired

            // Converting to Long before multiplying keeps the product in Long arithmetic; for
            // example, expiry 10 days away with 3 reminder days gives a trigger 7 days out, a
            // delay of 604,800,000 ms.
            val triggerAt = record.expiryDateMillis -
                (record.reminderDaysBefore.toLong() * 24 * 60 * 60 * 1000)

            // For example, expiry 2 days away with 3 reminder days puts the trigger in the past,
            // so that record gets no reminder.
            if (triggerAt <= now) continue  // already within reminder window

            val delayMs = triggerAt - now
            val uniqueName = workName(record.id)

            val data = Data.Builder()
                .putString(KEY_TITLE, "签证即将到期")
                .putString(KEY_BODY, "${record.flagEmoji} ${record.countryName}签证将在 ${record.reminderDaysBefore} 天后到期（${record.formattedExpiryDate()}）")
                .build()

            val request = OneTimeWorkRequest.Builder(VisaExpiryWorker::class.java)
                .addTag(TAG)
                .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
                .setInputData(data)
                .build()

            // With REPLACE, two records sharing an id leave only the job for the later one in the
            // list.
            workManager.enqueueUniqueWork(
                uniqueName,
                ExistingWorkPolicy.REPLACE,
                request,
            )
        }
    }

    /** Cancels all pending expiry reminders. */
    fun cancelAll() {
        WorkManager.getInstance(context).cancelAllWorkByTag(TAG)
    }

    companion object {
        const val CHANNEL_ID = "visa_expiry"
        const val TAG = "visa_expiry_work"
        const val KEY_TITLE = "title"
        const val KEY_BODY = "body"

        /**
         * Unique work name per record id.
         */
        fun workName(id: String): String = "visa_expiry_$id"
    }
}
