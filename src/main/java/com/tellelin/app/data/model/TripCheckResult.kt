/*
 * Pairs an overall check status with its items, picking a Chinese verdict title from that status
 * and exposing only FAIL and WARN items as actionable.
 */
package com.tellelin.app.data.model

data class TripCheckResult(
    val overall: CheckStatus,
    val items: List<CheckItem>,
    val rulesVersion: String,
) {
    val verdictTitle: String
        get() = when (overall) {
            CheckStatus.FAIL -> "暂不可出行"
            CheckStatus.WARN -> "可以出行，有注意事项"
            else -> "可以出行"
        }
    val actionable: List<CheckItem> get() = items.filter { it.status == CheckStatus.FAIL || it.status == CheckStatus.WARN }
}
