/*
 * Supplies the items of the documents add menu: passport, visa and, only when isEmpty is true, a
 * sample-data entry. Each click first closes the menu through plusMenu and then goes through
 * requireFull. That call either writes a new destination pair to route or, when hasFull is false,
 * opens the paywall with a feature key.
 */
package com.tellelin.app.ui.screens.documents

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.tellelin.app.data.fullversion.FullVersionService

internal class DocumentsScreenMenuContent(private val hasFull: State<Boolean>, private val isEmpty: Boolean, private val plusMenu: MutableState<Boolean>, private val route: MutableState<Pair<String, String?>?>) {
    @Composable
    fun ColumnScope.Content() {
        // The remembered click lambdas are keyed on the hasFull State object, not its value. The
        // value is read at click time inside requireFull, so an upgrade takes effect without a new
        // lambda.
        DropdownMenuItem(
            text = { Text("护照") },
            onClick = remember(hasFull) {
                {
                    // The menu is closed before the check, so it also closes when the paywall
                    // opens instead.
                    plusMenu.value = false
                    requestAddPassport(route, hasFull)
                }
            },
        )
        DropdownMenuItem(
            text = { Text("签证") },
            onClick = remember(hasFull) {
                {
                    plusMenu.value = false
                    requestAddVisa(route, hasFull)
                }
            },
        )
        // isEmpty is a plain Boolean fixed when the object is built, so the sample entry only
        // shows or hides when the caller builds the object with a new value.
        if (isEmpty) {
            DropdownMenuItem(
                text = { Text("🎲 试用示例数据") },
                onClick = remember(hasFull) {
                    {
                        plusMenu.value = false
                        requireFull(hasFull, "sample") { route.value = "sample" to null }
                    }
                },
            )
        }
    }
}

/** Runs the action only with the full version; otherwise the paywall opens, tagged with the feature key. */
internal fun requireFull(hasFull: State<Boolean>, feature: String, action: () -> Unit) {
    // Example: with hasFull false and the key "add_visa", route is left untouched and
    // presentPaywall("add_visa") is called.
    if (hasFull.value) action() else FullVersionService.presentPaywall(feature)
}

/**
 * The second element of the route pair is null for both add routes.
 */
internal fun requestAddPassport(route: MutableState<Pair<String, String?>?>, hasFull: State<Boolean>) =
    requireFull(hasFull, "add_passport") { route.value = "addPassport" to null }

internal fun requestAddVisa(route: MutableState<Pair<String, String?>?>, hasFull: State<Boolean>) =
    requireFull(hasFull, "add_visa") { route.value = "addVisa" to null }
