package com.tellelin.app.ui.screens.pages

import androidx.compose.runtime.MutableState

// Writes a new text value into a state holder of the trip detail screen.
private fun setTripDetailState(state: MutableState<String>, value: String) {
    // Composables that read this state recompose when the written value counts as changed.
    state.value = value
}
