/*
 * Keeps the app's visa, passport, trip and family-member lists as JSON strings in one private
 * SharedPreferences file, and reads a destination rule set bundled in assets. Every change is a
 * read-modify-write: load the whole list, alter it, then serialise it back under the same key. A
 * missing key or a parse failure yields an empty list, so the next save writes over whatever was
 * stored. Deleting a passport also clears it from visa records, and family loads always put the
 * primary entry first without storing it.
 */
package com.tellelin.app.data.storage

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tellelin.app.data.model.DestinationRuleSet
import com.tellelin.app.data.model.FamilyMember
import com.tellelin.app.data.model.PassportRecord
import com.tellelin.app.data.model.TripRecord
import com.tellelin.app.data.model.VisaRecord
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Uses SharedPreferences with JSON serialisation (Gson).
 */
@Singleton
class StorageService @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * All keys, including the onboarding flag, share this one preferences file.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("tellelin_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    // MARK: - Onboarding

    var hasCompletedOnboarding: Boolean
        get() = prefs.getBoolean("tellelin_onboarding_done", false)
        set(value) = prefs.edit().putBoolean("tellelin_onboarding_done", value).apply()

    // MARK: - VisaRecord CRUD

    fun loadVisaRecords(): List<VisaRecord> {
        // A missing key returns early, so nothing is parsed on first launch.
        val json = prefs.getString("visa_folder_records", null) ?: return emptyList()
        return try {
            // The anonymous TypeToken keeps the generic element type, which a plain class literal
            // would lose to erasure.
            val type = object : TypeToken<List<VisaRecord>>() {}.type
            // fromJson can return null, for example for the JSON literal null, hence the fallback.
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) { emptyList() }
    }

    fun saveVisaRecords(records: List<VisaRecord>) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a load straight after sees the new list.
        prefs.edit().putString("visa_folder_records", gson.toJson(records)).apply()
    }

    fun addRecord(record: VisaRecord) {
        // Index 0 keeps the newest record first.
        val list = loadVisaRecords().toMutableList().also { it.add(0, record) }
        saveVisaRecords(list)
    }

    fun updateRecord(record: VisaRecord) {
        val list = loadVisaRecords().toMutableList()
        val index = list.indexOfFirst { it.id == record.id }
        // An unknown id changes nothing and writes nothing.
        if (index >= 0) { list[index] = record; saveVisaRecords(list) }
    }

    fun deleteRecord(id: String) {
        saveVisaRecords(loadVisaRecords().filter { it.id != id })
    }

    /**
     * Family members and the onboarding flag are left as they are.
     */
    fun clearAll() {
        saveVisaRecords(emptyList())
        savePassports(emptyList())
        saveTrips(emptyList())
    }

    // MARK: - PassportRecord CRUD

    fun loadPassports(): List<PassportRecord> {
        // Passports whose isReal is false are dropped on load, and so are gone from storage after
        // the next save.
        val json = prefs.getString("tellelin_passport_records", null) ?: return emptyList()
        return try {
            val type = object : TypeToken<List<PassportRecord>>() {}.type
            (gson.fromJson<List<PassportRecord>>(json, type) ?: emptyList()).filter { it.isReal }
        } catch (e: Exception) { emptyList() }
    }

    fun savePassports(passports: List<PassportRecord>) {
        prefs.edit().putString("tellelin_passport_records", gson.toJson(passports)).apply()
    }

    fun addPassport(passport: PassportRecord) {
        // Prepends with no check for an existing id.
        savePassports(listOf(passport) + loadPassports())
    }

    // MARK: - TripRecord CRUD

    fun loadTrips(): List<TripRecord> {
        val json = prefs.getString("tellelin_trip_records", null) ?: return emptyList()
        return try {
            val type = object : TypeToken<List<TripRecord>>() {}.type
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) { emptyList() }
    }

    fun saveTrips(trips: List<TripRecord>) {
        prefs.edit().putString("tellelin_trip_records", gson.toJson(trips)).apply()
    }

    fun addTrip(trip: TripRecord) {
        // Same newest-first prepend as addPassport, also without an id check.
        saveTrips(listOf(trip) + loadTrips())
    }

    fun deleteTrip(id: String) {
        saveTrips(loadTrips().filter { it.id != id })
    }

    // MARK: - FamilyMember CRUD  (always has a primary self entry)

    fun loadFamilyMembers(): List<FamilyMember> {
        val json = prefs.getString("tellelin_family_members", null)
        val persisted: List<FamilyMember> = try {
            val type = object : TypeToken<List<FamilyMember>>() {}.type
            if (json != null) {
                gson.fromJson(json, type) ?: emptyList()
            } else emptyList()
        } catch (e: Exception) { emptyList() }
        // A stored entry with PRIMARY_ID is discarded in favour of FamilyMember.primary, so the
        // primary entry is always first and appears once.
        return listOf(FamilyMember.primary) + persisted.filter { it.id != FamilyMember.PRIMARY_ID }
    }

    fun addFamilyMember(member: FamilyMember) {
        val current = loadFamilyMembers().filter { it.id != FamilyMember.PRIMARY_ID }
        // The primary entry is stripped before saving, and the new member is appended at the end.
        prefs.edit().putString("tellelin_family_members", gson.toJson(current + member)).apply()
    }

    fun deleteFamilyMember(id: String) {
        // Passing PRIMARY_ID removes nothing, because the primary entry comes back on every load.
        val current = loadFamilyMembers()
            .filter { it.id != FamilyMember.PRIMARY_ID && it.id != id }
        prefs.edit().putString("tellelin_family_members", gson.toJson(current)).apply()
    }

    // MARK: - PassportRecord update + cascade delete

    fun updatePassport(passport: PassportRecord) {
        // Order is kept; if no id matches, the list is written back unchanged.
        savePassports(loadPassports().map { if (it.id == passport.id) passport else it })
    }

    fun deletePassport(id: String) {
        // Two separate saves, with passports first and then visa records.
        savePassports(loadPassports().filter { it.id != id })
        // Cascade: strip the deleted passport from any VisaRecord that used it
        saveVisaRecords(loadVisaRecords().map {
            // Only the link is cleared; the visa record itself is kept.
            if (it.passportId == id) it.copy(passportId = null) else it
        })
    }

    // MARK: - TripRecord update

    fun updateTrip(trip: TripRecord) {
        saveTrips(loadTrips().map { if (it.id == trip.id) trip else it })
    }

    // MARK: - RulesData

    fun loadBundledRules(): DestinationRuleSet {
        return try {
            // The asset is read and parsed again on each call.
            val json = context.assets.open("destination-rules.json")
                .bufferedReader().use { it.readText() }
            // A missing or malformed file, or a null result, gives a default DestinationRuleSet().
            gson.fromJson(json, DestinationRuleSet::class.java)
                ?: DestinationRuleSet()
        } catch (e: Exception) { DestinationRuleSet() }
    }
}
