/*
 * Screens user text for banned phrases, then for phone-number or email patterns, and returns the
 * first failure found. The caller gets a FilterResult holding the verdict and a reason.
 */
package com.valnofen.shared.service

import java.util.Locale

/**
 * 内容合规过滤
 */
object AigoContentFilter {

    // 违规词扩展请在此处补充
    private val bannedPatterns = listOf(
        // 站外联系
        "加微信", "加我微信", "加v", "加V", "私聊", "代办签证",
        // 绝对承诺
        "包过", "百分百通过", "100%通过", "免费代办", "低价代办", "保过",
        // 金融 / 诈骗
        "黑中介", "交定金", "先付款",
        "支付宝转账", "微信转账", "银行卡号",
        // 侮辱
        "去死", "弱智", "垃圾人", "白痴",
        // 翻墙 / 色情
        "翻墙", "VPN推荐", "约炮", "一夜情", "裸聊",
        // 个人隐私信息
        "身份证号", "护照号码", "银行密码", "验证码发我",
    )

    // 手机号 / 邮箱正则
    private val bannedRegexes = listOf(
        Regex("(?<!\\d)1[3-9]\\d{9}(?!\\d)"),            // 手机号
        Regex("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}"), // 邮箱
    )

    /**
     * In every return path sanitized is the unchanged input text.
     */
    data class FilterResult(
        val isClean: Boolean,
        val reason: String?,
        val sanitized: String,
    )

    fun check(text: String): FilterResult {
        val lower = text.lowercase()
        for (pattern in bannedPatterns) {
            // Both sides are lowercased, so "VPN推荐" also matches "vpn推荐" in the text.
            if (lower.contains(pattern.lowercase())) {
                return FilterResult(false, "内容包含违规词汇「$pattern」", text)
            }
        }
        for (regex in bannedRegexes) {
            // Runs on the original text. The phone pattern needs 1, then a digit from 3 to 9, then
            // nine more digits, such as 13812345678, and it fails inside a longer run of digits.
            if (regex.containsMatchIn(text)) {
                return FilterResult(false, "内容包含敏感个人信息，请勿公开发布", text)
            }
        }
        return FilterResult(true, null, text)
    }
}
