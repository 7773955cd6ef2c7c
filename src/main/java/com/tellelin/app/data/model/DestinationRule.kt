/*
 * Holds one destination's entry rules. DestinationRuleSet.ruleFor returns it by destination id,
 * falling back to the shared "schengen" entry for listed Schengen ids.
 */
package com.tellelin.app.data.model

/**
 * Only name has no default value; every field after flag is nullable and defaults to null, so an
 * unset requirement stays null.
 */
data class DestinationRule(
    val name: String,
    val flag: String = "",
    val passportValidity: PassportValidityRule? = null,
    val chineseAccess: String? = null,
    val visaFreeStayDays: Int? = null,
    val visaMustCoverExit: Boolean? = null,
    val arrivalRegistration: ArrivalRegistration? = null,
    val returnTicketRequired: Boolean? = null,
    val acceptsVisaOnRetiredPassport: Boolean? = null,
    val emergency: EmergencyContacts? = null,
    val embassy: List<EmbassyContact>? = null,
    val note: String? = null,
    val sourceUrls: List<String>? = null,
    val verifiedAt: String? = null,
)
