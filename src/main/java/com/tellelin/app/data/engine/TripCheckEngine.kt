/*
 * Checks one trip against the stored passports, visas, other trips and a destination rule set, and
 * returns a list of check items with an overall status. The single entry point first picks which
 * passport and visa to judge, then appends items in a fixed order: passport validity, entry
 * requirement, visa validity and entry count, stay length, Schengen 90/180, arrival registration,
 * and a contact item that is always added. The sections share only the chosen passport, the chosen
 * visa, the rule and the planned day count. The overall status is the highest-ordinal non-INFO
 * status, and the result is stamped with the rule set's version.
 */
package com.tellelin.app.data.engine

import com.tellelin.app.data.model.CheckItem
import com.tellelin.app.data.model.CheckStatus
import com.tellelin.app.data.model.DestinationRuleSet
import com.tellelin.app.data.model.PassportRecord
import com.tellelin.app.data.model.SchengenCalculator
import com.tellelin.app.data.model.TripCheckResult
import com.tellelin.app.data.model.TripRecord
import com.tellelin.app.data.model.TelleLinEntryType
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.data.model.VisaRecordStatus
import com.tellelin.app.data.model.SCHENGEN_IDS
import com.tellelin.app.data.model.addMonths
import com.tellelin.app.data.model.dayCountBetween
import com.tellelin.app.data.model.startOfDay
import com.tellelin.app.data.model.asSchengenLog
import com.tellelin.app.data.model.toLocalDate
import com.tellelin.app.data.model.toMillis

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * EN: Compares a trip against passports, visas and the rules table, producing PASS / WARN /
 *     FAIL / INFO items plus an overall status.
 * CN: 将行程与护照、签证及规则表比对，输出 PASS / WARN / FAIL / INFO 条目与总体状态。
 */
object TripCheckEngine {

    /**
     * @param pastTrips other trips already on the folder (used for Schengen days and
     *                  single/double entry counts). EN / CN: 已在夹中的其它行程（用于申根天数与
     *                  单/双次入境次数统计）。
     */
    fun run(
        trip: TripRecord,
        passports: List<PassportRecord>,
        visas: List<VisaRecord>,
        pastTrips: List<TripRecord>,
        rules: DestinationRuleSet,
        todayMillis: Long = System.currentTimeMillis()
    ): TripCheckResult {
        // Normalised to midnight so trip phases and Schengen day counts are computed on whole
        // days, not on the current time of day.
        val today = startOfDay(todayMillis)
        val items = mutableListOf<CheckItem>()
        val rule = rules.ruleFor(trip.destinationId)
        val isSchengenDest = trip.destinationId in SCHENGEN_IDS

        // Resolve the linked passport and visa, falling back to the usable one that expires last.
        // EN / CN: 解析关联的护照与签证，否则取可用且最晚到期的一项。
        val realPassports = passports.filter { it.isReal && !it.isRetired }
        // If the linked id is absent, or points to a fake or retired passport, the lookup gives
        // null and the fallback runs: the unassigned real passport (memberId null) with the latest
        // expiry.
        val passport = trip.linkedPassportId?.let { id -> realPassports.firstOrNull { it.id == id } }
            ?: realPassports.filter { it.memberId == null }.maxByOrNull { it.expiryDateMillis }

        // Expired visas are dropped before both the linked lookup and the fallback, so a linked
        // but expired visa is treated as no link.
        val realVisas = visas.filter { it.isReal && it.status() != VisaRecordStatus.EXPIRED }
        val visa = trip.linkedVisaId?.let { id -> realVisas.firstOrNull { it.id == id } }
            ?: realVisas
                .filter {
                    // For a Schengen destination, a visa from any Schengen country qualifies;
                    // otherwise only a visa for the destination country itself.
                    if (isSchengenDest) it.countryId in SCHENGEN_IDS
                    else it.countryId == trip.destinationId
                }
                .maxByOrNull { it.expiryDateMillis }

        // --- Passport validity ------------------------------------------------------
        // EN / CN: --- 护照有效期 ---
        if (passport == null) {
            // A missing passport is reported only when no rule exists or the rule states an access
            // type; a rule without one yields no item here.
            if (rule?.chineseAccess != null || rule == null) {
                addItem(items, "passport_missing", CheckStatus.FAIL, "未登记护照", "无法核查护照有效期。请先添加护照。")
            }
        } else if (rule?.passportValidity != null) {
            val pv = rule.passportValidity
            // The required date comes from the rule type. For example, "monthsBeyondExit" with
            // months null gives six months after exit, or after entry when exit is unset. Unknown
            // types count from entry.
            val requiredUntil = when (pv.type) {
                "monthsBeyondExit" -> addMonths(trip.exitDateMillis ?: trip.entryDateMillis, pv.months ?: 6)
                "validOnEntry" -> trip.entryDateMillis
                else -> addMonths(trip.entryDateMillis, pv.months ?: 6)
            }
            // Computed before the branches below. The expiry-before-required case is tested first,
            // so a negative gap is always reported as FAIL, never as WARN.
            val gapDays = dayCountBetween(requiredUntil, passport.expiryDateMillis)
            when {
                passport.expiryDateMillis < requiredUntil -> addItem(
                    items, "passport_validity", CheckStatus.FAIL, "护照有效期不足",
                    "护照需有效至 ${fmt(requiredUntil)}，当前 ${passport.printedExpiryDate}。"
                )
                gapDays < 30 -> addItem(
                    items, "passport_validity", CheckStatus.WARN, "护照有效期余量很小",
                    "要求有效至 ${fmt(requiredUntil)}，护照 ${passport.printedExpiryDate} 到期。"
                )
                else -> addItem(
                    items, "passport_validity", CheckStatus.PASS, "护照有效期符合要求",
                    "护照 ${passport.printedExpiryDate} 到期。"
                )
            }
        }

        // --- Entry requirement mapping ----------------------------------------------
        // EN / CN: --- 入境要求映射 ---
        when (rule?.chineseAccess) {
            "visaFree" -> addItem(
                items, "visa_requirement", CheckStatus.PASS, "中国护照免签",
                "${rule.name}对中国普通护照免签。"
            )
            "visaOnArrival" -> addItem(
                items, "visa_requirement", CheckStatus.PASS, "可办落地签",
                "${rule.name}对中国护照提供落地签。"
            )
            "eVisa" -> if (visa != null) addItem(
                items, "visa_requirement", CheckStatus.PASS, "已持有电子签", visa.countryName
            ) else addItem(
                items, "visa_requirement", CheckStatus.WARN, "需提前在线申请电子签",
                "签证夹中尚无记录。"
            )
            "visaRequired" -> {
                // Rules for entering with another country's visa, keyed by destination. If no
                // entry exists, usableVisa stays null.
                val visaRule = rules.visaBasedAccess[trip.destinationId]
                val usableVisa = visaRule?.let { vr ->
                    realVisas.firstOrNull { v ->
                        v.countryId in vr.requiresVisaFrom ||
                            ("schengen" in vr.requiresVisaFrom && v.countryId in SCHENGEN_IDS)
                    }
                }
                when {
                    // A visa for the destination itself wins over a third-country visa, which only
                    // earns WARN.
                    visa != null -> addItem(
                        items, "visa_requirement", CheckStatus.PASS, "已持有签证", visa.countryName
                    )
                    usableVisa != null -> addItem(
                        items, "visa_requirement", CheckStatus.WARN, "凭第三国签证入境",
                        visaRule?.note ?: usableVisa.countryName
                    )
                    else -> addItem(
                        items, "visa_requirement", CheckStatus.FAIL, "需要签证但签证夹中没有",
                        "${rule.name}需提前办理签证。"
                    )
                }
            }
            // Also reached when there is no rule at all. The INFO item appears only when no visa
            // was resolved and the rule gives a passport requirement, which implies the rule
            // exists.
            null -> if (visa == null && rule?.passportValidity != null) addItem(
                items, "visa_requirement", CheckStatus.INFO, "签证要求规则暂缺", "请以官方为准。"
            )
            else -> {}
        }

        // --- Visa validity & entry count --------------------------------------------
        // EN / CN: --- 签证有效期与入境次数 ---
        if (visa != null) {
            // When the rule requires the visa to cover the exit, the exit date is used. The entry
            // date stands in if no exit is set.
            val coverDate = if (rule?.visaMustCoverExit == true) trip.exitDateMillis ?: trip.entryDateMillis
            else trip.entryDateMillis
            if (visa.expiryDateMillis < coverDate) {
                addItem(
                    items, "visa_validity", CheckStatus.FAIL, "签证有效期不覆盖行程",
                    "签证 ${visa.formattedExpiryDate()} 到期。"
                )
            } else {
                addItem(
                    items, "visa_validity", CheckStatus.PASS, "签证有效期覆盖行程",
                    "签证有效至 ${visa.formattedExpiryDate()}。"
                )
            }

            // Counts earlier trips linked to this visa, plus unlinked trips to the visa's country.
            // pastTrips holds other trips only, so the current trip is not counted.
            val previouslyUsed = pastTrips.count {
                it.linkedVisaId == visa.id || (it.linkedVisaId == null && it.destinationId == visa.countryId)
            }
            when (visa.entryType) {
                TelleLinEntryType.SINGLE -> if (previouslyUsed >= 1) addItem(
                    items, "visa_entries", CheckStatus.FAIL, "单次签证已使用", "记录已入境 $previouslyUsed 次。"
                ) else addItem(items, "visa_entries", CheckStatus.PASS, "单次签证尚未使用", "本次为首次入境。")
                // Example: one previous use leaves 2 - 1 = 1 entry, so the result is PASS. Two or
                // more uses give FAIL.
                TelleLinEntryType.DOUBLE -> if (previouslyUsed >= 2) addItem(
                    items, "visa_entries", CheckStatus.FAIL, "两次签证已用完",
                    "已记录 $previouslyUsed 次入境。"
                ) else addItem(
                    items, "visa_entries", CheckStatus.PASS,
                    "两次签证剩余 ${2 - previouslyUsed} 次", ""
                )
                TelleLinEntryType.MULTIPLE -> addItem(
                    items, "visa_entries", CheckStatus.PASS, "多次入境签证", "入境次数不受限。"
                )
            }
        }

        // --- Stay duration ----------------------------------------------------------
        // EN / CN: --- 停留天数 ---
        val stayLimit = visa?.durationOfStayDays ?: rule?.visaFreeStayDays
        val planned = trip.plannedDays
        if (planned != null && stayLimit != null && stayLimit > 0) {
            when {
                planned > stayLimit -> addItem(
                    items, "stay_duration", CheckStatus.FAIL, "计划停留超过上限",
                    "计划 $planned 天，上限 $stayLimit 天。"
                )
                // Example: a limit of 30 with 28 planned days leaves 2 ≤ 3, so WARN. With 31
                // planned days the result is FAIL.
                stayLimit - planned <= 3 -> addItem(
                    items, "stay_duration", CheckStatus.WARN, "停留天数接近上限",
                    "计划 $planned 天，上限 $stayLimit 天。"
                )
                else -> addItem(
                    items, "stay_duration", CheckStatus.PASS, "停留天数在上限内",
                    "计划 $planned 天，上限 $stayLimit 天。"
                )
            }
        }

        // --- Schengen 90/180 --------------------------------------------------------
        // EN / CN: --- 申根 90/180 ---
        if (isSchengenDest) {
            // Only trips that are not in the PLANNED phase as of today count toward days already
            // used.
            val todayDate = today.toLocalDate()
            // EN / CN: 其它已开始的申根行程。
            val otherSchengen = pastTrips
                .filter { it.destinationId in SCHENGEN_IDS && it.phase(today) != TripRecord.Phase.PLANNED }
                .map { it.asSchengenLog(todayDate) }

            val exitDate = (trip.exitDateMillis ?: trip.entryDateMillis).toLocalDate()
            // Days used inside the 180-day window that ends on this trip's exit date, leaving this
            // trip out.
            val beforeResult = SchengenCalculator.calculate(otherSchengen, exitDate)
            // A trip without a planned length is counted as one day.
            val plannedDays = planned ?: 1
            val totalIfAdded = beforeResult.usedDaysIn180 + plannedDays
            // Example: 80 days used plus 15 planned gives 95, so remaining is -5 and the result is
            // FAIL. 80 plus 5 gives 85, remaining 5, and the result is WARN.
            val remaining = 90 - totalIfAdded

            when {
                remaining < 0 -> {
                    // Recomputed with this trip included only to get the earliest reset date. When
                    // it is null, the detail text simply ends without it.
                    val withThis = SchengenCalculator.calculate(
                        otherSchengen + trip.asSchengenLog(todayDate), exitDate
                    )
                    val reset = withThis.earliestResetDate
                    addItem(
                        items, "schengen_90_180", CheckStatus.FAIL, "申根 90/180 超限",
                        "离境日所在 180 天窗口内已用 ${beforeResult.usedDaysIn180} 天 + 本次 " +
                            "$plannedDays 天 = $totalIfAdded 天，超出 90 天上限 ${-remaining} 天。" +
                            (reset?.let { "最早可再入境：${fmt(it.toMillis())}。" } ?: "")
                    )
                }
                remaining <= 7 -> addItem(
                    items, "schengen_90_180", CheckStatus.WARN, "申根配额接近上限",
                    "本次行程结束时 180 天窗口累计 $totalIfAdded 天，仅余 $remaining 天。"
                )
                else -> addItem(
                    items, "schengen_90_180", CheckStatus.PASS, "申根 90/180 合规",
                    "本次结束时 180 天窗口累计 $totalIfAdded 天，余 $remaining 天。"
                )
            }
        }

        // --- Arrival registration ---------------------------------------------------
        // EN / CN: --- 入境登记 ---
        rule?.arrivalRegistration?.let { reg ->
            if (reg.required == true) addItem(
                items, "arrival_registration", CheckStatus.WARN, "需在线登记：${reg.name}",
                "完成后截图保存。"
            )
        }

        // --- Emergency contacts (always) --------------------------------------------
        // EN / CN: --- 紧急联系（总是输出）---
        addItem(
            items, "emergency_contacts", CheckStatus.INFO, "祖国在你身后",
            "外交部全球领保热线 +86-10-12308"
        )

        // INFO items are ignored. The worst remaining status is taken by enum ordinal, and PASS is
        // the default when every item is INFO.
        val overall = items
            .filter { it.status != CheckStatus.INFO }
            .maxByOrNull { it.status.ordinal }
            ?.status
            ?: CheckStatus.PASS

        return TripCheckResult(overall, items, rules.version)
    }

    private fun addItem(
        items: MutableList<CheckItem>,
        id: String,
        status: CheckStatus,
        title: String,
        detail: String
    ) {
        items.add(CheckItem(id, status, title, detail))
    }

    /**
     * A new formatter is built on each call. Locale.US fixes the digits and separators regardless
     * of the device locale.
     */
    private fun fmt(millis: Long): String =
        SimpleDateFormat("yyyy.MM.dd", Locale.US).format(millis)
}
