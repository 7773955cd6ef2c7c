/*
 * Immutable highlight entry; each instance gets a fresh random UUID by default.
 */
package com.tellelin.app.data.model

import java.util.UUID

data class VisaHighlight(
    val id: UUID = UUID.randomUUID(),
    val flag: String,
    val visaName: String,
    val rarityNote: String,
    val bonusNote: String,
)
