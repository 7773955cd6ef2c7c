package com.tellelin.app.ui.screens.pages

/**
 * Private, so only this file can use it; equality compares every field, highlights list included.
 */
private data class VisaServiceItem(
    val id: String,
    val country: String,
    val flag: String,
    val originalPrice: Int,
    val tag: String,
    val highlights: List<String>
)
