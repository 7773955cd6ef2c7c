/*
 * Lists the access types a country entry can carry, each with a grouping rank and a Chinese label.
 */
package com.tellelin.app.data.model

enum class CountryAccessType {
    VISA_FREE,          // 免签
    VISA_ON_ARRIVAL,    // 落地签
    E_VISA,             // 电子签
    HELD_VISA,          // 持签通行
    TRANSIT_VISA;       // 有条件免签

    /** 分组排序值（HELD_VISA → VISA_FREE → VISA_ON_ARRIVAL → E_VISA → TRANSIT_VISA） */
    val sortOrder: Int get() = when (this) {
        VISA_FREE -> 1
        VISA_ON_ARRIVAL -> 2
        E_VISA -> 3
        // Rank 0 groups HELD_VISA first, though declared fourth; sorting by ordinal would put it
        // after E_VISA.
        HELD_VISA -> 0
        TRANSIT_VISA -> 4
    }

    /** 通行类型的中文显示名 */
    val displayName: String get() = when (this) {
        VISA_FREE -> "免签"
        VISA_ON_ARRIVAL -> "落地签"
        E_VISA -> "电子签"
        HELD_VISA -> "持签通行"
        TRANSIT_VISA -> "有条件免签"
    }
}
