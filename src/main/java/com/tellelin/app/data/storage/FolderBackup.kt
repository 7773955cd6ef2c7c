/*
 * Serializes visa records into a versioned JSON backup, reads them back and merges imported
 * records into stored ones by id. encode writes issue and expiry as UTC day strings and the audit
 * times as UTC second-precision stamps, and decode reads those same formats back, so dates return
 * as midnight UTC of their day. decode fills missing optional fields and unknown enum values with
 * defaults. Both shared formatters live on the singleton and are used by every encode and decode
 * call.
 */
package com.tellelin.app.data.storage

import com.tellelin.app.data.model.TelleLinEntryType
import com.tellelin.app.data.model.VisaRecord
import com.tellelin.app.data.model.VisaRecordCategory
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

object FolderBackup {
    /**
     * Day-only UTC format: an issue time of 1700000000000 (22:13:20 UTC) encodes as "2023-11-14"
     * and decodes back to midnight UTC that day, so the time of day is dropped.
     */
    private val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * The 'Z' is a literal, not a zone pattern, so fixing the zone to UTC is what makes the suffix
     * true.
     */
    private val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    fun encode(records: List<VisaRecord>): String {
        val root = JSONObject()
        root.put("format", "tellelin-backup")
        root.put("version", 1)
        // Neither exportedAt nor version is read back by decode.
        root.put("exportedAt", isoFormat.format(System.currentTimeMillis()))
        val array = JSONArray()
        records.forEach { record ->
            array.put(
                JSONObject()
                    .put("id", record.id)
                    .put("countryId", record.countryId)
                    .put("countryName", record.countryName)
                    .put("flagEmoji", record.flagEmoji)
                    .put("category", record.category.wireValue)
                    .put("entryType", record.entryType.wireValue)
                    .put("visaNumber", record.visaNumber)
                    .put("issueDate", dayFormat.format(record.issueDateMillis))
                    .put("expiryDate", dayFormat.format(record.expiryDateMillis))
                    .put("reminderEnabled", record.reminderEnabled)
                    .put("reminderDaysBefore", record.reminderDaysBefore)
                    .put("notes", record.notes)
                    .put("createdAt", isoFormat.format(record.createdAtMillis))
                    .put("updatedAt", isoFormat.format(record.updatedAtMillis)),
            )
        }
        root.put("records", array)
        return root.toString(2)
    }

    fun decode(raw: String): List<VisaRecord> {
        val root = JSONObject(raw)
        // optString returns an empty string when "format" is absent, so a file without the marker
        // is rejected the same way as one with a different marker.
        if (root.optString("format") != "tellelin-backup") {
            throw IllegalArgumentException("备份文件格式不正确，请选择签证夹导出的 JSON。")
        }
        // A missing array, or a missing required field in any item, throws here and aborts the
        // whole import rather than skipping that item.
        val array = root.getJSONArray("records")
        return buildList {
            for (index in 0 until array.length()) {
                val item = array.getJSONObject(index)
                add(
                    VisaRecord(
                        id = item.getString("id"),
                        countryId = item.getString("countryId"),
                        countryName = item.getString("countryName"),
                        flagEmoji = item.optString("flagEmoji"),
                        category = VisaRecordCategory.entries.firstOrNull {
                            // An unknown or absent category becomes OTHER; an unknown or absent
                            // entry type becomes SINGLE.
                            it.wireValue == item.optString("category")
                        } ?: VisaRecordCategory.OTHER,
                        entryType = TelleLinEntryType.entries.firstOrNull {
                            it.wireValue == item.optString("entryType")
                        } ?: TelleLinEntryType.SINGLE,
                        visaNumber = item.optString("visaNumber"),
                        issueDateMillis = parseDay(item.getString("issueDate")),
                        expiryDateMillis = parseDay(item.getString("expiryDate")),
                        reminderEnabled = item.optBoolean("reminderEnabled", true),
                        reminderDaysBefore = item.optInt("reminderDaysBefore", 30),
                        notes = item.optString("notes"),
                        createdAtMillis = parseStamp(item.optString("createdAt")),
                        updatedAtMillis = parseStamp(item.optString("updatedAt")),
                    ),
                )
            }
        }
    }

    // Incoming records replace stored ones unless they are older.
    fun merge(current: List<VisaRecord>, incoming: List<VisaRecord>): List<VisaRecord> {
        // Keyed by id, so if current holds duplicate ids only the last of them survives.
        val merged = current.associateBy { it.id }.toMutableMap()
        incoming.forEach { record ->
            val existing = merged[record.id]
            // Ties go to the incoming copy: stored 1000 and incoming 1000 is replaced, while
            // incoming 999 keeps the stored record.
            if (existing == null || record.updatedAtMillis >= existing.updatedAtMillis) {
                merged[record.id] = record
            }
        }
        // The result is ordered newest update first, whatever the input order.
        return merged.values.sortedByDescending { it.updatedAtMillis }
    }

    /**
     * An unparseable day makes parse throw ParseException, which propagates out of decode.
     */
    private fun parseDay(text: String): Long =
        dayFormat.parse(text)?.time ?: System.currentTimeMillis()

    /**
     * An absent stamp reads as blank and becomes the current time, so such a record also wins any
     * merge against an older stored copy.
     */
    private fun parseStamp(text: String): Long {
        if (text.isBlank()) {
            return System.currentTimeMillis()
        }
        runCatching { isoFormat.parse(text) }.getOrNull()?.let { return it.time }
        // Fall back to other common ISO-8601 variants.
        listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
        ).forEach { pattern ->
            runCatching {
                // A new formatter is built for each pattern on every call.
                val formatter = SimpleDateFormat(pattern, Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
                formatter.parse(text)?.time
            }.getOrNull()?.let { return it }
        }
        return System.currentTimeMillis()
    }
}
