/*
 * Shows a three-tab bottom navigation whose screens all share one StorageService. A single saved
 * integer picks which of the documents, trips or profile screens fills the scaffold body. The same
 * integer is turned into a string key for the assistant overlay, and the overlay's route callback
 * writes back to it. So both the navigation bar and the overlay can switch tabs. A paywall host is
 * drawn last in the same box.
 */
package com.tellelin.app.ui.screens.root

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Luggage
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.valnofen.shared.assistant.AigoAssistantOverlay
import com.tellelin.app.data.storage.StorageService
import com.tellelin.app.ui.fullversion.FullVersionPaywallHost
import com.tellelin.app.ui.screens.documents.DocumentsScreen
import com.tellelin.app.ui.screens.profile.ProfileScreen
import com.tellelin.app.ui.screens.trips.TripsScreen
import com.tellelin.app.ui.theme.bg
import com.tellelin.app.ui.theme.cream

@Composable
fun FolderRootScreen(storage: StorageService) {
    // rememberSaveable keeps the selected tab across configuration changes; 0 is Documents, 1 is
    // Trips and 2 is Profile.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    Scaffold(
        containerColor = bg,
        bottomBar = {
            NavigationBar(containerColor = cream) {
                NavigationBarItem(selected = tab == 0, onClick = { tab = 0 }, icon = { Icon(Icons.Default.Folder, "Documents") }, label = { Text("Documents") })
                NavigationBarItem(selected = tab == 1, onClick = { tab = 1 }, icon = { Icon(Icons.Default.Luggage, "Trips") }, label = { Text("Trips") })
                NavigationBarItem(selected = tab == 2, onClick = { tab = 2 }, icon = { Icon(Icons.AutoMirrored.Filled.Chat, "Profile") }, label = { Text("Profile") })
            }
        },
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // Any value other than 0 or 1 falls through to ProfileScreen, matching the else branch
            // of the key mapping below.
            when (tab) {
                0 -> DocumentsScreen(storage)
                1 -> TripsScreen(storage)
                else -> ProfileScreen(storage)
            }
            // For example, tab 1 gives "trips" and tab 2 gives "profile".
            val currentTabKey = when (tab) { 0 -> "documents"; 1 -> "trips"; else -> "profile" }
            // The route callback ignores its last two arguments. Unknown routes reset to
            // Documents: "member-service" gives 2, "journey" gives 1 and "settings" gives 0.
            AigoAssistantOverlay(
                enabled = true,
                platformTag = "zmlg123",
                currentTabKey = currentTabKey,
                memberService = "",
                journeyGuardian = "",
                onNavigateRoute = { route, _, _ ->
                    tab = when (route) {
                        "journey", "journey_guardian" -> 1
                        "member", "member_service", "member-service", "profile" -> 2
                        else -> 0
                    }
                },
            )
            // Drawn after the overlay inside the Box, so it sits above both the tab content and
            // the overlay.
            FullVersionPaywallHost()
        }
    }
}
