package com.valnofen.shared.model

import kotlinx.serialization.Serializable

/**
 * Aigo 用户模型
 */
@Serializable
data class AigoUser(
    val id: String,
    val phone: String,
    val nickname: String,
    val avatar: String,
    val apps: List<String>,
    val membershipTier: String,
    val membershipExpiry: String? = null,
    val createdAt: String,
)
