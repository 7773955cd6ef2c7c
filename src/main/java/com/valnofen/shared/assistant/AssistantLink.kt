/*
 * Describes one navigation action of a card; a null or any style other than "secondary" counts as
 * primary.
 */
package com.valnofen.shared.assistant

/** 跳转动作。route 是 app 内路由。
 *  style="secondary" 表示次要项，其余均视为主要项。 */
data class AssistantLink(
    val title: String,
    val route: String,
    val subpage: String? = null,
    val params: Map<String, String> = emptyMap(),
    val style: String? = null,
) {
    val isPrimary: Boolean get() = style != "secondary"
}
