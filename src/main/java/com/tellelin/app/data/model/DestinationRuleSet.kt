package com.tellelin.app.data.model

/**
 * 规则文档的根对象。
 */
data class DestinationRuleSet(
    val version: String = "0",
    val updatedAt: String = "",
    val destinations: Map<String, DestinationRule> = emptyMap(),
    val visaBasedAccess: Map<String, VisaBasedAccessRule> = emptyMap(),
) {
    /** 按目的地 id 取规则；未收录的申根国回落到通用 "schengen"。 */
    fun ruleFor(destinationId: String): DestinationRule? =
        destinations[destinationId] ?: if (destinationId in SCHENGEN_IDS) destinations["schengen"] else null
}
