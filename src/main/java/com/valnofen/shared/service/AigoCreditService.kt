/*
 * Stores purchased credits as one JSON list in SharedPreferences, each valid for 30 days. init
 * must run before any other call. Every read decodes the whole list and every add rewrites it.
 */
package com.valnofen.shared.service

import android.content.Context
import android.content.SharedPreferences
import java.util.Calendar
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

object AigoCreditService {

    @Serializable
    data class CreditRecord(
        val id: String,
        val amount: Double,
        val productName: String,
        val createdAtMs: Long,
        val expiresAtMs: Long,
        var isUsed: Boolean = false,
        var usedAtMs: Long? = null,
    ) {
        /**
         * Evaluated against the clock on each access; with strict >, a record is still unexpired
         * at exactly expiresAtMs.
         */
        val isExpired get() = System.currentTimeMillis() > expiresAtMs
        val isAvailable get() = !isUsed && !isExpired
    }

    private const val PREFS_KEY = "aigo_credit_records"
    /**
     * Any load or save before init throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences
    private val json = Json { ignoreUnknownKeys = true }

    fun init(context: Context) {
        prefs = context.getSharedPreferences("aigo_credits", Context.MODE_PRIVATE)
    }

    fun addCredit(transactionId: String, amount: Double, productName: String) {
        val now = System.currentTimeMillis()
        // Adds 30 calendar days in the default time zone, so across a DST change the gap can
        // differ from 30×24 hours.
        val expiry = Calendar.getInstance().apply {
            timeInMillis = now
            add(Calendar.DAY_OF_YEAR, 30)
        }.timeInMillis
        val record = CreditRecord(transactionId, amount, productName, now, expiry)
        // No check on transactionId: adding the same id twice stores two records and counts both
        // amounts.
        val records = loadRecords().toMutableList()
        records.add(record)
        saveRecords(records)
    }

    fun availableCredits(): List<CreditRecord> = loadRecords().filter { it.isAvailable }

    fun totalAvailableCredit(): Double = availableCredits().sumOf { it.amount }

    fun hasAvailableCredit(): Boolean = availableCredits().isNotEmpty()

    private fun loadRecords(): List<CreditRecord> {
        val raw = prefs.getString(PREFS_KEY, null) ?: return emptyList()
        return try {
            json.decodeFromString(ListSerializer(CreditRecord.serializer()), raw)
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun saveRecords(records: List<CreditRecord>) {
        // apply() commits to disk asynchronously, while the in-memory preferences update at once.
        prefs.edit().putString(PREFS_KEY, json.encodeToString(ListSerializer(CreditRecord.serializer()), records)).apply()
    }
}
