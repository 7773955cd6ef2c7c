/*
 * Bundles a menu entry's label, its click handler and a destructive flag that defaults to false.
 */
package com.tellelin.app.ui.screens.pages

data class MenuAction(
    val label: String,
    val destructive: Boolean = false,
    val onClick: () -> Unit
)
