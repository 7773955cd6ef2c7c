/*
 * Names a registration with its link; null leaves lead days unset.
 */
package com.tellelin.app.data.model

data class ArrivalRegistration(
    val name: String,
    val url: String,
    val leadDays: Int? = null,
    val required: Boolean? = null
)
