/*
 * Holds police and ambulance numbers for a DestinationRule; either may be null.
 */
package com.tellelin.app.data.model

data class EmergencyContacts(
    val police: String? = null,
    val ambulance: String? = null,
)
