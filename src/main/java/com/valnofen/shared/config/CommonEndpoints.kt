/*
 * Holds the backend's relative API paths as compile-time constants, so they can be used as
 * annotation arguments such as Retrofit's method annotations. Every path starts with a slash.
 * Retrofit therefore resolves each one from the host root, so any path segment in the base URL is
 * dropped and only the scheme, host and port survive.
 */
package com.valnofen.shared.config

/// Aigo 通用 API 端点路径
object CommonEndpoints {

    // ── 认证 ──
    const val LOGIN = "/api/v2/common/auth/login"
    const val REGISTER = "/api/v2/common/auth/register"
    const val VERIFY = "/api/v2/common/auth/verify"
    const val LOGOUT = "/api/v2/common/auth/logout"
    const val DELETE_ACCOUNT = "/api/v2/common/auth/account"

    // ── 用户 ──
    const val USER_PROFILE = "/api/v2/common/user/profile"

    // ── 会员 ──
    const val MEMBER_STATUS = "/api/v2/common/membership/status"

    // ── 公告 ──
    const val ANNOUNCEMENTS = "/api/v2/common/announcement/list"

    // ── 反馈 ──
    const val FEEDBACK_SUBMIT = "/api/v2/common/feedback/submit"
    const val FEEDBACK_STATUS = "/api/v2/common/feedback/status"

    // ── 版本 ──
    const val APP_VERSION = "/api/v2/common/config/version"
    const val APP_CONFIG = "/api/v2/common/config/app"
    const val ANDROID_VERSION = "/api/v2/common/android/version"

    // ── 支付 ──
    const val PAYMENT_VERIFY = "/api/v2/common/payment/verify"
    const val PAYMENT_RESTORE = "/api/v2/common/payment/restore"

    // ── 行为追踪 ──
    const val TRACK_EVENT = "/api/v2/common/tracking/event"

    const val ASSISTANT_CARDS = "/api/v2/common/assistant/cards"
}
