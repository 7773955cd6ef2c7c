/*
 * Stores string values as one file per key in a subdirectory of the app cache directory. init must
 * run first; until then put logs a warning, get returns null, and remove and clear do nothing.
 */
package com.valnofen.shared.service

import android.content.Context
import java.io.File

object AigoOfflineCache {
    private var cacheDir: File? = null

    val isInitialized: Boolean get() = cacheDir != null

    fun init(context: Context) {
        val dir = File(context.cacheDir, "aigo_offline")
        dir.mkdirs()
        cacheDir = dir
    }

    fun put(key: String, value: String) {
        val dir = cacheDir ?: run { AigoLogger.w("OfflineCache not initialized, call init() first", "OfflineCache"); return }
        try {
            val file = File(dir, sanitize(key))
            file.writeText(value)
        } catch (e: Exception) {
            AigoLogger.w("Cache put failed: ${e.message}", "OfflineCache")
        }
    }

    fun get(key: String): String? {
        val dir = cacheDir ?: return null
        val file = File(dir, sanitize(key))
        return if (file.exists()) file.readText() else null
    }

    fun remove(key: String) {
        val dir = cacheDir ?: return
        File(dir, sanitize(key)).delete()
    }

    fun clear() {
        val dir = cacheDir ?: return
        // If listFiles returns null, for example when the directory is missing, nothing is
        // deleted.
        dir.listFiles()?.forEach { it.delete() }
    }

    private fun sanitize(key: String): String {
        // Any character other than letters, digits, underscore, dot or hyphen becomes an
        // underscore, so "user/42" maps to "user_42.json". The keys "a/b" and "a:b" therefore
        // share one file.
        return key.replace(Regex("[^a-zA-Z0-9_.-]"), "_") + ".json"
    }
}
