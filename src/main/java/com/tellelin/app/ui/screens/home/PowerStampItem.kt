package com.tellelin.app.ui.screens.home

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.tellelin.app.data.model.PassportPowerResult
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.ui.FolderAnalytics
import com.tellelin.app.ui.components.FolderShare
import com.tellelin.app.ui.components.PowerStampRow

/**
 * Passport power stamp row with the total accessible count. Tapping switches [route] to
 * `HomeRoute.Power`; the share action shares the power card for the current records.
 */
internal class PowerStampItem(
    private val result: PassportPowerResult,
    private val context: Context,
    private val route: MutableState<HomeRoute>,
    private val records: MutableState<List<VisaRecord>>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Arguments are positional: count, then the open action, then the share action. The share
        // lambda reads records.value only when tapped, so it shares the current list, while result
        // stays the value passed at construction.
        PowerStampRow(
            result.totalAccessibleCount,
            {
                FolderAnalytics.track("open_power", page = "home")
                route.value = HomeRoute.Power
            },
            { FolderAnalytics.track("share_power", page = "home"); FolderShare.sharePowerCard(context, result, records.value) },
        )
    }
}
