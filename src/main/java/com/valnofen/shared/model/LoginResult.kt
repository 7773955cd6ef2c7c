package com.valnofen.shared.model

import kotlinx.serialization.Serializable

// ============================================================
// Auth
// ============================================================

@Serializable
data class LoginResult(
    val userId: String,
    val token: String,
    val expiresIn: Int? = null,
    val user: AigoUser? = null,
)
