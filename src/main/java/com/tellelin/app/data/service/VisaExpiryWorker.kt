/*
 * Runs a scheduled expiry job by posting one notification on the visa_expiry channel, using the
 * title and body the scheduler stored in its input data. Tapping the notification opens
 * MainActivity and dismisses it.
 */
package com.tellelin.app.data.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.tellelin.app.MainActivity
import com.tellelin.app.R

/**
 * WorkManager worker that fires a local notification when a visa is approaching expiry.
 */
class VisaExpiryWorker(
    appContext: Context,
    params: WorkerParameters,
) : Worker(appContext, params) {

    /**
     * Fails without notifying if either input string is absent; otherwise returns success once
     * notify has been called.
     */
    override fun doWork(): Result {
        val title = inputData.getString(VisaExpiryNotificationService.KEY_TITLE) ?: return Result.failure()
        val body  = inputData.getString(VisaExpiryNotificationService.KEY_BODY)  ?: return Result.failure()

        val tapIntent = Intent(applicationContext, MainActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT means every reminder reuses one PendingIntent;
        // the intent has no extras, so updating it changes nothing.
        val pending = PendingIntent.getActivity(
            applicationContext,
            0,
            tapIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        val notification = NotificationCompat.Builder(applicationContext, VisaExpiryNotificationService.CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build()

        // Time-based ID so each reminder gets its own notification slot.
        val notifId = (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
        // The modulo keeps the millisecond clock within Int range, so toInt gives a non-negative
        // id; two reminders posted in the same millisecond share an id and the later replaces the
        // earlier.
        val mgr = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mgr.notify(notifId, notification)

        return Result.success()
    }
}
