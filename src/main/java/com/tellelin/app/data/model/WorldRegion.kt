/*
 * Region options for filtering, including an ALL entry, each carrying a Chinese display label.
 */
package com.tellelin.app.data.model

enum class WorldRegion(val displayName: String) {
    ALL("全部"),
    ASIA("亚洲"),
    EUROPE("欧洲"),
    AMERICAS("美洲"),
    AFRICA("非洲"),
    OCEANIA("大洋洲"),
    MIDDLE_EAST("中东"),
}
