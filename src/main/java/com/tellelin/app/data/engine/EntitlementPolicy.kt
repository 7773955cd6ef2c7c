package com.tellelin.app.data.engine

import com.tellelin.app.data.model.PassportRecord
import com.tellelin.app.data.model.TripRecord
import com.tellelin.app.data.model.VisaRecord

// ══════════════════════════════════════════════════════════════════════════════
//  权益策略 — 不限流，所有用户享受完整功能
// ══════════════════════════════════════════════════════════════════════════════

object EntitlementPolicy {

    // ── 配额参数（不限流）─────────────────────────────────────────────────────

    /** 普通用户免费护照数上限。不限流。 */
    const val FREE_PASSPORT = Int.MAX_VALUE

    /** 普通用户免费签证数上限。不限流。 */
    const val FREE_VISA = Int.MAX_VALUE

    /** 普通用户免费行程数上限。不限流。 */
    const val FREE_TRIP = Int.MAX_VALUE

    // ── 能力判断（全部放行）──────────────────────────────────────────────────

    /** 是否可以新增护照。不限流，始终返回 true。 */
    fun canAddPassport(
        passports: List<PassportRecord>,
        memberId: String?,
        @Suppress("UNUSED_PARAMETER") isMember: Boolean
    ): Boolean = true

    /** 是否可以新增签证。不限流，始终返回 true。 */
    fun canAddVisa(
        visas: List<VisaRecord>,
        @Suppress("UNUSED_PARAMETER") isMember: Boolean
    ): Boolean = true

    /** 是否可以新增行程。不限流，始终返回 true。 */
    fun canAddTrip(
        trips: List<TripRecord>,
        @Suppress("UNUSED_PARAMETER") isMember: Boolean
    ): Boolean = true

}
