/*
 * Adds a settings button to the home top bar that switches the screen by writing the shared route
 * state.
 */
package com.tellelin.app.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun RowScope.HomeTopBarActions(route: MutableState<HomeRoute>) {
    IconButton(
        onClick = { route.value = HomeRoute.Settings },
        content = HomeTopBarIcons.settingsIcon
    )
}
