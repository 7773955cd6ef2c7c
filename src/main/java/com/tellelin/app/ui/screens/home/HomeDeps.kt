/*
 * Gives the home screen its visa-expiry notification service and storage service through accessor
 * functions.
 */
package com.tellelin.app.ui.screens.home

import com.tellelin.app.data.service.VisaExpiryNotificationService
import com.tellelin.app.data.storage.StorageService

interface HomeDeps {
    fun expiry(): VisaExpiryNotificationService
    fun storage(): StorageService
}
