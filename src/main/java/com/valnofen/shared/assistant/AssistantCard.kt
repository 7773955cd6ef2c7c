package com.valnofen.shared.assistant

/** 单张知识卡片。 */
data class AssistantCard(
    val id: String,
    val app: String,
    val question: String,
    val keywords: List<String>,
    val summary: String,
    val bullets: List<String>,
    val links: List<AssistantLink>,
    val destinations: List<String>,
    val pages: List<String>,
    val stages: List<String>,
    val priority: Int,
    val enabled: Boolean,
)
