/*
 * Holds a fixed catalogue of visa countries and provides a grouped view sectioned by region.
 * allCountries sets the flat order. groupedByRegion buckets that list by region string and emits
 * the buckets in a fixed region order.
 */
package com.tellelin.app.data.model

/**
 * The region value must exactly equal one of the labels in groupedByRegion's order list, or the
 * entry is left out of the grouped view.
 */
data class VisaCountryOption(
    val id: String,
    val name: String,
    val flag: String,
    val region: String
) {
    companion object {
        /**
         * groupBy keeps first-seen order, so entries keep this order inside their region section,
         * and the Hong Kong, Macau and Taiwan entries lead both views. Ids are not checked for
         * duplicates.
         */
        val allCountries = listOf(
            // 港澳台（放在最前面）
            VisaCountryOption("hk", "中国香港", "🇭🇰", "港澳台"),
            VisaCountryOption("mo", "中国澳门", "🇲🇴", "港澳台"),
            VisaCountryOption("tw", "中国台湾", "🇹🇼", "港澳台"),

            // 东亚
            VisaCountryOption("jp", "日本", "🇯🇵", "东亚"),
            VisaCountryOption("kr", "韩国", "🇰🇷", "东亚"),

            // 东南亚
            VisaCountryOption("sg", "新加坡", "🇸🇬", "东南亚"),
            VisaCountryOption("th", "泰国", "🇹🇭", "东南亚"),
            VisaCountryOption("my", "马来西亚", "🇲🇾", "东南亚"),
            VisaCountryOption("vn", "越南", "🇻🇳", "东南亚"),
            VisaCountryOption("ph", "菲律宾", "🇵🇭", "东南亚"),
            VisaCountryOption("id", "印度尼西亚", "🇮🇩", "东南亚"),
            VisaCountryOption("kh", "柬埔寨", "🇰🇭", "东南亚"),
            VisaCountryOption("la", "老挝", "🇱🇦", "东南亚"),
            VisaCountryOption("mm", "缅甸", "🇲🇲", "东南亚"),
            VisaCountryOption("bn", "文莱", "🇧🇳", "东南亚"),

            // 南亚
            VisaCountryOption("in", "印度", "🇮🇳", "南亚"),
            VisaCountryOption("np", "尼泊尔", "🇳🇵", "南亚"),
            VisaCountryOption("lk", "斯里兰卡", "🇱🇰", "南亚"),
            VisaCountryOption("mv", "马尔代夫", "🇲🇻", "南亚"),

            // 北美
            VisaCountryOption("us", "美国", "🇺🇸", "北美"),
            VisaCountryOption("ca", "加拿大", "🇨🇦", "北美"),
            VisaCountryOption("mx", "墨西哥", "🇲🇽", "北美"),

            // 南美
            VisaCountryOption("br", "巴西", "🇧🇷", "南美"),
            VisaCountryOption("ar", "阿根廷", "🇦🇷", "南美"),
            VisaCountryOption("cl", "智利", "🇨🇱", "南美"),
            VisaCountryOption("pe", "秘鲁", "🇵🇪", "南美"),

            // 欧洲
            VisaCountryOption("schengen", "申根区", "🇪🇺", "欧洲"),
            VisaCountryOption("de", "德国", "🇩🇪", "欧洲"),
            VisaCountryOption("gb", "英国", "🇬🇧", "欧洲"),
            VisaCountryOption("ie", "爱尔兰", "🇮🇪", "欧洲"),
            VisaCountryOption("ru", "俄罗斯", "🇷🇺", "欧洲"),

            // 大洋洲
            VisaCountryOption("au", "澳大利亚", "🇦🇺", "大洋洲"),
            VisaCountryOption("nz", "新西兰", "🇳🇿", "大洋洲"),
            VisaCountryOption("pg", "巴布亚新几内亚", "🇵🇬", "大洋洲"),

            // 中东
            VisaCountryOption("ae", "阿联酋", "🇦🇪", "中东"),
            VisaCountryOption("tr", "土耳其", "🇹🇷", "中东"),
            VisaCountryOption("qa", "卡塔尔", "🇶🇦", "中东"),

            // 非洲
            VisaCountryOption("eg", "埃及", "🇪🇬", "非洲"),
            VisaCountryOption("za", "南非", "🇿🇦", "非洲")
        )

        /**
         * Regrouped on every read; nothing is cached.
         */
        val groupedByRegion: List<Pair<String, List<VisaCountryOption>>> get() {
            // A region used in allCountries but missing from this list never appears in the
            // grouped result.
            val regionOrder = listOf("港澳台", "东亚", "东南亚", "南亚", "北美", "南美", "欧洲", "大洋洲", "中东", "非洲")
            // Each map value keeps allCountries order; for example, 东亚 maps to [jp, kr].
            val grouped = allCountries.groupBy { it.region }
            // Walking regionOrder rather than the map fixes the section order. A listed region
            // with no countries returns null and is skipped, so it never becomes an empty section.
            return regionOrder.mapNotNull { region ->
                grouped[region]?.let { region to it }
            }
        }
    }
}
