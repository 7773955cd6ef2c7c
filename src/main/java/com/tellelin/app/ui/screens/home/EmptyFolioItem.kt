/*
 * Supplies the lazy-list row shown for an empty folio and connects the empty block's two callbacks
 * to screen state owned by the caller. Writing to these shared MutableState holders is how the row
 * changes what the rest of the home screen shows.
 */
package com.tellelin.app.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.data.service.VisaExpiryNotificationService
import com.tellelin.app.data.storage.StorageService
import com.tellelin.app.ui.FolderAnalytics
import com.tellelin.app.ui.components.EmptyFolioBlock

/**
 * Empty-state item: the primary action opens the add form, the secondary one loads sample
 * visa data into [storage] and [records].
 */
internal class EmptyFolioItem(
    private val storage: StorageService,
    private val expiry: VisaExpiryNotificationService,
    private val editing: MutableState<VisaRecord?>,
    private val route: MutableState<HomeRoute>,
    private val records: MutableState<List<VisaRecord>>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // onAdd clears editing before switching the route to Add, so no record left over from an
        // earlier edit stays selected. onLoadSample hands storage, expiry and records to
        // injectSampleVisaData.
        EmptyFolioBlock(
            onAdd = {
                FolderAnalytics.track("add_visa_cta", page = "home")
                editing.value = null
                route.value = HomeRoute.Add
            },
            onLoadSample = {
                injectSampleVisaData(storage, expiry, records)
            },
        )
    }
}
