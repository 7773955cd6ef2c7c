/*
 * Computes a passport-strength result from a list of visa records. It starts from a fixed table of
 * 80 baseline destinations, then for each non-expired record adds one held-visa entry and that
 * visa's bonus destinations. The merged set is sorted and grouped by region, then scored into a
 * percentile, a tier and highlight cards. calculate drives the whole flow, while percentileRank,
 * prestigeTier and visaHighlights each rebuild the set of record country ids on their own and
 * share only schengenCountryIds and the same five-way test for US, Schengen, Canada, UK and
 * Australia. The Hong Kong and Macau lists are separate public tables that calculate does not
 * read.
 */
package com.tellelin.app.data.model

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Keeps no mutable state of its own; every calculate call builds a fresh working map from the
 * read-only tables below.
 */
object PassportPowerCalculator {
    /**
     * Ids treated as Schengen: the literal "schengen" plus 27 two-letter codes.
     * directAccessCountry and bonusCountries test this set before any per-country lookup, so any
     * of these ids is handled as one shared Schengen visa and never gets an entry of its own. The
     * three scoring helpers use an any-match against it, so several Schengen records still count
     * as a single headline visa.
     */
    private val schengenCountryIds = setOf(
        "schengen", "fr", "de", "it", "es", "nl", "ch", "se", "pt", "at",
        "be", "dk", "fi", "gr", "hu", "cz", "pl", "sk", "si", "ee",
        "lv", "lt", "lu", "mt", "is", "li", "hr", "no",
    )

    /**
     * Baseline every result starts from: 39 visa-free, 29 visa-on-arrival and 12 e-visa rows, 80
     * in all. That size is the baseline in percentileRank, so adding or removing a line here
     * shifts every percentile. Ids carry a _vf, _voa or _ev suffix and so never share a key with
     * held-visa or bonus entries. A country listed under two access types, such as Cambodia as
     * kh_voa and kh_ev, becomes two separate map keys, and each is counted.
     */
    val chinesePassportBaseCountries: List<AccessibleCountry> = buildList {
        // Arguments are positional: id, Chinese display name, flag, region, English name,
        // maximum-stay text, then an optional note and the isNew flag.
        addVisaFree("th_vf", "泰国", "🇹🇭", PassportPowerRegion.SOUTHEAST_ASIA, "Thailand", "60天", "永久免签")
        addVisaFree("my_vf", "马来西亚", "🇲🇾", PassportPowerRegion.SOUTHEAST_ASIA, "Malaysia", "30天")
        addVisaFree("sg_vf", "新加坡", "🇸🇬", PassportPowerRegion.SOUTHEAST_ASIA, "Singapore", "30天", "需填电子入境卡")
        addVisaFree("kz_vf", "哈萨克斯坦", "🇰🇿", PassportPowerRegion.CENTRAL_ASIA, "Kazakhstan", "30天")
        // The trailing true is isNew, passed positionally after the note; rows without it take the
        // helper's false default.
        addVisaFree("ph_vf", "菲律宾", "🇵🇭", PassportPowerRegion.SOUTHEAST_ASIA, "Philippines", "14天", "指定机场入境", true)
        addVisaFree("tr_vf", "土耳其", "🇹🇷", PassportPowerRegion.CENTRAL_ASIA, "Turkey", "90天", "180天内累计", true)
        addVisaFree("ge_vf", "格鲁吉亚", "🇬🇪", PassportPowerRegion.CENTRAL_ASIA, "Georgia", "30天")
        addVisaFree("am_vf", "亚美尼亚", "🇦🇲", PassportPowerRegion.CENTRAL_ASIA, "Armenia", "90天")
        addVisaFree("az_vf", "阿塞拜疆", "🇦🇿", PassportPowerRegion.CENTRAL_ASIA, "Azerbaijan", "30天")
        addVisaFree("uz_vf", "乌兹别克斯坦", "🇺🇿", PassportPowerRegion.CENTRAL_ASIA, "Uzbekistan", "30天")
        addVisaFree("bn_vf", "文莱", "🇧🇳", PassportPowerRegion.SOUTHEAST_ASIA, "Brunei", "14天")
        addVisaFree("ir_vf", "伊朗", "🇮🇷", PassportPowerRegion.MIDDLE_EAST, "Iran", "21天")
        addVisaFree("ae_vf", "阿联酋", "🇦🇪", PassportPowerRegion.MIDDLE_EAST, "UAE", "30天")
        addVisaFree("qa_vf", "卡塔尔", "🇶🇦", PassportPowerRegion.MIDDLE_EAST, "Qatar", "30天")
        addVisaFree("mv_vf", "马尔代夫", "🇲🇻", PassportPowerRegion.SOUTH_ASIA, "Maldives", "30天")
        addVisaFree("rs_vf", "塞尔维亚", "🇷🇸", PassportPowerRegion.EUROPE, "Serbia", "30天")
        addVisaFree("by_vf", "白俄罗斯", "🇧🇾", PassportPowerRegion.EUROPE, "Belarus", "30天")
        addVisaFree("al_vf", "阿尔巴尼亚", "🇦🇱", PassportPowerRegion.EUROPE, "Albania", "90天")
        addVisaFree("ba_vf", "波黑", "🇧🇦", PassportPowerRegion.EUROPE, "Bosnia & Herzegovina", "90天")
        addVisaFree("ru_vf", "俄罗斯", "🇷🇺", PassportPowerRegion.EUROPE, "Russia", "30天", "至2026年9月")
        addVisaFree("br_vf", "巴西", "🇧🇷", PassportPowerRegion.SOUTH_AMERICA, "Brazil", "30天", "2026新政", true)
        addVisaFree("ec_vf", "厄瓜多尔", "🇪🇨", PassportPowerRegion.SOUTH_AMERICA, "Ecuador", "90天")
        addVisaFree("cu_vf", "古巴", "🇨🇺", PassportPowerRegion.CARIBBEAN, "Cuba", "90天", "需旅游卡")
        addVisaFree("sr_vf", "苏里南", "🇸🇷", PassportPowerRegion.SOUTH_AMERICA, "Suriname", "30天")
        addVisaFree("bs_vf", "巴哈马", "🇧🇸", PassportPowerRegion.CARIBBEAN, "Bahamas", "30天")
        addVisaFree("bb_vf", "巴巴多斯", "🇧🇧", PassportPowerRegion.CARIBBEAN, "Barbados", "30天")
        addVisaFree("gd_vf", "格林纳达", "🇬🇩", PassportPowerRegion.CARIBBEAN, "Grenada", "30天")
        addVisaFree("dm_vf", "多米尼克", "🇩🇲", PassportPowerRegion.CARIBBEAN, "Dominica", "21天")
        addVisaFree("ag_vf", "安提瓜和巴布达", "🇦🇬", PassportPowerRegion.CARIBBEAN, "Antigua & Barbuda", "30天")
        addVisaFree("kn_vf", "圣基茨和尼维斯", "🇰🇳", PassportPowerRegion.CARIBBEAN, "Saint Kitts & Nevis", "30天")
        addVisaFree("ma_vf", "摩洛哥", "🇲🇦", PassportPowerRegion.AFRICA, "Morocco", "90天")
        addVisaFree("tn_vf", "突尼斯", "🇹🇳", PassportPowerRegion.AFRICA, "Tunisia", "90天")
        addVisaFree("mu_vf", "毛里求斯", "🇲🇺", PassportPowerRegion.AFRICA, "Mauritius", "90天")
        addVisaFree("sc_vf", "塞舌尔", "🇸🇨", PassportPowerRegion.AFRICA, "Seychelles", "30天")
        addVisaFree("fj_vf", "斐济", "🇫🇯", PassportPowerRegion.OCEANIA, "Fiji", "120天")
        addVisaFree("to_vf", "汤加", "🇹🇴", PassportPowerRegion.OCEANIA, "Tonga", "30天")
        addVisaFree("vu_vf", "瓦努阿图", "🇻🇺", PassportPowerRegion.OCEANIA, "Vanuatu", "30天")
        addVisaFree("ws_vf", "萨摩亚", "🇼🇸", PassportPowerRegion.OCEANIA, "Samoa", "60天")
        addVisaFree("ki_vf", "基里巴斯", "🇰🇮", PassportPowerRegion.OCEANIA, "Kiribati", "30天")

        // Visa-on-arrival block. A fee written in the note is display text only; nothing in this
        // object parses it.
        addVisaOnArrival("id_voa", "印度尼西亚", "🇮🇩", PassportPowerRegion.SOUTHEAST_ASIA, "Indonesia", "30天", "约$35")
        addVisaOnArrival("la_voa", "老挝", "🇱🇦", PassportPowerRegion.SOUTHEAST_ASIA, "Laos", "30天", "约$20")
        addVisaOnArrival("kh_voa", "柬埔寨", "🇰🇭", PassportPowerRegion.SOUTHEAST_ASIA, "Cambodia", "30天", "约$30")
        addVisaOnArrival("np_voa", "尼泊尔", "🇳🇵", PassportPowerRegion.SOUTH_ASIA, "Nepal", "30-90天", "按天数付费")
        addVisaOnArrival("lk_voa", "斯里兰卡", "🇱🇰", PassportPowerRegion.SOUTH_ASIA, "Sri Lanka", "30天", "约$50")
        addVisaOnArrival("mm_voa", "缅甸", "🇲🇲", PassportPowerRegion.SOUTHEAST_ASIA, "Myanmar", "28天", "仰光/曼德勒/内比都")
        addVisaOnArrival("tl_voa", "东帝汶", "🇹🇱", PassportPowerRegion.SOUTHEAST_ASIA, "Timor-Leste", "30天", "约$30")
        addVisaOnArrival("tj_voa", "塔吉克斯坦", "🇹🇯", PassportPowerRegion.CENTRAL_ASIA, "Tajikistan", "45天")
        addVisaOnArrival("bd_voa", "孟加拉", "🇧🇩", PassportPowerRegion.SOUTH_ASIA, "Bangladesh", "30天", "约$51")
        addVisaOnArrival("bh_voa", "巴林", "🇧🇭", PassportPowerRegion.MIDDLE_EAST, "Bahrain", "14天")
        addVisaOnArrival("jo_voa", "约旦", "🇯🇴", PassportPowerRegion.MIDDLE_EAST, "Jordan", "30天")
        addVisaOnArrival("lb_voa", "黎巴嫩", "🇱🇧", PassportPowerRegion.MIDDLE_EAST, "Lebanon", "30天")
        addVisaOnArrival("eg_voa", "埃及", "🇪🇬", PassportPowerRegion.AFRICA, "Egypt", "30天", "约$30")
        addVisaOnArrival("tz_voa", "坦桑尼亚", "🇹🇿", PassportPowerRegion.AFRICA, "Tanzania", "90天", "约$50")
        addVisaOnArrival("ke_voa", "肯尼亚", "🇰🇪", PassportPowerRegion.AFRICA, "Kenya", "90天", "需eTA")
        addVisaOnArrival("rw_voa", "卢旺达", "🇷🇼", PassportPowerRegion.AFRICA, "Rwanda", "30天")
        addVisaOnArrival("zm_voa", "赞比亚", "🇿🇲", PassportPowerRegion.AFRICA, "Zambia", "90天", "约$50")
        addVisaOnArrival("zw_voa", "津巴布韦", "🇿🇼", PassportPowerRegion.AFRICA, "Zimbabwe", "90天", "约$30")
        addVisaOnArrival("ug_voa", "乌干达", "🇺🇬", PassportPowerRegion.AFRICA, "Uganda", "90天")
        addVisaOnArrival("dj_voa", "吉布提", "🇩🇯", PassportPowerRegion.AFRICA, "Djibouti", "31天")
        addVisaOnArrival("km_voa", "科摩罗", "🇰🇲", PassportPowerRegion.AFRICA, "Comoros", "45天")
        addVisaOnArrival("tg_voa", "多哥", "🇹🇬", PassportPowerRegion.AFRICA, "Togo", "7天")
        addVisaOnArrival("mg_voa", "马达加斯加", "🇲🇬", PassportPowerRegion.AFRICA, "Madagascar", "90天")
        addVisaOnArrival("cv_voa", "佛得角", "🇨🇻", PassportPowerRegion.AFRICA, "Cape Verde", "30天")
        addVisaOnArrival("gw_voa", "几内亚比绍", "🇬🇼", PassportPowerRegion.AFRICA, "Guinea-Bissau", "90天")
        addVisaOnArrival("mr_voa", "毛里塔尼亚", "🇲🇷", PassportPowerRegion.AFRICA, "Mauritania", "30天")
        addVisaOnArrival("pw_voa", "帕劳", "🇵🇼", PassportPowerRegion.OCEANIA, "Palau", "30天")
        addVisaOnArrival("tv_voa", "图瓦卢", "🇹🇻", PassportPowerRegion.OCEANIA, "Tuvalu", "30天")
        addVisaOnArrival("mh_voa", "马绍尔群岛", "🇲🇭", PassportPowerRegion.OCEANIA, "Marshall Islands", "30天")

        // E-visa block. kh_ev and mm_ev differ from kh_voa and mm_voa, so the map in calculate
        // keeps both rows for Cambodia and for Myanmar.
        addEVisa("vn_ev", "越南", "🇻🇳", PassportPowerRegion.SOUTHEAST_ASIA, "Vietnam", "90天", "约$25")
        addEVisa("in_ev", "印度", "🇮🇳", PassportPowerRegion.SOUTH_ASIA, "India", "30天", "约$25")
        addEVisa("kr_ev", "韩国", "🇰🇷", PassportPowerRegion.EAST_ASIA, "South Korea", "30天", "K-ETA部分恢复")
        addEVisa("kh_ev", "柬埔寨", "🇰🇭", PassportPowerRegion.SOUTHEAST_ASIA, "Cambodia", "30天", "也可落地签")
        addEVisa("mm_ev", "缅甸", "🇲🇲", PassportPowerRegion.SOUTHEAST_ASIA, "Myanmar", "28天")
        addEVisa("et_ev", "埃塞俄比亚", "🇪🇹", PassportPowerRegion.AFRICA, "Ethiopia", "90天")
        addEVisa("mz_ev", "莫桑比克", "🇲🇿", PassportPowerRegion.AFRICA, "Mozambique", "30天")
        addEVisa("ci_ev", "科特迪瓦", "🇨🇮", PassportPowerRegion.AFRICA, "Côte d'Ivoire", "90天")
        addEVisa("gq_ev", "赤道几内亚", "🇬🇶", PassportPowerRegion.AFRICA, "Equatorial Guinea", "90天")
        addEVisa("ao_ev", "安哥拉", "🇦🇴", PassportPowerRegion.AFRICA, "Angola", "30天")
        addEVisa("kg_ev", "吉尔吉斯斯坦", "🇰🇬", PassportPowerRegion.CENTRAL_ASIA, "Kyrgyzstan", "30天")
        addEVisa("pg_ev", "巴布亚新几内亚", "🇵🇬", PassportPowerRegion.OCEANIA, "Papua New Guinea", "60天")
    }

    /**
     * Hong Kong table, built with the positional AccessibleCountry constructor in the order id,
     * name, flag, region, access type, English name, stay and optional note. Ids end in _hk.
     * calculate seeds only from chinesePassportBaseCountries, so edits here change neither its
     * counts nor its percentile.
     */
    val hongKongCountries = listOf(
        AccessibleCountry("jp_hk", "日本", "🇯🇵", PassportPowerRegion.EAST_ASIA, CountryAccessType.VISA_FREE, "Japan", "90天"),
        AccessibleCountry("kr_hk", "韩国", "🇰🇷", PassportPowerRegion.EAST_ASIA, CountryAccessType.VISA_FREE, "South Korea", "90天", "需K-ETA"),
        AccessibleCountry("sg_hk", "新加坡", "🇸🇬", PassportPowerRegion.SOUTHEAST_ASIA, CountryAccessType.VISA_FREE, "Singapore", "90天"),
        AccessibleCountry("th_hk", "泰国", "🇹🇭", PassportPowerRegion.SOUTHEAST_ASIA, CountryAccessType.VISA_FREE, "Thailand", "90天"),
        AccessibleCountry("my_hk", "马来西亚", "🇲🇾", PassportPowerRegion.SOUTHEAST_ASIA, CountryAccessType.VISA_FREE, "Malaysia", "90天"),
        AccessibleCountry("id_hk", "印度尼西亚", "🇮🇩", PassportPowerRegion.SOUTHEAST_ASIA, CountryAccessType.VISA_FREE, "Indonesia", "30天"),
        AccessibleCountry("ph_hk", "菲律宾", "🇵🇭", PassportPowerRegion.SOUTHEAST_ASIA, CountryAccessType.VISA_FREE, "Philippines", "14天"),
        AccessibleCountry("vn_hk", "越南", "🇻🇳", PassportPowerRegion.SOUTHEAST_ASIA, CountryAccessType.VISA_FREE, "Vietnam", "14天"),
        AccessibleCountry("kh_hk", "柬埔寨", "🇰🇭", PassportPowerRegion.SOUTHEAST_ASIA, CountryAccessType.VISA_ON_ARRIVAL, "Cambodia", "30天"),
        AccessibleCountry("la_hk", "老挝", "🇱🇦", PassportPowerRegion.SOUTHEAST_ASIA, CountryAccessType.VISA_ON_ARRIVAL, "Laos", "30天"),
        AccessibleCountry("mm_hk", "缅甸", "🇲🇲", PassportPowerRegion.SOUTHEAST_ASIA, CountryAccessType.E_VISA, "Myanmar", "28天"),
        AccessibleCountry("lk_hk", "斯里兰卡", "🇱🇰", PassportPowerRegion.SOUTH_ASIA, CountryAccessType.E_VISA, "Sri Lanka", "30天"),
        AccessibleCountry("mv_hk", "马尔代夫", "🇲🇻", PassportPowerRegion.SOUTH_ASIA, CountryAccessType.VISA_ON_ARRIVAL, "Maldives", "30天"),
        AccessibleCountry("np_hk", "尼泊尔", "🇳🇵", PassportPowerRegion.SOUTH_ASIA, CountryAccessType.VISA_ON_ARRIVAL, "Nepal", "90天"),
        AccessibleCountry("mn_hk", "蒙古", "🇲🇳", PassportPowerRegion.EAST_ASIA, CountryAccessType.VISA_FREE, "Mongolia", "14天"),
        AccessibleCountry("tr_hk", "土耳其", "🇹🇷", PassportPowerRegion.CENTRAL_ASIA, CountryAccessType.VISA_FREE, "Turkey", "90天"),
        AccessibleCountry("kz_hk", "哈萨克斯坦", "🇰🇿", PassportPowerRegion.CENTRAL_ASIA, CountryAccessType.VISA_FREE, "Kazakhstan", "30天"),
        AccessibleCountry("kg_hk", "吉尔吉斯斯坦", "🇰🇬", PassportPowerRegion.CENTRAL_ASIA, CountryAccessType.VISA_FREE, "Kyrgyzstan", "60天"),
        AccessibleCountry("ge_hk", "格鲁吉亚", "🇬🇪", PassportPowerRegion.CENTRAL_ASIA, CountryAccessType.VISA_FREE, "Georgia", "365天"),
        AccessibleCountry("gb_hk", "英国", "🇬🇧", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "United Kingdom", "180天"),
        AccessibleCountry("ie_hk", "爱尔兰", "🇮🇪", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Ireland", "90天"),
        AccessibleCountry("fr_hk", "法国", "🇫🇷", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "France", "90天", "申根区"),
        AccessibleCountry("de_hk", "德国", "🇩🇪", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Germany", "90天", "申根区"),
        AccessibleCountry("it_hk", "意大利", "🇮🇹", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Italy", "90天", "申根区"),
        AccessibleCountry("es_hk", "西班牙", "🇪🇸", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Spain", "90天", "申根区"),
        AccessibleCountry("pt_hk", "葡萄牙", "🇵🇹", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Portugal", "90天", "申根区"),
        AccessibleCountry("nl_hk", "荷兰", "🇳🇱", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Netherlands", "90天", "申根区"),
        AccessibleCountry("be_hk", "比利时", "🇧🇪", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Belgium", "90天", "申根区"),
        AccessibleCountry("ch_hk", "瑞士", "🇨🇭", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Switzerland", "90天", "申根区"),
        AccessibleCountry("at_hk", "奥地利", "🇦🇹", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Austria", "90天", "申根区"),
        AccessibleCountry("gr_hk", "希腊", "🇬🇷", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Greece", "90天", "申根区"),
        AccessibleCountry("se_hk", "瑞典", "🇸🇪", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Sweden", "90天", "申根区"),
        AccessibleCountry("no_hk", "挪威", "🇳🇴", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Norway", "90天", "申根区"),
        AccessibleCountry("dk_hk", "丹麦", "🇩🇰", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Denmark", "90天", "申根区"),
        AccessibleCountry("fi_hk", "芬兰", "🇫🇮", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Finland", "90天", "申根区"),
        AccessibleCountry("is_hk", "冰岛", "🇮🇸", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Iceland", "90天", "申根区"),
        AccessibleCountry("pl_hk", "波兰", "🇵🇱", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Poland", "90天", "申根区"),
        AccessibleCountry("cz_hk", "捷克", "🇨🇿", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Czechia", "90天", "申根区"),
        AccessibleCountry("hu_hk", "匈牙利", "🇭🇺", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Hungary", "90天", "申根区"),
        AccessibleCountry("hr_hk", "克罗地亚", "🇭🇷", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Croatia", "90天", "申根区"),
        AccessibleCountry("rs_hk", "塞尔维亚", "🇷🇸", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Serbia", "90天"),
        AccessibleCountry("ru_hk", "俄罗斯", "🇷🇺", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Russia", "14天"),
        AccessibleCountry("us_hk", "美国", "🇺🇸", PassportPowerRegion.NORTH_AMERICA, CountryAccessType.E_VISA, "United States", "90天", "需签证或ESTA(BNO)"),
        AccessibleCountry("ca_hk", "加拿大", "🇨🇦", PassportPowerRegion.NORTH_AMERICA, CountryAccessType.VISA_FREE, "Canada", "180天", "需eTA"),
        AccessibleCountry("br_hk", "巴西", "🇧🇷", PassportPowerRegion.SOUTH_AMERICA, CountryAccessType.VISA_FREE, "Brazil", "90天"),
        AccessibleCountry("ar_hk", "阿根廷", "🇦🇷", PassportPowerRegion.SOUTH_AMERICA, CountryAccessType.VISA_FREE, "Argentina", "90天"),
        AccessibleCountry("cl_hk", "智利", "🇨🇱", PassportPowerRegion.SOUTH_AMERICA, CountryAccessType.VISA_FREE, "Chile", "90天"),
        AccessibleCountry("mx_hk", "墨西哥", "🇲🇽", PassportPowerRegion.NORTH_AMERICA, CountryAccessType.VISA_FREE, "Mexico", "180天"),
        AccessibleCountry("pe_hk", "秘鲁", "🇵🇪", PassportPowerRegion.SOUTH_AMERICA, CountryAccessType.VISA_FREE, "Peru", "183天"),
        AccessibleCountry("co_hk", "哥伦比亚", "🇨🇴", PassportPowerRegion.SOUTH_AMERICA, CountryAccessType.VISA_FREE, "Colombia", "90天"),
        AccessibleCountry("pa_hk", "巴拿马", "🇵🇦", PassportPowerRegion.NORTH_AMERICA, CountryAccessType.VISA_FREE, "Panama", "180天"),
        AccessibleCountry("cu_hk", "古巴", "🇨🇺", PassportPowerRegion.NORTH_AMERICA, CountryAccessType.VISA_FREE, "Cuba", "30天"),
        AccessibleCountry("ec_hk", "厄瓜多尔", "🇪🇨", PassportPowerRegion.SOUTH_AMERICA, CountryAccessType.VISA_FREE, "Ecuador", "90天"),
        AccessibleCountry("au_hk", "澳大利亚", "🇦🇺", PassportPowerRegion.OCEANIA, CountryAccessType.VISA_FREE, "Australia", "90天", "需eTA"),
        AccessibleCountry("nz_hk", "新西兰", "🇳🇿", PassportPowerRegion.OCEANIA, CountryAccessType.VISA_FREE, "New Zealand", "90天", "需 NZeTA"),
        AccessibleCountry("fj_hk", "斐济", "🇫🇯", PassportPowerRegion.OCEANIA, CountryAccessType.VISA_FREE, "Fiji", "120天"),
        AccessibleCountry("to_hk", "汤加", "🇹🇴", PassportPowerRegion.OCEANIA, CountryAccessType.VISA_FREE, "Tonga", "31天"),
        AccessibleCountry("ws_hk", "萨摩亚", "🇼🇸", PassportPowerRegion.OCEANIA, CountryAccessType.VISA_FREE, "Samoa", "60天"),
        AccessibleCountry("za_hk", "南非", "🇿🇦", PassportPowerRegion.AFRICA, CountryAccessType.VISA_FREE, "South Africa", "30天"),
        AccessibleCountry("mu_hk", "毛里求斯", "🇲🇺", PassportPowerRegion.AFRICA, CountryAccessType.VISA_FREE, "Mauritius", "90天"),
        AccessibleCountry("sc_hk", "塞舌尔", "🇸🇨", PassportPowerRegion.AFRICA, CountryAccessType.VISA_FREE, "Seychelles", "90天"),
        AccessibleCountry("ke_hk", "肯尼亚", "🇰🇪", PassportPowerRegion.AFRICA, CountryAccessType.E_VISA, "Kenya", "90天"),
        AccessibleCountry("tz_hk", "坦桑尼亚", "🇹🇿", PassportPowerRegion.AFRICA, CountryAccessType.VISA_ON_ARRIVAL, "Tanzania", "90天"),
        AccessibleCountry("eg_hk", "埃及", "🇪🇬", PassportPowerRegion.AFRICA, CountryAccessType.VISA_ON_ARRIVAL, "Egypt", "30天"),
        AccessibleCountry("ma_hk", "摩洛哥", "🇲🇦", PassportPowerRegion.AFRICA, CountryAccessType.VISA_FREE, "Morocco", "90天"),
        AccessibleCountry("tn_hk", "突尼斯", "🇹🇳", PassportPowerRegion.AFRICA, CountryAccessType.VISA_FREE, "Tunisia", "90天"),
        AccessibleCountry("ae_hk", "阿联酋", "🇦🇪", PassportPowerRegion.MIDDLE_EAST, CountryAccessType.VISA_FREE, "UAE", "30天"),
        AccessibleCountry("qa_hk", "卡塔尔", "🇶🇦", PassportPowerRegion.MIDDLE_EAST, CountryAccessType.VISA_FREE, "Qatar", "30天"),
        AccessibleCountry("bh_hk", "巴林", "🇧🇭", PassportPowerRegion.MIDDLE_EAST, CountryAccessType.E_VISA, "Bahrain", "14天"),
        AccessibleCountry("jo_hk", "约旦", "🇯🇴", PassportPowerRegion.MIDDLE_EAST, CountryAccessType.VISA_ON_ARRIVAL, "Jordan", "30天"),
        AccessibleCountry("il_hk", "以色列", "🇮🇱", PassportPowerRegion.MIDDLE_EAST, CountryAccessType.VISA_FREE, "Israel", "90天"),
    )

    /**
     * Macau counterpart with _mo ids and the same positional layout; like the Hong Kong table it
     * has no effect on calculate.
     */
    val macauCountries = listOf(
        AccessibleCountry("jp_mo", "日本", "🇯🇵", PassportPowerRegion.EAST_ASIA, CountryAccessType.VISA_FREE, "Japan", "90天"),
        AccessibleCountry("kr_mo", "韩国", "🇰🇷", PassportPowerRegion.EAST_ASIA, CountryAccessType.VISA_FREE, "South Korea", "90天", "需K-ETA"),
        AccessibleCountry("sg_mo", "新加坡", "🇸🇬", PassportPowerRegion.SOUTHEAST_ASIA, CountryAccessType.VISA_FREE, "Singapore", "30天"),
        AccessibleCountry("th_mo", "泰国", "🇹🇭", PassportPowerRegion.SOUTHEAST_ASIA, CountryAccessType.VISA_FREE, "Thailand", "30天"),
        AccessibleCountry("my_mo", "马来西亚", "🇲🇾", PassportPowerRegion.SOUTHEAST_ASIA, CountryAccessType.VISA_FREE, "Malaysia", "30天"),
        AccessibleCountry("id_mo", "印度尼西亚", "🇮🇩", PassportPowerRegion.SOUTHEAST_ASIA, CountryAccessType.VISA_FREE, "Indonesia", "30天"),
        AccessibleCountry("ph_mo", "菲律宾", "🇵🇭", PassportPowerRegion.SOUTHEAST_ASIA, CountryAccessType.VISA_FREE, "Philippines", "30天"),
        AccessibleCountry("vn_mo", "越南", "🇻🇳", PassportPowerRegion.SOUTHEAST_ASIA, CountryAccessType.VISA_FREE, "Vietnam", "30天"),
        AccessibleCountry("kh_mo", "柬埔寨", "🇰🇭", PassportPowerRegion.SOUTHEAST_ASIA, CountryAccessType.VISA_ON_ARRIVAL, "Cambodia", "30天"),
        AccessibleCountry("lk_mo", "斯里兰卡", "🇱🇰", PassportPowerRegion.SOUTH_ASIA, CountryAccessType.E_VISA, "Sri Lanka", "30天"),
        AccessibleCountry("mv_mo", "马尔代夫", "🇲🇻", PassportPowerRegion.SOUTH_ASIA, CountryAccessType.VISA_ON_ARRIVAL, "Maldives", "30天"),
        AccessibleCountry("np_mo", "尼泊尔", "🇳🇵", PassportPowerRegion.SOUTH_ASIA, CountryAccessType.VISA_ON_ARRIVAL, "Nepal", "90天"),
        AccessibleCountry("tr_mo", "土耳其", "🇹🇷", PassportPowerRegion.CENTRAL_ASIA, CountryAccessType.E_VISA, "Turkey", "30天"),
        AccessibleCountry("ge_mo", "格鲁吉亚", "🇬🇪", PassportPowerRegion.CENTRAL_ASIA, CountryAccessType.VISA_FREE, "Georgia", "365天"),
        AccessibleCountry("gb_mo", "英国", "🇬🇧", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "United Kingdom", "180天"),
        AccessibleCountry("ie_mo", "爱尔兰", "🇮🇪", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Ireland", "90天"),
        AccessibleCountry("fr_mo", "法国", "🇫🇷", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "France", "90天", "申根区"),
        AccessibleCountry("de_mo", "德国", "🇩🇪", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Germany", "90天", "申根区"),
        AccessibleCountry("it_mo", "意大利", "🇮🇹", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Italy", "90天", "申根区"),
        AccessibleCountry("es_mo", "西班牙", "🇪🇸", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Spain", "90天", "申根区"),
        AccessibleCountry("pt_mo", "葡萄牙", "🇵🇹", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Portugal", "90天", "申根区"),
        AccessibleCountry("nl_mo", "荷兰", "🇳🇱", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Netherlands", "90天", "申根区"),
        AccessibleCountry("ch_mo", "瑞士", "🇨🇭", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Switzerland", "90天", "申根区"),
        AccessibleCountry("gr_mo", "希腊", "🇬🇷", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Greece", "90天", "申根区"),
        AccessibleCountry("se_mo", "瑞典", "🇸🇪", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Sweden", "90天", "申根区"),
        AccessibleCountry("no_mo", "挪威", "🇳🇴", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Norway", "90天", "申根区"),
        AccessibleCountry("dk_mo", "丹麦", "🇩🇰", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Denmark", "90天", "申根区"),
        AccessibleCountry("fi_mo", "芬兰", "🇫🇮", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Finland", "90天", "申根区"),
        AccessibleCountry("pl_mo", "波兰", "🇵🇱", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Poland", "90天", "申根区"),
        AccessibleCountry("cz_mo", "捷克", "🇨🇿", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Czechia", "90天", "申根区"),
        AccessibleCountry("hu_mo", "匈牙利", "🇭🇺", PassportPowerRegion.EUROPE, CountryAccessType.VISA_FREE, "Hungary", "90天", "申根区"),
        AccessibleCountry("br_mo", "巴西", "🇧🇷", PassportPowerRegion.SOUTH_AMERICA, CountryAccessType.VISA_FREE, "Brazil", "90天"),
        AccessibleCountry("ar_mo", "阿根廷", "🇦🇷", PassportPowerRegion.SOUTH_AMERICA, CountryAccessType.VISA_FREE, "Argentina", "90天"),
        AccessibleCountry("cl_mo", "智利", "🇨🇱", PassportPowerRegion.SOUTH_AMERICA, CountryAccessType.VISA_FREE, "Chile", "90天"),
        AccessibleCountry("mx_mo", "墨西哥", "🇲🇽", PassportPowerRegion.NORTH_AMERICA, CountryAccessType.E_VISA, "Mexico", "180天"),
        AccessibleCountry("pe_mo", "秘鲁", "🇵🇪", PassportPowerRegion.SOUTH_AMERICA, CountryAccessType.VISA_FREE, "Peru", "183天"),
        AccessibleCountry("cu_mo", "古巴", "🇨🇺", PassportPowerRegion.NORTH_AMERICA, CountryAccessType.VISA_FREE, "Cuba", "30天"),
        AccessibleCountry("nz_mo", "新西兰", "🇳🇿", PassportPowerRegion.OCEANIA, CountryAccessType.VISA_FREE, "New Zealand", "30天", "需 NZeTA"),
        AccessibleCountry("fj_mo", "斐济", "🇫🇯", PassportPowerRegion.OCEANIA, CountryAccessType.VISA_FREE, "Fiji", "120天"),
        AccessibleCountry("mu_mo", "毛里求斯", "🇲🇺", PassportPowerRegion.AFRICA, CountryAccessType.VISA_FREE, "Mauritius", "90天"),
        AccessibleCountry("sc_mo", "塞舌尔", "🇸🇨", PassportPowerRegion.AFRICA, CountryAccessType.VISA_FREE, "Seychelles", "90天"),
        AccessibleCountry("ke_mo", "肯尼亚", "🇰🇪", PassportPowerRegion.AFRICA, CountryAccessType.E_VISA, "Kenya", "90天"),
        AccessibleCountry("tz_mo", "坦桑尼亚", "🇹🇿", PassportPowerRegion.AFRICA, CountryAccessType.VISA_ON_ARRIVAL, "Tanzania", "90天"),
        AccessibleCountry("eg_mo", "埃及", "🇪🇬", PassportPowerRegion.AFRICA, CountryAccessType.VISA_ON_ARRIVAL, "Egypt", "30天"),
        AccessibleCountry("ma_mo", "摩洛哥", "🇲🇦", PassportPowerRegion.AFRICA, CountryAccessType.VISA_FREE, "Morocco", "90天"),
        AccessibleCountry("ae_mo", "阿联酋", "🇦🇪", PassportPowerRegion.MIDDLE_EAST, CountryAccessType.VISA_FREE, "UAE", "30天"),
        AccessibleCountry("qa_mo", "卡塔尔", "🇶🇦", PassportPowerRegion.MIDDLE_EAST, CountryAccessType.VISA_FREE, "Qatar", "30天"),
        AccessibleCountry("jo_mo", "约旦", "🇯🇴", PassportPowerRegion.MIDDLE_EAST, CountryAccessType.VISA_ON_ARRIVAL, "Jordan", "30天"),
    )

    /**
     * Builds the full result for one set of records. The steps run in a fixed order: seed the
     * baseline, apply held-visa entries, merge bonuses, sort, group, then score. Example: a single
     * active "us" record yields the 80 baseline rows, one "us" held entry and 15 US bonus rows, so
     * totalAccessibleCount is 96 and heldVisaCount is 1. An empty list yields the 80 baseline
     * rows, percentile 58 and tier BASE.
     */
    fun calculate(visaRecords: List<VisaRecord>): PassportPowerResult {
        // Keyed by AccessibleCountry.id, so each id appears once and the map size is the final
        // count. Insertion order matters only as the tie-breaker of the stable sort below, for
        // entries with equal access type and name, such as the US pa row and the UK pa_uk row.
        val accessibleCountriesById = linkedMapOf<String, AccessibleCountry>()
        chinesePassportBaseCountries.forEach { country ->
            accessibleCountriesById[country.id] = country
        }

        // Only EXPIRED records are dropped, and any other status returned by status() counts as
        // held. The filtered list, not the input, feeds every scoring helper, so an expired US
        // record earns no bonus, credit, highlight or tier.
        val activeRecords = visaRecords.filter { it.status() != VisaRecordStatus.EXPIRED }
        activeRecords.forEach { record ->
            directAccessCountry(record)?.let { accessibleCountriesById[it.id] = it }
            // Bonus rows only fill empty slots, so the first record that supplies an id keeps its
            // version and repeats do not raise the count. The lists use different ids for the same
            // country (pa, pa_uk, pa_ca), so holding US, UK and Canada visas adds a separate
            // Panama row for each.
            bonusCountries(record).forEach { bonus ->
                if (accessibleCountriesById[bonus.id] == null) {
                    accessibleCountriesById[bonus.id] = bonus
                }
            }
        }

        // Sorting is by the declaration order of CountryAccessType, then by name. Reordering
        // that enum changes the display order. The name comparison is plain String ordering by
        // char code, not pinyin or locale collation.
        val accessibleCountries = accessibleCountriesById.values
            .sortedWith(compareBy<AccessibleCountry> { it.accessType.ordinal }.thenBy { it.name })
        // Regions come out in PassportPowerRegion declaration order, and a region with no
        // countries is left out. groupBy keeps the sorted order inside each group, so each
        // RegionSummary lists its countries access type first, then name.
        val summaries = accessibleCountries
            .groupBy { it.region }
            .let { grouped ->
                PassportPowerRegion.entries.mapNotNull { region ->
                    grouped[region]?.takeIf { it.isNotEmpty() }?.let { RegionSummary(region, it) }
                }
            }
        // Both scores take the deduplicated count and the filtered records. None of these three
        // calls writes shared state, so their order does not matter.
        val percentileRank = percentileRank(accessibleCountries.size, activeRecords)
        val prestigeTier = prestigeTier(activeRecords, accessibleCountries.size)
        // Highlights depend only on which record ids are present, not on destination counts.
        val visaHighlights = visaHighlights(activeRecords)

        // totalAccessibleCount is the deduplicated map size. heldVisaCount is the number of active
        // records, not the number of distinct countries.
        return PassportPowerResult(
            totalAccessibleCount = accessibleCountries.size,
            heldVisaCount = activeRecords.size,
            countries = accessibleCountries,
            regionSummaries = summaries,
            percentile = percentileRank,
            tier = prestigeTier,
            visaHighlights = visaHighlights,
        )
    }

    /**
     * Maps the number of destinations beyond the 80 baseline rows onto a curve, adds fixed credits
     * for specific held visas, then rounds and clamps to 58..99. Worked example: a US record plus
     * one Schengen record gives 80 + 16 + 35 = 131 entries. That is bonus 51 and tierScore 96.6,
     * plus a power bonus of 7.5, for a total of 104.1, which rounds to 104 and is clamped to 99.
     */
    private fun percentileRank(totalCount: Int, activeRecords: List<VisaRecord>): Int {
        val baseline = chinesePassportBaseCountries.size
        // Destinations gained beyond the baseline; a negative difference becomes 0.
        val bonus = max(0, totalCount - baseline)

        // Piecewise curve: each extra reachable country is worth less as the count grows.
        val tierScore = when (bonus) {
            // The segments meet almost continuously: bonus 4 scores 70 and 5 scores 72, 14 scores
            // 82.8 and 15 scores 84, 29 scores 91 and 30 scores 91.5, 49 scores 96.25 and 50
            // scores 96.5. The last segment caps the extra at 20, so tierScore never exceeds 98.5.
            // Example: a US visa alone adds 16 and lands in the third segment at 84 + 1 * 0.5 =
            // 84.5.
            0 -> 58.0
            in 1 until 5 -> 62.0 + bonus * 2.0
            in 5 until 15 -> 72.0 + (bonus - 5) * 1.2
            in 15 until 30 -> 84.0 + (bonus - 15) * 0.5
            in 30 until 50 -> 91.5 + (bonus - 30) * 0.25
            else -> 96.5 + min(bonus - 50, 20) * 0.1
        }

        // A set, so repeated records for one country earn each credit once.
        val recordCountryIds = activeRecords.map { it.countryId }.toSet()
        val hasUS = "us" in recordCountryIds
        // True when any record id is in schengenCountryIds, including the literal "schengen".
        // Several Schengen countries still earn a single 3.5 credit.
        val hasSchengen = recordCountryIds.any { it in schengenCountryIds }
        val hasCanada = "ca" in recordCountryIds
        val hasUK = "gb" in recordCountryIds
        val hasAustralia = "au" in recordCountryIds
        val hasNewZealand = "nz" in recordCountryIds
        val hasJapan = "jp" in recordCountryIds
        val hasKorea = "kr" in recordCountryIds

        // Fixed credits per held visa: at most 17.8 from these eight, plus up to 3.0 from the
        // combination bonus below. For a US visa alone, 84.5 + 4.0 = 88.5, which roundToInt rounds
        // up to 89.
        var powerBonus = 0.0
        if (hasUS) powerBonus += 4.0
        if (hasSchengen) powerBonus += 3.5
        if (hasCanada) powerBonus += 2.5
        if (hasUK) powerBonus += 2.5
        if (hasAustralia) powerBonus += 2.0
        if (hasNewZealand) powerBonus += 1.5
        if (hasJapan) powerBonus += 1.0
        if (hasKorea) powerBonus += 0.8

        // Only US, Schengen, Canada, UK and Australia count toward the combination bonus; New
        // Zealand, Japan and Korea add their individual credits only. Three of the five add 2.0,
        // and four or five add 3.0 in total.
        val highlightCount = listOf(hasUS, hasSchengen, hasCanada, hasUK, hasAustralia).count { it }
        if (highlightCount >= 3) powerBonus += 2.0
        if (highlightCount >= 4) powerBonus += 1.0

        // Rounding happens before the clamp. With no extra destinations and no credits the result
        // is exactly 58. A record whose id appears in no table also leaves it at 58, while still
        // counting toward heldVisaCount and the tier.
        return min(99, max(58, (tierScore + powerBonus).roundToInt()))
    }

    /**
     * Derives the tier from the same five-visa headline test as percentileRank plus the number of
     * active records. Records are counted as given, so two active records for one country count as
     * two toward the size thresholds.
     */
    private fun prestigeTier(activeRecords: List<VisaRecord>, totalCount: Int): PassportPrestigeTier {
        val recordCountryIds = activeRecords.map { it.countryId }.toSet()
        val highlightCount = listOf(
            "us" in recordCountryIds,
            recordCountryIds.any { it in schengenCountryIds },
            "ca" in recordCountryIds,
            "gb" in recordCountryIds,
            "au" in recordCountryIds,
        ).count { it }

        // Branches are checked top to bottom and the first match wins, so their order sets
        // priority. US, UK and Canada with 3 records miss both ELITE branches and land on
        // ADVANCED; with 6 records they reach ELITE. One headline visa with 4 records is ADVANCED,
        // and with 3 records it is EXPLORER.
        return when {
            highlightCount >= 4 -> PassportPrestigeTier.ELITE
            // Three headline visas reach ELITE only with at least six active records.
            highlightCount >= 3 && activeRecords.size >= 6 -> PassportPrestigeTier.ELITE
            highlightCount >= 2 -> PassportPrestigeTier.ADVANCED
            highlightCount >= 1 && activeRecords.size >= 4 -> PassportPrestigeTier.ADVANCED
            highlightCount >= 1 -> PassportPrestigeTier.EXPLORER
            // Without any headline visa the tier rests on the record count alone, even when those
            // records unlock no destinations: two records give EXPLORER, one gives STARTER, none
            // gives BASE.
            activeRecords.size >= 2 -> PassportPrestigeTier.EXPLORER
            activeRecords.size >= 1 -> PassportPrestigeTier.STARTER
            else -> PassportPrestigeTier.BASE
        }
    }

    /**
     * Builds display cards for the five headline visas. Each card appears at most once because the
     * checks run against a set, and records with none of these ids produce an empty list. The note
     * strings are fixed literals, not computed from the records.
     */
    private fun visaHighlights(activeRecords: List<VisaRecord>): List<VisaHighlight> {
        val recordCountryIds = activeRecords.map { it.countryId }.toSet()
        val hasSchengen = recordCountryIds.any { it in schengenCountryIds }
        // Cards are appended in the order of the checks below (US, Schengen, UK, Canada,
        // Australia), which differs from the credit order in percentileRank. Reordering the ifs
        // changes the display order.
        val highlights = mutableListOf<VisaHighlight>()
        if ("us" in recordCountryIds) {
            highlights.add(VisaHighlight(flag = "🇺🇸", visaName = "美国签证", rarityNote = "中国出境旅客中不到6%持有", bonusNote = "额外解锁15+国通行"))
        }
        if (hasSchengen) {
            highlights.add(VisaHighlight(flag = "🇪🇺", visaName = "申根签证", rarityNote = "持有者不到8%", bonusNote = "畅行欧洲27国"))
        }
        if ("gb" in recordCountryIds) {
            highlights.add(VisaHighlight(flag = "🇬🇧", visaName = "英国签证", rarityNote = "持有者不到5%", bonusNote = "额外解锁爱尔兰等国"))
        }
        if ("ca" in recordCountryIds) {
            highlights.add(VisaHighlight(flag = "🇨🇦", visaName = "加拿大签证", rarityNote = "持有者不到7%", bonusNote = "十年多次往返"))
        }
        if ("au" in recordCountryIds) {
            highlights.add(VisaHighlight(flag = "🇦🇺", visaName = "澳大利亚签证", rarityNote = "持有者不到9%", bonusNote = "南半球通行枢纽"))
        }
        return highlights
    }

    /**
     * Returns the held-visa entry for one record, or null for an id found in neither the Schengen
     * set nor the table. Every Schengen record collapses into one entry with id "schengen". Other
     * ids are looked up in a fixed table of 22 countries, and the entry keeps record.countryId as
     * its id, so it cannot collide with the suffixed baseline ids. English name, stay and note
     * fall to the constructor defaults. The table is built as a new map on each call.
     */
    private fun directAccessCountry(record: VisaRecord): AccessibleCountry? =
        when {
            // Records for different Schengen countries all produce this same entry, so calculate's
            // map keeps only one of them.
            record.countryId in schengenCountryIds -> AccessibleCountry(
                id = "schengen",
                name = "申根区",
                flag = "🇪🇺",
                region = PassportPowerRegion.EUROPE,
                accessType = CountryAccessType.HELD_VISA,
            )

            else -> mapOf(
                "us" to Triple("美国", "🇺🇸", PassportPowerRegion.NORTH_AMERICA),
                "gb" to Triple("英国", "🇬🇧", PassportPowerRegion.EUROPE),
                "ca" to Triple("加拿大", "🇨🇦", PassportPowerRegion.NORTH_AMERICA),
                "au" to Triple("澳大利亚", "🇦🇺", PassportPowerRegion.OCEANIA),
                "nz" to Triple("新西兰", "🇳🇿", PassportPowerRegion.OCEANIA),
                "jp" to Triple("日本", "🇯🇵", PassportPowerRegion.EAST_ASIA),
                "kr" to Triple("韩国", "🇰🇷", PassportPowerRegion.EAST_ASIA),
                "sg" to Triple("新加坡", "🇸🇬", PassportPowerRegion.SOUTHEAST_ASIA),
                "ie" to Triple("爱尔兰", "🇮🇪", PassportPowerRegion.EUROPE),
                "ae" to Triple("阿联酋", "🇦🇪", PassportPowerRegion.MIDDLE_EAST),
                "tr" to Triple("土耳其", "🇹🇷", PassportPowerRegion.MIDDLE_EAST),
                "eg" to Triple("埃及", "🇪🇬", PassportPowerRegion.AFRICA),
                "za" to Triple("南非", "🇿🇦", PassportPowerRegion.AFRICA),
                "th" to Triple("泰国", "🇹🇭", PassportPowerRegion.SOUTHEAST_ASIA),
                "my" to Triple("马来西亚", "🇲🇾", PassportPowerRegion.SOUTHEAST_ASIA),
                "vn" to Triple("越南", "🇻🇳", PassportPowerRegion.SOUTHEAST_ASIA),
                "ph" to Triple("菲律宾", "🇵🇭", PassportPowerRegion.SOUTHEAST_ASIA),
                "id" to Triple("印度尼西亚", "🇮🇩", PassportPowerRegion.SOUTHEAST_ASIA),
                "in" to Triple("印度", "🇮🇳", PassportPowerRegion.SOUTH_ASIA),
                "mx" to Triple("墨西哥", "🇲🇽", PassportPowerRegion.NORTH_AMERICA),
                "br" to Triple("巴西", "🇧🇷", PassportPowerRegion.SOUTH_AMERICA),
                "ar" to Triple("阿根廷", "🇦🇷", PassportPowerRegion.SOUTH_AMERICA),
            )[record.countryId]?.let { (nameZh, flagEmoji, region) ->
                AccessibleCountry(
                    id = record.countryId,
                    name = nameZh,
                    flag = flagEmoji,
                    region = region,
                    accessType = CountryAccessType.HELD_VISA,
                )
            }
        }

    /**
     * Public lookup of the extra destinations a record unlocks. Schengen ids return the 34-entry
     * Schengen list. "us", "gb", "ca", "au" and "jp" return their own lists of 15, 5, 3, 1 and 1
     * entries. Every other id, including "nz" and "kr", returns an empty list. The lists returned
     * are the object's shared vals.
     */
    fun bonusCountries(record: VisaRecord): List<AccessibleCountry> {
        // The when below has no Schengen branches, so this set check is what routes any Schengen
        // id, "schengen" included, to the Schengen list.
        if (record.countryId in schengenCountryIds) return schengenBonusCountries
        return when (record.countryId) {
            "us" -> usVisaBonusCountries
            "gb" -> ukVisaBonusCountries
            "ca" -> canadaVisaBonusCountries
            "au" -> australiaVisaBonusCountries
            "jp" -> japanVisaBonusCountries
            else -> emptyList()
        }
    }

    /**
     * The three add helpers differ only in the access type they set. By default note is null and
     * isNew is false.
     */
    private fun MutableList<AccessibleCountry>.addVisaFree(
        id: String,
        nameZh: String,
        flagEmoji: String,
        region: PassportPowerRegion,
        nameEn: String,
        stayDuration: String,
        note: String? = null,
        isNew: Boolean = false,
    ) = add(
        AccessibleCountry(
            id = id,
            name = nameZh,
            flag = flagEmoji,
            region = region,
            accessType = CountryAccessType.VISA_FREE,
            englishName = nameEn,
            maxStay = stayDuration,
            note = note,
            isNew = isNew,
        ),
    )

    /**
     * Backs the visa-on-arrival block of the baseline. Every row it adds gets VISA_ON_ARRIVAL,
     * which sets where these rows fall in the sort in calculate.
     */
    private fun MutableList<AccessibleCountry>.addVisaOnArrival(
        id: String,
        nameZh: String,
        flagEmoji: String,
        region: PassportPowerRegion,
        nameEn: String,
        stayDuration: String,
        note: String? = null,
        isNew: Boolean = false,
    ) = add(
        AccessibleCountry(
            id = id,
            name = nameZh,
            flag = flagEmoji,
            region = region,
            accessType = CountryAccessType.VISA_ON_ARRIVAL,
            englishName = nameEn,
            maxStay = stayDuration,
            note = note,
            isNew = isNew,
        ),
    )

    /**
     * Backs the e-visa block. Ids passed here use the _ev suffix, which keeps them apart from the
     * _voa rows for the same country.
     */
    private fun MutableList<AccessibleCountry>.addEVisa(
        id: String,
        nameZh: String,
        flagEmoji: String,
        region: PassportPowerRegion,
        nameEn: String,
        stayDuration: String,
        note: String? = null,
        isNew: Boolean = false,
    ) = add(
        AccessibleCountry(
            id = id,
            name = nameZh,
            flag = flagEmoji,
            region = region,
            accessType = CountryAccessType.E_VISA,
            englishName = nameEn,
            maxStay = stayDuration,
            note = note,
            isNew = isNew,
        ),
    )

    /**
     * Builds a TRANSIT_VISA entry in a caller-chosen region from the first five constructor
     * arguments only, so English name, stay and note fall to defaults. The arguments are
     * positional and rely on the constructor order id, name, flag, region, access type.
     */
    private fun ac(id: String, nameZh: String, flagEmoji: String, region: PassportPowerRegion) =
        AccessibleCountry(id, nameZh, flagEmoji, region, CountryAccessType.TRANSIT_VISA)

    /**
     * Builds a HELD_VISA entry fixed to EUROPE. The Schengen member rows use it, so they sort with
     * held visas rather than with the transit rows in the same list.
     */
    private fun hc(id: String, nameZh: String, flagEmoji: String) =
        AccessibleCountry(id, nameZh, flagEmoji, PassportPowerRegion.EUROPE, CountryAccessType.HELD_VISA)

    /**
     * Always produces TRANSIT_VISA in EUROPE; entries outside Europe use ac with their own region.
     */
    private fun tc(id: String, nameZh: String, flagEmoji: String) =
        AccessibleCountry(id, nameZh, flagEmoji, PassportPowerRegion.EUROPE, CountryAccessType.TRANSIT_VISA)

    /**
     * The 15 rows returned for a "us" record. Some ids, such as "pa", "ge" and "pe", are bare
     * codes, while mx_transit and ph_bonus are suffixed. None matches a baseline id, so each
     * raises the count unless an earlier US record already inserted it.
     */
    private val usVisaBonusCountries = listOf(
        ac("pa", "巴拿马", "🇵🇦", PassportPowerRegion.SOUTH_AMERICA),
        ac("cr", "哥斯达黎加", "🇨🇷", PassportPowerRegion.SOUTH_AMERICA),
        ac("mx_transit", "墨西哥（过境）", "🇲🇽", PassportPowerRegion.NORTH_AMERICA),
        ac("co", "哥伦比亚", "🇨🇴", PassportPowerRegion.SOUTH_AMERICA),
        ac("ge", "格鲁吉亚", "🇬🇪", PassportPowerRegion.CENTRAL_ASIA),
        ac("al", "阿尔巴尼亚", "🇦🇱", PassportPowerRegion.EUROPE),
        ac("me", "黑山", "🇲🇪", PassportPowerRegion.EUROPE),
        ac("mk", "北马其顿", "🇲🇰", PassportPowerRegion.EUROPE),
        ac("do", "多米尼加", "🇩🇴", PassportPowerRegion.CARIBBEAN),
        ac("bz", "伯利兹", "🇧🇿", PassportPowerRegion.CARIBBEAN),
        ac("hn", "洪都拉斯", "🇭🇳", PassportPowerRegion.SOUTH_AMERICA),
        ac("ni", "尼加拉瓜", "🇳🇮", PassportPowerRegion.SOUTH_AMERICA),
        ac("pe", "秘鲁", "🇵🇪", PassportPowerRegion.SOUTH_AMERICA),
        ac("ph_bonus", "菲律宾（过境）", "🇵🇭", PassportPowerRegion.SOUTHEAST_ASIA),
        ac("om", "阿曼", "🇴🇲", PassportPowerRegion.MIDDLE_EAST),
    )

    /**
     * The 34 rows for any Schengen record: 27 held-visa member rows from hc and 7 transit rows
     * from tc. With the single "schengen" held entry, a Schengen record raises the count by 35.
     * That gives bonus 35 and tierScore 91.5 + 5 * 0.25 = 92.75; the 3.5 credit makes 96.25, which
     * rounds to 96.
     */
    private val schengenBonusCountries = listOf(
        hc("fr_s", "法国", "🇫🇷"), hc("de_s", "德国", "🇩🇪"), hc("it_s", "意大利", "🇮🇹"),
        hc("es_s", "西班牙", "🇪🇸"), hc("nl_s", "荷兰", "🇳🇱"), hc("be", "比利时", "🇧🇪"),
        hc("at", "奥地利", "🇦🇹"), hc("se_s", "瑞典", "🇸🇪"), hc("dk", "丹麦", "🇩🇰"),
        hc("fi", "芬兰", "🇫🇮"), hc("no", "挪威", "🇳🇴"), hc("pt_s", "葡萄牙", "🇵🇹"),
        hc("gr", "希腊", "🇬🇷"), hc("pl", "波兰", "🇵🇱"), hc("cz", "捷克", "🇨🇿"),
        hc("hu", "匈牙利", "🇭🇺"), hc("ch_s", "瑞士", "🇨🇭"), hc("lu", "卢森堡", "🇱🇺"),
        hc("is", "冰岛", "🇮🇸"), hc("li", "列支敦士登", "🇱🇮"), hc("mt", "马耳他", "🇲🇹"),
        hc("ee", "爱沙尼亚", "🇪🇪"), hc("lv", "拉脱维亚", "🇱🇻"), hc("lt", "立陶宛", "🇱🇹"),
        hc("si", "斯洛文尼亚", "🇸🇮"), hc("sk", "斯洛伐克", "🇸🇰"), hc("hr", "克罗地亚", "🇭🇷"),
        tc("bg_bonus", "保加利亚", "🇧🇬"), tc("ro_bonus", "罗马尼亚", "🇷🇴"),
        tc("cy_bonus", "塞浦路斯", "🇨🇾"), tc("al_s", "阿尔巴尼亚", "🇦🇱"),
        tc("me_s", "黑山", "🇲🇪"), tc("mk_s", "北马其顿", "🇲🇰"), tc("ba", "波黑", "🇧🇦"),
    )

    /**
     * The 5 rows for a "gb" record. It mixes tc rows, which are forced into EUROPE, with ac rows
     * that keep their own region. The _uk suffix keeps them apart from the US and Schengen rows
     * for the same countries, so each adds its own entry.
     */
    private val ukVisaBonusCountries = listOf(
        tc("ie_uk", "爱尔兰", "🇮🇪"), ac("pa_uk", "巴拿马", "🇵🇦", PassportPowerRegion.SOUTH_AMERICA),
        tc("al_uk", "阿尔巴尼亚", "🇦🇱"), ac("ge_uk", "格鲁吉亚", "🇬🇪", PassportPowerRegion.CENTRAL_ASIA),
        tc("me_uk", "黑山", "🇲🇪"),
    )

    /**
     * The 3 rows for a "ca" record, suffixed _ca. With the held "ca" entry, a Canada record adds 4
     * to the count.
     */
    private val canadaVisaBonusCountries = listOf(
        ac("cr_ca", "哥斯达黎加", "🇨🇷", PassportPowerRegion.SOUTH_AMERICA),
        ac("pa_ca", "巴拿马", "🇵🇦", PassportPowerRegion.SOUTH_AMERICA),
        ac("ge_ca", "格鲁吉亚", "🇬🇪", PassportPowerRegion.CENTRAL_ASIA),
    )

    /**
     * Single row for an "au" record. Its id "fj" differs from the baseline fj_vf, so Fiji appears
     * both as a visa-free row and as a transit row.
     */
    private val australiaVisaBonusCountries = listOf(
        ac("fj", "斐济", "🇫🇯", PassportPowerRegion.OCEANIA),
    )

    /**
     * Single row for a "jp" record. ph_jp stays separate from the US list's ph_bonus and from the
     * baseline ph_vf, so each counts on its own.
     */
    private val japanVisaBonusCountries = listOf(
        ac("ph_jp", "菲律宾（过境）", "🇵🇭", PassportPowerRegion.SOUTHEAST_ASIA),
    )
}
