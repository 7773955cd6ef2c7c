/*
 * Runs process-wide setup when the application starts. It initialises the shared config and the
 * tracking services, ensures the notification channel exists and reschedules visa expiry
 * notifications from stored records. It then sends a one-time first-launch event.
 */
package com.tellelin.app

import androidx.work.Configuration
import com.valnofen.shared.config.AigoConfig
import com.valnofen.shared.service.AigoTrackingService
import com.tellelin.app.data.service.FolderTracking
import com.tellelin.app.data.service.VisaExpiryNotificationService
import com.tellelin.app.data.storage.StorageService
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp
class TelleLinApplication : Hilt_TelleLinApplication(), Configuration.Provider {
    // WorkManager initialises on demand from this where no InitializationProvider runs first
    // (Robolectric creates no content providers).
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    @Inject
    lateinit var expiryNotifications: VisaExpiryNotificationService

    @Inject
    lateinit var storage: StorageService

    override fun onCreate() {
        super.onCreate()
        // The config is initialised before the tracking services that follow.
        AigoConfig.init("folder")
        AigoTrackingService.init(this)
        FolderTracking.init(this)
        expiryNotifications.ensureChannel()
        // Rescheduling runs on every process start, using whatever visa records storage currently
        // holds.
        expiryNotifications.rescheduleAll(storage.loadVisaRecords())
        reportFirstLaunchIfNeeded()
    }

    private fun reportFirstLaunchIfNeeded() {
        val prefs = getSharedPreferences("tellelin_prefs", MODE_PRIVATE)
        // The flag is written only after track returns, so a process killed in between sends the
        // event again on the next launch.
        if (prefs.getBoolean("tellelin_has_reported_first_launch", false)) return
        FolderTracking.track(
            event = "app_first_launch",
            page = "launch",
            data = mapOf(
                "platform" to "android",
            ),
        )
        // apply writes the flag asynchronously.
        prefs.edit()
            .putBoolean("tellelin_has_reported_first_launch", true)
            .apply()
    }
}
