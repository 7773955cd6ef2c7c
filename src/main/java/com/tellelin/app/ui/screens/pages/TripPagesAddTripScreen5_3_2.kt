package com.tellelin.app.ui.screens.pages

import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.tellelin.app.ui.theme.AeroColors

@Composable
internal fun TripPagesAddTripScreen5_3_2(hasExit: MutableState<Boolean>) {
    // Switching off keeps the exit value, but save then stores a null exit date.
    Switch(hasExit.value, { hasExit.value = it }, colors = SwitchDefaults.colors(checkedTrackColor = AeroColors.primary))
}
