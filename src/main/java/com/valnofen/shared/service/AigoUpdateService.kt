/*
 * Fetches version details for the running app with a blocking GET on the IO dispatcher and decodes
 * the JSON reply, returning null after a logged warning on any failure.
 */
package com.valnofen.shared.service

import com.valnofen.shared.config.AigoConfig
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

object AigoUpdateService {
    /**
     * Keys in the reply that VersionInfo lacks are skipped instead of failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Every field has a default, so a reply missing keys still decodes to empty strings and false.
     */
    @Serializable
    data class VersionInfo(
        val latestVersion: String = "",
        val minVersion: String = "",
        val updateUrl: String = "",
        val forceUpdate: Boolean = false,
        val releaseNotes: String = ""
    )

    suspend fun checkForUpdate(currentVersion: String): VersionInfo? = withContext(Dispatchers.IO) {
        try {
            // Encoding stops characters such as & or spaces in the version from breaking the query
            // string.
            val encodedVersion = URLEncoder.encode(currentVersion, "UTF-8")
            val url = URL("${AigoConfig.effectiveBaseURL}/api/v2/common/android/version?appId=${AigoConfig.appId}&current=$encodedVersion")
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.setRequestProperty("Accept", "application/json")
            // The connection is closed in finally even if reading throws, and an error status
            // makes inputStream throw into the catch below.
            val text = try { conn.inputStream.bufferedReader().use { it.readText() } } finally { conn.disconnect() }
            json.decodeFromString<VersionInfo>(text)
        } catch (e: Exception) {
            AigoLogger.w("Version check failed: ${e.message}", "Update")
            null
        }
    }
}
