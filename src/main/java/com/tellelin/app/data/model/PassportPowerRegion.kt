package com.tellelin.app.data.model

/**
 * displayName holds the Chinese label. Several regions share one icon name, and OCEANIA uses the
 * same one as the Asian regions.
 */
enum class PassportPowerRegion(val displayName: String, val icon: String) {
    EAST_ASIA("东亚", "globe.asia.australia"),
    SOUTHEAST_ASIA("东南亚", "globe.asia.australia"),
    SOUTH_ASIA("南亚", "globe.asia.australia"),
    CENTRAL_ASIA("中亚", "globe.asia.australia"),
    MIDDLE_EAST("中东", "globe.europe.africa"),
    EUROPE("欧洲", "globe.europe.africa"),
    AFRICA("非洲", "globe.europe.africa"),
    NORTH_AMERICA("北美洲", "globe.americas"),
    SOUTH_AMERICA("南美洲", "globe.americas"),
    OCEANIA("大洋洲", "globe.asia.australia"),
    CARIBBEAN("加勒比", "globe.americas");
}
