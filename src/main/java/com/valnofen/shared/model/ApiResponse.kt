/*
 * Generic serializable envelope pairing a success flag with an optional payload, message and
 * error.
 */
package com.valnofen.shared.model

import kotlinx.serialization.Serializable

@Serializable
data class ApiResponse<T>(
    val success: Boolean,
    val data: T? = null,
    val message: String? = null,
    val error: String? = null,
)
