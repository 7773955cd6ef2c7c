/*
 * Pairs a version number with a list of assistant cards in one value.
 */
package com.valnofen.shared.assistant

data class AssistantStore(
    val version: Int,
    val cards: List<AssistantCard>,
)
