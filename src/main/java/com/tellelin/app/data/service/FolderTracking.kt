/*
 * Sends anonymous analytics events as JSON POST requests, starting one background thread per
 * event. init must run first to store the application context; until then track returns without
 * sending anything. Each payload carries a visitor id kept in shared preferences, app and device
 * details, an optional page, and a nested data object tagged with the app name plus the caller's
 * entries. Any exception on the worker thread is swallowed, so callers never see network or
 * serialization errors.
 */
package com.tellelin.app.data.service

import android.content.Context
import android.os.Build
import com.tellelin.app.BuildConfig
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlin.concurrent.thread
import org.json.JSONObject

/**
 * Anonymous event tracking posted to the analytics endpoint on a background thread.
 */
object FolderTracking {
    private const val PREFS = "tellelin_prefs"
    private const val KEY_VISITOR = "folder_visitor_id"

    /**
     * Null until init runs; track reads it and does nothing while it is null.
     */
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun track(event: String, page: String? = null, data: Map<String, String> = emptyMap()) {
        val ctx = appContext ?: return
        // The visitor id is resolved on the calling thread, so the first call also writes the new
        // id to preferences there.
        val visitor = visitorId(ctx)
        thread(name = "folder-track") {
            try {
                // trimEnd strips the trailing slash so that joining with "/api/track" yields a
                // single slash between host and path.
                val base = "https://analytics.example/".trimEnd('/')
                val url = URL("$base/api/track")
                val payload = JSONObject().apply {
                    put("event", event)
                    put("visitorId", visitor)
                    put("platform", "android")
                    put("app_version", BuildConfig.VERSION_NAME)
                    put("os_name", "Android")
                    put("os_version", Build.VERSION.RELEASE ?: "")
                    put("device_model", Build.MODEL ?: "")
                    // A non-blank page is sent under two keys with the same value; a null or blank
                    // page omits both keys.
                    if (!page.isNullOrBlank()) {
                        put("page", page)
                        put("screen_name", page)
                    }
                    put(
                        "data",
                        JSONObject().apply {
                            put("app", "folder")
                            // Caller entries are put after the app key, so a caller entry named
                            // "app" replaces that value.
                            for ((k, v) in data) put(k, v)
                        },
                    )
                }

                val conn = (url.openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/json")
                    setRequestProperty("Accept", "application/json")
                    setRequestProperty("X-App-Id", "folder")
                    setRequestProperty("User-Agent", "folder-Android/${BuildConfig.VERSION_NAME}")
                    doOutput = true
                    connectTimeout = 8000
                    readTimeout = 8000
                }
                conn.outputStream.use { it.write(payload.toString().toByteArray()) }
                // Reading the response code makes the connection send the request and wait for a
                // reply; the value itself is discarded.
                conn.responseCode
                conn.disconnect()
            } catch (_: Exception) {
                // Analytics must never affect UX.
            }
        }
    }

    /**
     * Shorthand that sends a button_click event with the action as the only caller-supplied data
     * entry.
     */
    fun trackButton(action: String, page: String) {
        track(event = "button_click", page = page, data = mapOf("action" to action))
    }

    /**
     * Returns the stored id, treating a blank value as missing, otherwise creates a random UUID
     * and saves it asynchronously via apply.
     */
    private fun visitorId(ctx: Context): String {
        val sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val existing = sp.getString(KEY_VISITOR, null)
        if (!existing.isNullOrBlank()) return existing
        val created = UUID.randomUUID().toString()
        sp.edit().putString(KEY_VISITOR, created).apply()
        return created
    }
}
