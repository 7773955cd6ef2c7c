/*
 * Posts analytics events to the backend on an IO coroutine scope and identifies the device by a
 * visitor id kept in SharedPreferences. init loads or creates that id and must run before track
 * for the id to persist across launches. track merges the app id into the properties and hands off
 * to send. send builds the JSON body, posts it with HttpURLConnection and logs failures instead of
 * throwing them.
 */
package com.valnofen.shared.service

import android.content.Context
import android.os.Build
import com.valnofen.shared.config.AigoConfig
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Sends events to the backend (POST {baseUrl}/api/track) under a persisted visitor identity:
 *   { event, visitorId, platform, os/device info, page, data }.
 */
object AigoTrackingService {
    private const val PREFS = "aigo_tracking"
    private const val KEY_VISITOR = "visitor_id"

    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Random until init replaces it with the stored or newly saved value.
     */
    private var visitorId: String = UUID.randomUUID().toString()
    internal var appContext: Context? = null
        private set

    fun init(context: Context) {
        appContext = context.applicationContext
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val existing = prefs.getString(KEY_VISITOR, null)
        // A blank stored value counts as missing and is replaced with a fresh id.
        if (!existing.isNullOrBlank()) {
            visitorId = existing
        } else {
            visitorId = UUID.randomUUID().toString()
            prefs.edit().putString(KEY_VISITOR, visitorId).apply()
        }
    }

    fun currentVisitorId(): String = visitorId

    fun track(event: String, properties: Map<String, String> = emptyMap()) {
        // page is read out here but also stays in data, so it appears both at the top level and
        // inside the data object.
        val page = properties["page"]
        val data = properties.toMutableMap()
        // An appId supplied by the caller wins; the configured one is added only when the key is
        // absent.
        data.putIfAbsent("appId", AigoConfig.appId)

        // Returns at once, so the caller never sees the outcome or any error.
        scope.launch { send(event, page, data) }
    }

    private fun send(event: String, page: String?, data: Map<String, String>) {
        try {
            // trimEnd avoids a double slash: a base of "host/" becomes "host/api/track".
            val url = URL("${AigoConfig.effectiveBaseURL.trimEnd('/')}/api/track")
            val dataJson = JSONObject()
            data.forEach { (k, v) -> dataJson.put(k, v) }
            val body = JSONObject().apply {
                put("event", event)
                put("visitorId", visitorId)
                put("platform", "android")
                put("os_name", "Android")
                put("os_version", Build.VERSION.RELEASE ?: "")
                put("device_model", Build.MODEL ?: "")
                put("sdk_version", "2.0.0")
                if (!page.isNullOrBlank()) {
                    put("page", page)
                    put("screen_name", page)
                }
                put("data", dataJson)
            }
            (url.openConnection() as HttpURLConnection).run {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Accept", "application/json")
                setRequestProperty("X-App-Id", AigoConfig.appId)
                setRequestProperty("User-Agent", "${AigoConfig.appId}-Android")
                doOutput = true
                connectTimeout = 8000
                readTimeout = 8000
                try {
                    outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                    // Reading responseCode makes the request complete; the status value itself is
                    // ignored.
                    responseCode
                } finally {
                    disconnect()
                }
            }
        } catch (e: Exception) {
            AigoLogger.w("Tracking send failed: ${e.message}", "Tracking")
        }
    }

    fun flush() {
    }
}
