package com.valnofen.shared.ui

/**
 * 引导页配置
 *
 * @param title 标题
 * @param description 描述
 * @param emoji 图标emoji
 */
data class OnboardingPage(
    val title: String,
    val description: String,
    val emoji: String
)
