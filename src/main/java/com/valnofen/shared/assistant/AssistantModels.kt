/*
 * Turns a JSON payload into an AssistantStore that holds only enabled cards, then narrows and
 * ranks those cards. Callers parse with toAssistantStore, filter with forApp, and pass the
 * resulting list to suggest for tag-based ranking or to search for text matching.
 */
package com.valnofen.shared.assistant

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.toAssistantStore(): AssistantStore {
    // 兼容两种外层：{data:{version,cards}} 与 {version,cards}。
    val storeJson = if (has("data") && optJSONObject("data") != null) optJSONObject("data")!! else this
    val cardsJson = storeJson.optJSONArray("cards") ?: JSONArray()
    // 停用的卡片直接跳过，不解析其内容
    val cards = (0 until cardsJson.length()).mapNotNull { i ->
        val cardJson = cardsJson.getJSONObject(i)
        // A missing "enabled" field defaults to true, so only explicitly disabled cards are
        // dropped; every parsed card therefore carries enabled = true.
        if (!cardJson.optBoolean("enabled", true)) return@mapNotNull null
        // Without a "tags" object, all three tag lists come out empty, and suggest then treats the
        // card as destination-neutral.
        val tags = cardJson.optJSONObject("tags") ?: JSONObject()
        val linksJson = cardJson.optJSONArray("links") ?: JSONArray()
        AssistantCard(
            id = cardJson.optString("id"),
            app = cardJson.optString("app", "visa"),
            question = cardJson.optString("question"),
            keywords = stringList(cardJson.optJSONArray("keywords")),
            summary = cardJson.optString("summary"),
            bullets = stringList(cardJson.optJSONArray("bullets")),
            links = (0 until linksJson.length()).map { j ->
                val linkJson = linksJson.getJSONObject(j)
                val paramsJson = linkJson.optJSONObject("params")
                // Blank "subpage" and "style" become null, and every param value is read as a
                // string through optString.
                AssistantLink(
                    title = linkJson.optString("title"),
                    route = linkJson.optString("route"),
                    subpage = linkJson.optString("subpage").ifBlank { null },
                    params = if (paramsJson == null) emptyMap() else buildMap { paramsJson.keys()?.forEach { key -> put(key, paramsJson.optString(key)) } },
                    style = linkJson.optString("style").ifBlank { null },
                )
            },
            destinations = stringList(tags.optJSONArray("destination")),
            pages = stringList(tags.optJSONArray("page")),
            stages = stringList(tags.optJSONArray("stage")),
            priority = cardJson.optInt("priority"),
            enabled = true,
        )
    }
    // A missing "version" yields 0.
    return AssistantStore(version = storeJson.optInt("version"), cards = cards)
}

/**
 * A missing array yields an empty list.
 */
private fun stringList(array: JSONArray?): List<String> {
    if (array == null) return emptyList()
    return (0 until array.length()).map { array.optString(it) }
}

/** 当前 app 可用的卡片（app="all"/"*" 通配亦保留）。 */
fun AssistantStore.forApp(appId: String): List<AssistantCard> =
    cards.filter { it.app == appId || it.app == "*" || it.app == "all" }

/**
 * 精准推荐：按当前页面/目的地/阶段给候选卡片打分排序，取前 3 张。
 * 标签"加分不硬筛"——标签缺失不排除，匹配越多越靠前；目的地标签为空视为通用加小分。
 */
fun List<AssistantCard>.suggest(page: String, destination: String, stage: String): List<AssistantCard> {
    val lowerPage = page.lowercase(); val lowerDestination = destination.lowercase(); val lowerStage = stage.lowercase()
    return map { card ->
        var score = card.priority / 10
        // Matching is substring in either direction: page "visa_detail" matches tag "visa", and
        // tag "visa" matches page "vis".
        if (lowerPage.isNotBlank() && card.pages.any { it.lowercase().let { tag -> lowerPage.contains(tag) || tag.contains(lowerPage) } }) score += 50
        // An empty destination list earns +10 even when no destination is given. A matching
        // destination earns +30 instead, never both.
        if (card.destinations.isEmpty()) score += 10
        else if (lowerDestination.isNotBlank() && card.destinations.any { it.lowercase().let { tag -> lowerDestination.contains(tag) || tag.contains(lowerDestination) } }) score += 30
        if (lowerStage.isNotBlank() && card.stages.any { it.lowercase().let { tag -> lowerStage.contains(tag) || tag.contains(lowerStage) } }) score += 20
        card to score
    }.sortedByDescending { it.second }.map { it.first }.take(3)
}

/** 搜索：按问题与关键词做子串匹配，按优先级取前 5 张。 */
fun List<AssistantCard>.search(query: String): List<AssistantCard> {
    val q = query.trim().lowercase()
    // A blank query returns no cards rather than all of them.
    if (q.isEmpty()) return emptyList()
    return this.filter { card ->
        val hay = (listOf(card.question) + card.keywords).joinToString(" ").lowercase()
        hay.contains(q)
    }.sortedByDescending { it.priority }.take(5)
}
