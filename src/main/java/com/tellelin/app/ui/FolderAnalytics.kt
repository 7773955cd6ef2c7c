/*
 * Forwards a button action and page pair to FolderTracking's button tracking.
 */
package com.tellelin.app.ui

import com.tellelin.app.data.service.FolderTracking

object FolderAnalytics {
    fun track(action: String, page: String) {
        FolderTracking.trackButton(action, page)
    }
}
